/*
 * Receives Agora RTC engine events for a session stream and reflects them in a StreamList of video
 * tiles keyed by uid, which a StreamLayout lays out. Each engine callback hops to the UI thread
 * through runOnUiThread before touching tiles or calling the AgendaStreamPresenter, so tile state
 * is changed only there. Changes mark the list as changed, and flushPendingUpdates hands the
 * active tiles to the grid once, then clears the flag. setRtcEngine must come before
 * setupVideoGrid and joinChannel, since the grid captures the engine when it is built and
 * joinChannel calls it directly.
 */
package io.aida.plato.activities.nunify.agenda.livestream;

import android.app.Activity;
import android.widget.RelativeLayout;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.UserInfo;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.aida.plato.activities.nunify.agenda.stream.AgendaStreamPresenter;
import io.aida.plato.models.SessionLiveUserList;

public final class LiveStreamManager extends IRtcEngineEventHandler {

    private final Activity activity;
    private final AgendaStreamPresenter sessionLiveStreamAgora;
    /**
     * Replaced by setLiveUsers; tiles are matched against it to find their user.
     */
    private SessionLiveUserList liveUsers = new SessionLiveUserList();
    private final StreamList videoStates = new StreamList();
    private RtcEngine rtcEngine;
    /**
     * Null until setupVideoGrid; a flush before that only resets the change flag.
     */
    private StreamLayout videoGrid;


    public LiveStreamManager(Activity context, AgendaStreamPresenter sessionLiveStreamAgora) {
        this.activity = context;
        this.sessionLiveStreamAgora = sessionLiveStreamAgora;
    }


    private static void triggerFlush(LiveStreamManager streamHandler) {
        streamHandler.flushPendingUpdates();
    }

    /**
     * Lays out only when something changed; the flag is reset even when no grid is set yet.
     */
    private void flushPendingUpdates() {
        if (this.videoStates.isChanged()) {
            StreamLayout videoGrid = this.videoGrid;
            if (videoGrid != null) {
                videoGrid.layoutStreams(this.videoStates.getActive());
            }

            videoStates.setChanged(false);
        }
    }

