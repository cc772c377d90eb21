// Stand-in for the Agora RTC SDK 3.x, io.agora.rtc (not served by any registry here): only the members this app calls.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.models.UserInfo;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine of the process (create returns the one instance until destroy). There is no Agora
 * service here: the engine keeps its settings, joins a channel only locally (reporting
 * onJoinChannelSuccess with a uid made from the user account) and renders nothing.
 */
public abstract class RtcEngine {
    private static RtcEngine instance;

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("appId must not be empty");
        }
        if (instance == null) instance = new LocalRtcEngine();
        ((LocalRtcEngine) instance).addHandler(handler);
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public abstract int enableVideo();

    public abstract int enableAudio();

    public abstract int enableLocalAudio(boolean enabled);

    public abstract int enableLocalVideo(boolean enabled);

    public abstract int setChannelProfile(int profile);

    public abstract int setClientRole(int role);

    public abstract int joinChannelWithUserAccount(String token, String channelName, String userAccount);

    public abstract int leaveChannel();

    public abstract void removeHandler(IRtcEngineEventHandler handler);

    public abstract int getUserInfoByUid(int uid, UserInfo userInfo);

    public abstract int muteLocalAudioStream(boolean muted);

    public abstract int muteLocalVideoStream(boolean muted);

    public abstract int setEnableSpeakerphone(boolean enabled);

    public abstract int setVideoEncoderConfiguration(VideoEncoderConfiguration config);

    public abstract int setupLocalVideo(VideoCanvas local);

    public abstract int setupRemoteVideo(VideoCanvas remote);

    private static final class LocalRtcEngine extends RtcEngine {
        private static final int ERR_NOT_IN_CHANNEL = -2;
        private final CopyOnWriteArrayList<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
        private final Map<Integer, String> accounts = new HashMap<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        private String channel;

        void addHandler(IRtcEngineEventHandler handler) {
            if (handler != null && !handlers.contains(handler)) handlers.add(handler);
        }

        @Override
        public int enableVideo() {
            return 0;
        }

        @Override
        public int enableAudio() {
            return 0;
        }

        @Override
        public int enableLocalAudio(boolean enabled) {
            return 0;
        }

        @Override
        public int enableLocalVideo(boolean enabled) {
            return 0;
        }

        @Override
        public int setChannelProfile(int profile) {
            return 0;
        }

        @Override
        public int setClientRole(int role) {
            return 0;
        }

        @Override
        public synchronized int joinChannelWithUserAccount(String token, String channelName, String userAccount) {
            channel = channelName;
            final int uid = userAccount.hashCode() & 0x7fffffff;
            accounts.put(uid, userAccount);
            main.post(() -> {
                for (IRtcEngineEventHandler handler : handlers) handler.onJoinChannelSuccess(channelName, uid, 0);
            });
            return 0;
        }

        @Override
        public synchronized int leaveChannel() {
            channel = null;
            accounts.clear();
            return 0;
        }

        @Override
        public void removeHandler(IRtcEngineEventHandler handler) {
            handlers.remove(handler);
        }

        @Override
        public synchronized int getUserInfoByUid(int uid, UserInfo userInfo) {
            String account = accounts.get(uid);
            if (channel == null || account == null) return ERR_NOT_IN_CHANNEL;
            userInfo.uid = uid;
            userInfo.userAccount = account;
            return 0;
        }

        @Override
        public int muteLocalAudioStream(boolean muted) {
            return 0;
        }

        @Override
        public int muteLocalVideoStream(boolean muted) {
            return 0;
        }

        @Override
        public int setEnableSpeakerphone(boolean enabled) {
            return 0;
        }

        @Override
        public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
            return 0;
        }

        @Override
        public int setupLocalVideo(VideoCanvas local) {
            return 0;
        }

        @Override
        public int setupRemoteVideo(VideoCanvas remote) {
            return 0;
        }
    }
}
