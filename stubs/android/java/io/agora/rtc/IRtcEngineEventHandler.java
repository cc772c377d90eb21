// Stand-in for the Agora RTC SDK 3.x, io.agora.rtc (not served by any registry here): only the members this app calls.
package io.agora.rtc;

import io.agora.rtc.models.UserInfo;

/**
 * Callbacks of an RtcEngine; every one does nothing unless overridden.
 */
public abstract class IRtcEngineEventHandler {
    public void onWarning(int warn) {
    }

    public void onError(int err) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onConnectionLost() {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserInfoUpdated(int uid, UserInfo userInfo) {
    }

    public void onLocalAudioStateChanged(int state, int error) {
    }

    public void onLocalVideoStateChanged(int localVideoState, int error) {
    }

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }
}