    public final void joinChannel(AgoraToken token, boolean isVideoMuted) {
        // Encoder settings go to the engine before the local tile is added and rendered.
        VideoEncoderConfiguration videoEncoderConfiguration =
                new VideoEncoderConfiguration
                        (VideoEncoderConfiguration.VD_480x360,
                         VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                         0,
                         VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
        this.rtcEngine.setVideoEncoderConfiguration(videoEncoderConfiguration);

        this.rtcEngine.setEnableSpeakerphone(true);
        // -2000 is the uid under which the local stream is kept
        videoStates.addStream(-2000, true, this.activity, this.rtcEngine);
        String vuid = token.getVuid();
        videoStates.markEnded(-2000);
        // The local tile gets the vuid as its account, is marked audio-muted, and its video flag
        // is the inverse of isVideoMuted, the same sense the remote handlers use when they pass
        // true for present video.
        videoStates.updateStream(-2000, vuid, this.liveUsers);
        videoStates.setAudioMuted(-2000, true);
        videoStates.setVideoMuted(-2000, !isVideoMuted);
        // render inflates the tile and, if it is marked broadcasting, attaches the local surface;
        // the flush then lays out the grid.
        VideoTile localTile = videoStates.findByUid(-2000);
        if (localTile != null) {
            localTile.render();
        }

        this.rtcEngine.muteLocalVideoStream(isVideoMuted);
        this.flushPendingUpdates();
    }

    public final void muteAudio(boolean mute) {
        // Only the engine is told; the local tile's audio flag is not changed here.
        this.rtcEngine.muteLocalAudioStream(mute);
    }

    public final void muteVideo(boolean mute) {
        this.rtcEngine.muteLocalVideoStream(mute);
        // The tile flag is passed inverted, so muting with true stores false, and the tile is
        // re-rendered at once without a grid flush.
        videoStates.setVideoMuted(-2000, !mute);
        VideoTile localTile = videoStates.findByUid(-2000);
        if (localTile != null) {
            localTile.render();
        }

    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final AgendaStreamPresenter getListener() {
        return this.sessionLiveStreamAgora;
    }

    public final void enableLocalVideo() {
        // Forcing the change flag makes the flush lay out the grid again even when no tile
        // changed.
        this.videoStates.setChanged(true);
        this.flushPendingUpdates();
    }

    public final void removeLocalVideo() {
        // Drops the local tile by its fixed uid, then relays the new layout.
        videoStates.removeByUid(-2000);
        this.flushPendingUpdates();
    }

    public final void setChannel(String channel) {
    }

    public final void setupVideoGrid(RelativeLayout horizontalVideos) {
        // The grid keeps whatever engine is set at this moment, so setRtcEngine has to run first.
        this.videoGrid = new StreamLayout(this.activity, this.rtcEngine, horizontalVideos);
    }

    public final void setRtcEngine(RtcEngine rtcEngine) {
        this.rtcEngine = rtcEngine;
    }

    @Override
    public void onConnectionLost() {
        // Like the other engine callbacks, this one only forwards to the presenter on the UI
        // thread.
        this.activity.runOnUiThread(
                new Runnable() {
                    public final void run() {
                        LiveStreamManager.this.getListener().onConnectionLost();
                    }
                }
        );
    }

    @Override
    public void onError(int errorCode) {
        this.activity.runOnUiThread(
                new Runnable() {
                    public final void run() {
                        LiveStreamManager.this.getListener().onConnectionError(errorCode);
                    }
                }
        );
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        this.activity.runOnUiThread(
                new Runnable() {
                    public final void run() {
                        LiveStreamManager.this.getListener().onJoinSuccess();
                    }
                }
        );
    }

    @Override
    public void onLocalAudioStateChanged(int state, int error) {
        // Local audio and local video state changes both arrive at onPublishResult with their
        // state and error codes.
        this.activity.runOnUiThread(
                new Runnable() {
                    public final void run() {
                        LiveStreamManager.this.getListener().onPublishResult(state, error);
                    }
                }
        );
    }

    @Override
    public void onLocalVideoStateChanged(int localVideoState, int error) {
        this.activity.runOnUiThread(
                new Runnable() {
                    public final void run() {
                        LiveStreamManager.this.getListener().onPublishResult(localVideoState, error);
                    }
                }
        );
    }

    @Override
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
        this.activity.runOnUiThread(
                new Runnable() {
                    public final void run() {
                        // Any state except 0 and 4 counts as active; for example state 2 yields
                        // true and marks the stream, while 4 yields false, which is what
                        // setAudioMuted then receives.
                        boolean isActive = state != 0 && state != 4;
                        if (isActive) {
                            LiveStreamManager.this.videoStates.markEnded(uid);
                        }

                        LiveStreamManager.this.videoStates.setAudioMuted(uid, isActive);

                        UserInfo info = new UserInfo();
                        // The user's account is looked up from the engine; only a zero result, the
                        // engine's success code, refreshes the tile's user binding.
                        int result = LiveStreamManager.this.rtcEngine.getUserInfoByUid(uid, info);
                        if (result == 0) {
                            LiveStreamManager.this.videoStates.updateStream(uid, info.userAccount, liveUsers);
                        }

                        // Flushing after each event keeps the grid in step with the tile list.
                        triggerFlush(LiveStreamManager.this);
                    }
                }
        );
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        this.activity.runOnUiThread(
                new Runnable() {
                    public final void run() {
                        // Same rule as for audio: states other than 0 and 4 mean video is present,
                        // and that value is stored through setVideoMuted.
                        boolean hasVideo = state != 0 && state != 4;
                        if (hasVideo) {
                            LiveStreamManager.this.videoStates.markEnded(uid);
                        }

                        LiveStreamManager.this.videoStates.setVideoMuted(uid, hasVideo);
                        UserInfo info = new UserInfo();
                        int result = LiveStreamManager.this.rtcEngine.getUserInfoByUid(uid, info);
                        if (result == 0) {
                            LiveStreamManager.this.videoStates.updateStream(uid, info.userAccount, liveUsers);
                        }

                        triggerFlush(LiveStreamManager.this);
                    }
                }
        );
    }

    @Override
    public void onUserInfoUpdated(int uid, UserInfo userInfo) {
        this.activity.runOnUiThread(
                new Runnable() {
                    public final void run() {
                        // Account changes from the engine rebind the tile against the current live
                        // users.
                        videoStates.updateStream(uid, userInfo.userAccount, liveUsers);
                        triggerFlush(LiveStreamManager.this);
                    }
                }
        );
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        this.activity.runOnUiThread(
                new Runnable() {
                    public final void run() {
                        // Remote tiles are created on join as non-local; they get their account
                        // later from state or user-info callbacks.
                        LiveStreamManager.this.videoStates.addStream(uid, false, LiveStreamManager.this.getActivity(), LiveStreamManager.getRtcEngine(LiveStreamManager.this));
                        triggerFlush(LiveStreamManager.this);
                    }
                }
        );
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                // Removing the tile by uid and flushing drops it from the grid.
                videoStates.removeByUid(uid);
                triggerFlush(LiveStreamManager.this);
            }
        });
    }

    @Override
    public void onWarning(int warn) {
        // Warnings are ignored; only the no-op runnable is posted.
        this.activity.runOnUiThread(EmptyRunnable.INSTANCE);
    }

    public final void setLiveUsers(final SessionLiveUserList sessionLiveUsers) {
        // updateAll lets every tile try to match the new list before the layout is flushed.
        this.liveUsers = sessionLiveUsers;
        videoStates.updateAll(this.liveUsers);
        this.flushPendingUpdates();
    }

    public final void release() {
        // Tiles are released before the list is cleared so each one is still reachable; the grid
        // is then hidden and shown again.
        this.videoStates.releaseAll();
        this.videoStates.clear();
        StreamLayout gridHandler = this.videoGrid;
        if (gridHandler != null) {
            gridHandler.hide();
        }

        StreamLayout gridHandler1 = this.videoGrid;
        if (gridHandler1 != null) {
            gridHandler1.show();
        }

    }

    public final void setToken(AgoraToken agoraToken) {
    }

    /**
     * Static accessors used from the anonymous UI-thread runnables.
     */
    public static final RtcEngine getRtcEngine(LiveStreamManager $this) { return $this.rtcEngine; }
    public static final StreamList getVideoStates(LiveStreamManager $this) { return $this.videoStates; }
    public static final SessionLiveUserList getLiveUsers(LiveStreamManager $this) { return $this.liveUsers; }
}
