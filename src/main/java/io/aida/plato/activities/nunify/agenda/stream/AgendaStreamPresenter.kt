/*
 * Runs the live-stream panel of a session screen on the Agora RTC SDK. show() resets the panel,
 * wires every click listener, loads the icon bitmaps and, for admins and speakers, calls
 * joinStream. joinStream builds an RtcEngine with a LiveStreamManager as its event handler,
 * fetches a token from SessionRepository and joins the channel in the audience role. Other
 * attendees join only when onStreamStarted fires; they raise a hand through the repository, and
 * with a hand raised resumePreview runs a permission check and a local CameraView preview before
 * startPublish switches them to the broadcaster role. The flags publishing, videoMuted,
 * audioMuted, handRaised and started are shared by all click handlers and by the callbacks fed
 * back from the handler, and show() must run before any of them because it fills the lateinit
 * icons they draw.
 */
package io.aida.plato.activities.nunify.agenda.stream

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Facing

import de.hdodenhof.circleimageview.CircleImageView

import io.agora.rtc.Constants
import io.agora.rtc.RtcEngine
import io.aida.plato.AppConfig
import io.aida.plato.Level
import io.aida.plato.activities.nunify.agenda.LiveSessionFragment
import io.aida.plato.activities.nunify.agenda.livestream.AgoraToken
import io.aida.plato.activities.nunify.agenda.livestream.LiveStreamManager
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.models.Session
import io.aida.plato.models.SessionLiveUser
import io.aida.plato.models.SessionLiveUserList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.EventTracker
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.SessionRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.ConfirmDialog
import io.aida.plato.util.Display
import io.aida.plato.util.ToastUtils

/**
 * Presenter for one session's stream area; the fragment is the lifecycle owner for observing
 * sessionLiveUsers, and the engine events come back through the VideoController overrides and the
 * public on* methods.
 */
class AgendaStreamPresenter (val activity: Activity,
                             private val level: Level,
                             private val fragment: LiveSessionFragment,
                             val view: View,
                             val themer: ColorTheme,
                             val localiser: LocalizedStringProvider,
                             val sessionsService: SessionRepository,
                             private val userService: UserApi,
                             val session: Session,
                             private val sessionLiveUsers: MutableLiveData<List<SessionLiveUser>>): VideoController {

    /**
     * Null until joinStream and again after leaveStream; every use goes through ?. so calls made
     * in between are silent no-ops.
     */
    private var engine: RtcEngine? = null
    private var agoraHandler: LiveStreamManager? = null
    /**
     * Assigned only in the fetchStreamToken success callback; startPublish reads it, so publishing
     * needs a token to have arrived first.
     */
    private lateinit var token: AgoraToken
    private val analytics = EventTracker(activity, level)

    /**
     * Each icon comes in a white and a red tint; the click handlers show the white variant while a
     * track is live and the red one while it is muted.
     */
    private lateinit var videoMuteIcon: Bitmap;
    private lateinit var micMuteIcon: Bitmap;
    private lateinit var videoUnMuteIcon: Bitmap;
    private lateinit var micUnMuteIcon: Bitmap;
    private lateinit var raiseHandIcon: Bitmap;
    private lateinit var lowerHandIcon: Bitmap

    /**
     * True from startPublish until stopPublish; the broadcast mute buttons, onPublishResult,
     * onMuteRequested and requestUnmuteAudio do nothing while it is false.
     */
    private var publishing = false

    private var videoMuted = false
    private var audioMuted = false
    private var handRaised = false
    /**
     * Guards onStreamStarted and onStreamStopped so repeated notifications join or leave only
     * once.
     */
    private var started = false
    /**
     * True while the attendee's own lower-hand request is in flight, so endHandRaise and
     * onAdminLoweredHand skip the warning toast that says an admin ended the hand.
     */
    private var lowerHandByAttendee = false;

    /**
     * The observer ignores the list it receives and rereads the LiveData value through
     * buildLiveUsers, so each change replaces the handler's whole list.
     */
    private fun initLiveUserObserver() {
        sessionLiveUsers.observe(fragment, Observer<List<SessionLiveUser>> { liveUsers ->
            pushLiveUsers()
        })
        setupButtonListeners()
        setupRaiseHandListener()
    }

    /**
     * Called from show() through initLiveUserObserver; setOnClickListener replaces any earlier
     * listener on the same view.
     */
    private fun setupButtonListeners() {
        // Three cases: not publishing opens the permission check and preview; publishing with a
        // raised hand lowers the hand and ends the turn; publishing without one (an admin or
        // speaker) drops back to spectating.
        view.findViewById<Button>(R.id.join_now).setOnClickListener() {
            if (!publishing) {
                requestPermissionsAndShowPreview()
            } else if (handRaised) {
                analytics.trackEvent(logTag, "attendee-end-hand")
                lowerHand()
                // Runs straight after lowerHand is sent, while handRaised is still true, so
                // endHandRaise stops publishing at once instead of waiting for the server;
                // lowerHandByAttendee is already true, so no admin toast appears.
                endHandRaise()
                view.findViewById<Button>(R.id.join_now).setVisibility(View.GONE)
            } else {
                analytics.trackEvent(logTag, "leave-stream-to-spectate")
                stopPublish()
            }
        }

        view.findViewById<Button>(R.id.session_preview_join_now).setOnClickListener {
            analytics.trackEvent(logTag, "publish-init")
            startPublish()
        }

        // Cancelling the preview also gives up a raised hand, so an attendee who declines to go
        // live loses the turn.
        view.findViewById<Button>(R.id.session_preview_cancel).setOnClickListener() {
            hidePreview()
            if (handRaised) {
                lowerHand()
            }
        }

        // Works only on the local CameraView; the engine is untouched, and the resulting
        // videoMuted is later passed to joinChannel by startPublish. The icon stays the same in
        // both branches and only the background colour, red or green, shows the state.
        view.findViewById<CircleImageView>(R.id.session_preview_mute_video).setOnClickListener() {
            if (!videoMuted) {
                analytics.trackEvent(logTag, "local-preview-mute-video")
                view.findViewById<CameraView>(R.id.session_camera_preview).setFacing(Facing.FRONT)
                view.findViewById<CameraView>(R.id.session_camera_preview).close()
                // The background must be a GradientDrawable or this cast throws.
                var drawable = view.findViewById<CircleImageView>(R.id.session_preview_mute_video).getBackground() as GradientDrawable
                drawable.setColor(themer.redColor())
                view.findViewById<CircleImageView>(R.id.session_preview_mute_video).setImageBitmap(videoMuteIcon)
                view.findViewById<View>(R.id.video_muted_view).setVisibility(View.VISIBLE)
                view.findViewById<CameraView>(R.id.session_camera_preview).setVisibility(View.GONE)
                videoMuted = true;
            } else {
                analytics.trackEvent(logTag, "local-preview-unmute-video")
                view.findViewById<CameraView>(R.id.session_camera_preview).setFacing(Facing.FRONT)
                view.findViewById<CameraView>(R.id.session_camera_preview).open()
                val drawable = view.findViewById<CircleImageView>(R.id.session_preview_mute_video).getBackground() as GradientDrawable
                drawable.setColor(themer.greenColor())
                view.findViewById<CircleImageView>(R.id.session_preview_mute_video).setImageBitmap(videoMuteIcon)
                view.findViewById<View>(R.id.video_muted_view).setVisibility(View.GONE)
                view.findViewById<CameraView>(R.id.session_camera_preview).setVisibility(View.VISIBLE)
                videoMuted = false
            }
        }

        // Ignored unless publishing; the flag is flipped before muteVideo, so the handler receives
        // the new state, e.g. videoMuted false becomes true and muteVideo(true) runs.
        view.findViewById<ImageView>(R.id.nunify_session_mute_video_button).setOnClickListener() {
            if (!publishing) {
                return@setOnClickListener
            }
            if (videoMuted) {
                analytics.trackEvent(logTag, "local-broadcast-unmute-video")
                videoMuted = !videoMuted;
                agoraHandler?.muteVideo(videoMuted)
                view.findViewById<ImageView>(R.id.nunify_session_mute_video_button).setImageBitmap(videoMuteIcon)
            } else {
                analytics.trackEvent(logTag, "local-broadcast-mute-video")
                videoMuted = !videoMuted;
                agoraHandler?.muteVideo(videoMuted)
                view.findViewById<ImageView>(R.id.nunify_session_mute_video_button).setImageBitmap(videoUnMuteIcon)
            }
        }

        // Same pattern as the video button, applied to the microphone through muteAudio.
        view.findViewById<ImageView>(R.id.nunify_session_mute_audio_button).setOnClickListener() {
            if (!publishing) {
                return@setOnClickListener
            }
            if (audioMuted) {
                analytics.trackEvent(logTag, "local-broadcast-unmute-audio")
                audioMuted = !audioMuted;
                agoraHandler?.muteAudio(audioMuted)
                view.findViewById<ImageView>(R.id.nunify_session_mute_audio_button).setImageBitmap(micMuteIcon)
            } else {
                analytics.trackEvent(logTag, "local-broadcast-mute-audio")
                audioMuted = !audioMuted;
                agoraHandler?.muteAudio(audioMuted)
                view.findViewById<ImageView>(R.id.nunify_session_mute_audio_button).setImageBitmap(micUnMuteIcon)
            }
        }
    }

    /**
     * Handles raising and lowering the hand; it returns early when a raised hand is already
     * publishing, since that turn is ended through join_now instead.
     */
    private fun setupRaiseHandListener() {
        view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setOnClickListener() {
            if (handRaised == true && publishing) {
                return@setOnClickListener
            }
            // Disabled and dimmed while the request is in flight so a second tap cannot send a
            // duplicate; showHandRaised, resetRaiseHand or a failure callback turns it back on.
            view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setEnabled(false)
            view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setAlpha(0.5f)
            if (!handRaised) {
                analytics.trackEvent(logTag, "attendee-raise-hand")
                sessionsService.raiseHand(session.getIdentity(), object : LoadCallback<Void?>() {
                    override fun onSuccess(obj: Void?) {
                        analytics.trackEvent(logTag, "attendee-raise-hand-success")
                        showHandRaised()
                    }

                    override fun onFailure(errors: MutableList<String>?) {
                        analytics.trackEvent(logTag, "attendee-raise-hand-failed")
                        view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setEnabled(true)
                        view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setAlpha(1f)
                        ToastUtils.showInfoToast(activity, localiser.getString("global.message.error"))
                    }
                });
            } else {
                // The button stays disabled here until lowerHand's callback: resetRaiseHand
                // re-enables it on success, and the failure branch re-enables it directly.
                lowerHand()
            }
        }
    }

    /**
     * Differs from showLeaveDisabled only in the label; both leave the mute buttons dimmed and
     * join_now unclickable.
     */
    private fun showJoinDisabled() {
        view.findViewById<ImageView>(R.id.nunify_session_mute_audio_button).setAlpha(0.5f)
        view.findViewById<ImageView>(R.id.nunify_session_mute_video_button).setAlpha(0.5f)
        view.findViewById<Button>(R.id.join_now).setText(localiser.getString("session.labels.join"))
        view.findViewById<Button>(R.id.join_now).setEnabled(false)
        view.findViewById<Button>(R.id.join_now).setAlpha(0.5f)
    }

    /**
     * Used by startPublish to block the button until onPublishResult reports success or failure.
     */
    private fun showLeaveDisabled() {
        view.findViewById<ImageView>(R.id.nunify_session_mute_audio_button).setAlpha(0.5f)
        view.findViewById<ImageView>(R.id.nunify_session_mute_video_button).setAlpha(0.5f)
        view.findViewById<Button>(R.id.join_now).setText(localiser.getString("session.labels.leave"))
        view.findViewById<Button>(R.id.join_now).setEnabled(false)
        view.findViewById<Button>(R.id.join_now).setAlpha(0.5f)
    }

    /**
     * Sends the lower-hand request; on success resetRaiseHand clears handRaised and hides any open
     * preview, and in both outcomes the flag that suppresses admin toasts is cleared afterwards.
     */
    private fun lowerHand() {
        lowerHandByAttendee = true
        analytics.trackEvent(logTag, "attendee-lower-hand")
        sessionsService.lowerHand(session.getIdentity(), object : LoadCallback<Void?>() {
            override fun onSuccess(obj: Void?) {
                analytics.trackEvent(logTag, "attendee-lower-hand-success")
                resetRaiseHand()
                ToastUtils.showErrorToast(activity, localiser.getString("session.message.lower_hand_success"))
                lowerHandByAttendee = false
            }

            override fun onFailure(errors: MutableList<String>?) {
                analytics.trackEvent(logTag, "attendee-lower-hand-fail")
                ToastUtils.showInfoToast(activity, localiser.getString("global.message.error"))
                view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setEnabled(true)
                view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setAlpha(1f)
                lowerHandByAttendee = false
            }
        });
    }

    /**
     * The mute buttons stay dimmed because nothing is being published when the Join label is
     * showing.
     */
    private fun showJoinEnabled() {
        view.findViewById<ImageView>(R.id.nunify_session_mute_audio_button).setAlpha(0.5f)
        view.findViewById<ImageView>(R.id.nunify_session_mute_video_button).setAlpha(0.5f)
        view.findViewById<Button>(R.id.join_now).setText(localiser.getString("session.labels.join"))
        view.findViewById<Button>(R.id.join_now).setEnabled(true)
        view.findViewById<Button>(R.id.join_now).setAlpha(1f)
    }

    /**
     * Also makes join_now visible, which is how an attendee, whose button show() hid, gets a Leave
     * control once publishing succeeds.
     */
    private fun showLeaveEnabled() {
        view.findViewById<ImageView>(R.id.nunify_session_mute_audio_button).setAlpha(1f)
        view.findViewById<ImageView>(R.id.nunify_session_mute_video_button).setAlpha(1f)
        view.findViewById<Button>(R.id.join_now).setVisibility(View.VISIBLE)
        view.findViewById<Button>(R.id.join_now).setText(localiser.getString("session.labels.leave"))
        view.findViewById<Button>(R.id.join_now).setEnabled(true)
        view.findViewById<Button>(R.id.join_now).setAlpha(1f)
    }

    /**
     * Returns an empty SessionLiveUserList when the LiveData has no value yet, so callers never
     * get null.
     */
    private fun buildLiveUsers(): SessionLiveUserList {
        var liveUsers = SessionLiveUserList()
        var users = sessionLiveUsers.value
        if (users != null) {
            liveUsers = SessionLiveUserList(users)
        }
        return liveUsers
    }

    /**
     * Closes the local camera and swaps the preview card back for the remote video grid.
     */
    private fun hidePreview() {
        analytics.trackEvent(logTag, "hide-preview")
        view.findViewById<CameraView>(R.id.session_camera_preview).close()
        view.findViewById<CardView>(R.id.session_camera_preview_container).setVisibility(View.GONE)
        view.findViewById<RelativeLayout>(R.id.agora_videos_container).setVisibility(View.VISIBLE)
    }

    /**
     * The preview camera is closed before the engine switches to broadcaster and joins with the
     * saved token; the videoMuted chosen in the preview decides whether video starts muted.
     */
    private fun startPublish() {
        hidePreview()
        // switch to the broadcaster role
        engine?.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
        agoraHandler?.joinChannel(token, videoMuted)
        // A mute chosen in the preview is carried over by showing the red video icon on the
        // broadcast button.
        if (videoMuted) {
            view.findViewById<ImageView>(R.id.nunify_session_mute_video_button).setImageBitmap(videoUnMuteIcon)
        }
        // Set before the publish result arrives so that onPublishResult, which ignores results
        // while publishing is false, processes it.
        publishing = true
        showLeaveDisabled()
    }

    /**
     * Order matters: the engine and handler must exist before the token callback configures them
     * and joins the channel.
     */
    private fun joinStream() {
        view.findViewById<RelativeLayout>(R.id.agora_videos_container_container).setVisibility(View.VISIBLE)
        initRtcEngine()
        fetchStreamToken()
    }

    /**
     * The handler is created first because RtcEngine.create takes it as the event handler. The
     * engine starts in the live-broadcasting profile as audience, so it receives streams without
     * sending until startPublish changes the role.
     */
    private fun initRtcEngine() {
        agoraHandler = LiveStreamManager(activity, this)
        engine = RtcEngine.create(activity, AppConfig.getApiKey(), agoraHandler)
        engine?.enableVideo()
        engine?.enableAudio()
        engine?.enableLocalAudio(true)
        engine?.enableLocalVideo(true)
        engine?.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine?.setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
        // engine!! assumes RtcEngine.create returned an instance; a null result would throw here.
        agoraHandler?.setRtcEngine(engine!!)
    }

    /**
     * The token is stored and pushed to the handler along with the channel, the video grid and the
     * current live users before joinChannelWithUserAccount is called with the token, the session
     * identity as channel name and the token's vuid as user account.
     */
    private fun fetchStreamToken() {
        analytics.trackEvent(logTag, "new-token-for-stream-init")
        sessionsService.getStreamToken(session.getIdentity(), object : LoadCallback<AgoraToken>() {
            override fun onSuccess(data: AgoraToken) {
                analytics.trackEvent(logTag, "new-token-for-stream-success")
                token = data
                agoraHandler?.setChannel(session.getIdentity())
                agoraHandler?.setToken(token)
                agoraHandler?.setupVideoGrid(view.findViewById<RelativeLayout>(R.id.agora_videos_container))
                pushLiveUsers()
                analytics.trackEvent(logTag, "new-token-for-join-init")
                engine?.joinChannelWithUserAccount(data.getToken(), session.getIdentity(), data.getVuid())
            }

            override fun onFailure(errors: MutableList<String>?) {
                analytics.trackEvent(logTag, "new-token-for-stream-failure")
                // On failure only a toast appears; the engine stays created but never joins, and
                // the join button stays disabled.
                ToastUtils.showInfoToast(activity, "Failed getting token for stream")
            }
        });
    }

    /**
     * The order is: leave the channel, detach the handler, release it, then destroy the engine.
     * engine and agoraHandler are set back to null afterwards, and joinStream() replaces both
     * with new instances.
     */
    private fun leaveStream() {
        engine?.leaveChannel()
        engine?.removeHandler(agoraHandler)
        agoraHandler?.release()
        RtcEngine.destroy()
        engine = null
        agoraHandler = null
        // Hides the outer video container that joinStream showed, so the panel stays empty until
        // the next join.
        view.findViewById<RelativeLayout>(R.id.agora_videos_container_container).setVisibility(View.GONE)
    }

    /**
     * Also hides the preview, so an open preview is dismissed when the hand is lowered by anyone.
     */
    private fun resetRaiseHand() {
        handRaised = false
        hidePreview()
        view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setImageBitmap(raiseHandIcon)
        view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setEnabled(true)
        view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setAlpha(1f)
    }

    /**
     * Reached only from the raise-hand success callback; the red lower-hand icon tells the user
     * that the next tap lowers the hand.
     */
    private fun showHandRaised() {
        handRaised = true
        ToastUtils.showErrorToast(activity, localiser.getString("session.message.attendee_raised_hand"))
        view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setImageBitmap(lowerHandIcon)
        view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setEnabled(true)
        view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setAlpha(1f)
    }

    /**
     * A no-op before joinStream because agoraHandler is null; fetchStreamToken pushes the list
     * again once the handler exists.
     */
    private fun pushLiveUsers() {
        val liveUsers = buildLiveUsers()
        agoraHandler?.setLiveUsers(liveUsers)
    }

    /**
     * Builds the tinted bitmaps that every later icon swap uses, then sets the initial dimmed
     * state of the control buttons and themes the preview and join buttons.
     */
    private fun loadIcons() {
        videoMuteIcon = Display.setIconColor(activity, R.drawable.video_mute, themer.whiteColor())
        micMuteIcon = Display.setIconColor(activity, R.drawable.mic_mute, themer.whiteColor())
        videoUnMuteIcon = Display.setIconColor(activity, R.drawable.video_mute, themer.redColor())
        micUnMuteIcon = Display.setIconColor(activity, R.drawable.mic_mute, themer.redColor())
        raiseHandIcon = Display.setIconColor(activity, R.drawable.raise_hand_selected, themer.whiteColor())
        lowerHandIcon = Display.setIconColor(activity, R.drawable.raise_hand_selected, themer.redColor())

        view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setBackgroundColor(themer.clearColor())

        view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setImageBitmap(raiseHandIcon)
        view.findViewById<ImageView>(R.id.nunify_session_mute_audio_button).setImageBitmap(micMuteIcon)
        view.findViewById<ImageView>(R.id.nunify_session_mute_video_button).setImageBitmap(videoMuteIcon)
        view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setAlpha(0.5f)
        view.findViewById<ImageView>(R.id.nunify_session_mute_video_button).setAlpha(0.5f)
        view.findViewById<ImageView>(R.id.nunify_session_mute_video_button).setAlpha(0.5f)
        view.findViewById<View>(R.id.video_muted_view).setBackgroundColor(themer.darkOverlayColor())

        view.findViewById<Button>(R.id.session_preview_join_now).setText(localiser.getString("session.labels.join"))
        view.findViewById<Button>(R.id.session_preview_cancel).setText(localiser.getString("global.labels.cancel"))
        // The preview mute button's background must be a GradientDrawable for this cast; green
        // marks the unmuted state.
        val drawable = view.findViewById<CircleImageView>(R.id.session_preview_mute_video).getBackground() as GradientDrawable
        drawable.setColor(themer.greenColor())
        view.findViewById<CircleImageView>(R.id.session_preview_mute_video).setImageBitmap(videoMuteIcon)

        themer.styleButtonsPrimary(listOf<Button>(view.findViewById<Button>(R.id.join_now)), themer.accentColor(), themer.secondaryColor(), themer.accentColor())
        themer.styleButtonsPrimary(listOf<Button>(view.findViewById<Button>(R.id.session_preview_join_now)), themer.accentColor(), themer.secondaryColor(), themer.accentColor())
        themer.styleButtonsPrimary(listOf<Button>(view.findViewById<Button>(R.id.session_preview_cancel)), themer.lightGrey(), themer.darkOverlayColor(), themer.lightGrey())
    }

    /**
     * The reverse of hidePreview: the preview card replaces the remote video grid.
     */
    private fun showPreview() {
        analytics.trackEvent(logTag, "show-preview")
        view.findViewById<CardView>(R.id.session_camera_preview_container).setVisibility(View.VISIBLE)
        view.findViewById<RelativeLayout>(R.id.agora_videos_container).setVisibility(View.GONE)
    }

    /**
     * Dexter requests CAMERA and RECORD_AUDIO together; only when both are granted does the front
     * camera preview open with both mute flags cleared. A refusal shows a toast and lowers a
     * raised hand, since the attendee cannot go live.
     */
    private fun requestPermissionsAndShowPreview() {
        Dexter.withActivity(activity)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO)
                .withListener(object : BaseMultiplePermissionsListener() {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        // report!! assumes Dexter always passes a report; a null one would throw.
                        if (report!!.areAllPermissionsGranted()) {
                            showPreview()
                            view.findViewById<CameraView>(R.id.session_camera_preview).setFacing(Facing.FRONT)
                            view.findViewById<CameraView>(R.id.session_camera_preview).open()
                            view.findViewById<View>(R.id.video_muted_view).setVisibility(View.GONE)
                            view.findViewById<CameraView>(R.id.session_camera_preview).setVisibility(View.VISIBLE)
                            videoMuted = false
                            audioMuted = false
                        } else {
                            analytics.trackEvent(logTag, "show-preview-permission-fail")
                            ToastUtils.showInfoToast(activity, localiser.getString("session.message.mobile_video_permission"))
                            if (handRaised) {
                                lowerHand()
                            }
                        }
                    }
                }).check()
    }

    /**
     * Switches back to the audience role without leaving the channel, so remote video keeps
     * playing. It removes the local video, resets both mute flags and their icons, turns the
     * preview mute button green again and re-enables Join.
     */
    private fun stopPublish() {
        analytics.trackEvent(logTag, "stop-publish")
        publishing = false
        engine?.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
        agoraHandler?.removeLocalVideo()
        audioMuted = false
        videoMuted = false
        view.findViewById<ImageView>(R.id.nunify_session_mute_audio_button).setImageBitmap(micMuteIcon)
        view.findViewById<ImageView>(R.id.nunify_session_mute_video_button).setImageBitmap(videoMuteIcon)
        val drawable = view.findViewById<CircleImageView>(R.id.session_preview_mute_video).getBackground() as GradientDrawable
        drawable.setColor(themer.greenColor())
        view.findViewById<CircleImageView>(R.id.session_preview_mute_video).setImageBitmap(videoMuteIcon)
        showJoinEnabled()
    }

    /**
     * Only acts with a raised hand, so the preview is offered again to someone waiting for their
     * turn.
     */
    fun resumePreview() {
        if (handRaised) {
            requestPermissionsAndShowPreview()
        }
    }

    /**
     * Ends an attendee's turn: join_now is hidden again, publishing stops and the hand is reset.
     * The admin toast appears only when the attendee did not lower the hand.
     */
    fun endHandRaise() {
        if (handRaised) {
            view.findViewById<Button>(R.id.join_now).setVisibility(View.GONE)
            stopPublish()
            resetRaiseHand()
            if (!lowerHandByAttendee) {
                ToastUtils.showWarningToast(activity, localiser.getString("session.message.admin_ended_hand"))
            }
        }
    }

    /**
     * Releasing the presenter tears down the engine and handler through leaveStream.
     */
    override fun release() {
        leaveStream()
    }

    /**
     * Admins and speakers already joined in show(), so only other signed-in users join here; the
     * started flag makes repeated start events harmless.
     */
    override fun onStreamStarted() {
        if (started) {
            return
        }
        started = true;
        val user = userService.getCurrentUser()
        if (user != null) {
            if (!user.isAdmin() && !session.hasSpeaker(user)) {
                joinStream()
            }
        }
    }

    /**
     * Unlike endHandRaise this only resets the hand and does not stop publishing or hide join_now.
     */
    fun onAdminLoweredHand() {
        if (handRaised) {
            resetRaiseHand()
            if (!lowerHandByAttendee) {
                ToastUtils.showWarningToast(activity, localiser.getString("session.message.admin_lowered_hand"))
            }
        }
    }

    /**
     * Entry point. It hides every video container, resets the flags and preview, then wires
     * listeners and icons before choosing the role. Admins and speakers get join_now and join at
     * once; other users get the raise-hand button and wait for onStreamStarted. With no current
     * user neither branch runs.
     */
    override fun show() {

        view.findViewById<RelativeLayout>(R.id.agora_videos_container_container).setVisibility(View.GONE)
        view.findViewById<LinearLayout>(R.id.web_videos_container).setVisibility(View.GONE)
        view.findViewById<RelativeLayout>(R.id.hls_videos_container).setVisibility(View.GONE)
        view.findViewById<RelativeLayout>(R.id.waiting_for_hls_stream_container).setVisibility(View.GONE)
        view.findViewById<RelativeLayout>(R.id.ondemand_videos_container).setVisibility(View.GONE)

        publishing = false
        videoMuted = false
        audioMuted = false
        handRaised = false

        view.findViewById<CameraView>(R.id.session_camera_preview).close()
        view.findViewById<View>(R.id.video_muted_view).setVisibility(View.GONE)
        hidePreview()

        view.findViewById<Button>(R.id.session_preview_join_now).setVisibility(View.VISIBLE)
        view.findViewById<Button>(R.id.session_preview_cancel).setVisibility(View.VISIBLE)

        showJoinDisabled()

        initLiveUserObserver()

        loadIcons()

        val user = userService.getCurrentUser()
        if (user != null) {
            if (user.isAdmin() || session.hasSpeaker(user)) {
                view.findViewById<Button>(R.id.join_now).setVisibility(View.VISIBLE)
                view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setVisibility(View.GONE)
                joinStream()
            } else {
                view.findViewById<Button>(R.id.join_now).setVisibility(View.GONE)
                view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Tears the engine down and offers a retry: confirming calls joinStream, which builds a new
     * engine and fetches a new token, while declining finishes the activity.
     */
    fun onConnectionLost() {
        analytics.trackEvent(logTag, "connection-lost")
        leaveStream()
        showJoinDisabled()
        ConfirmDialog.show(activity, level, localiser.getString("session.labels.connection_lost_error"),
                localiser.getString("session.message.connection_lost_error"), object : LoadCallback<Boolean>() {
            override fun onSuccess(obj: Boolean?) {
                joinStream()
            }

            override fun onFailure(errors: MutableList<String>?) {
                activity.finish()
            }
        })
    }

    /**
     * The connected argument is ignored; the handler re-enables local video on any change.
     */
    override fun onConnectionChanged(connected: Boolean) {
        agoraHandler?.enableLocalVideo()
    }

    /**
     * Same teardown and retry as onConnectionLost, with the numeric error code appended to the
     * message and sent with the analytics event.
     */
    fun onConnectionError(errorCode: Int) {
        analytics.trackEvent(logTag, "connection-error", mapOf("error_code" to errorCode.toString()))
        leaveStream()
        showJoinDisabled()
        ConfirmDialog.show(activity, level, localiser.getString("session.labels.connection_error"),
                localiser.getString("session.message.connection_lost_error") + errorCode, object : LoadCallback<Boolean>() {
            override fun onSuccess(obj: Boolean?) {
                joinStream()
            }

            override fun onFailure(errors: MutableList<String>?) {
                activity.finish()
            }
        })
    }

    /**
     * Mirror of onStreamStarted: only non-admin, non-speaker users leave, and only after a
     * matching start.
     */
    override fun onStreamStopped() {
        if (!started) {
            return
        }
        started = false;
        val user = userService.getCurrentUser()
        if (user != null) {
            if (!user.isAdmin() && !session.hasSpeaker(user)) {
                leaveStream()
            }
        }
    }

    /**
     * Called once the channel join completes; Join becomes clickable and the raise-hand button,
     * dimmed by loadIcons, is shown at full opacity.
     */
    fun onJoinSuccess() {
        analytics.trackEvent(logTag, "new-token-for-join-success")
        showJoinEnabled()
        view.findViewById<ImageView>(R.id.nunify_session_raise_hand_button).setAlpha(1f)
    }

    /**
     * Ignored unless publishing. A status outside 0 to 2, e.g. status 3 with code 17, stops
     * publishing and opens a retry dialog showing that code; confirming calls startPublish again
     * with the stored token.
     */
    fun onPublishResult(status: Int, code: Int) {
        if (publishing) {
            // states 0, 1 and 2 count as a successful publish
            if (status == 0 ||
                    status == 1 ||
                    status == 2) {
                analytics.trackEvent(logTag, "publish-success")
                showLeaveEnabled()
            } else {
                analytics.trackEvent(logTag, "publish-error")
                stopPublish()
                ConfirmDialog.show(activity, level, "Publish Video Error",
                        "Error happened while publishing your stream Error code ${code}. Retry publishing your stream.",
                        object : LoadCallback<Boolean>() {
                            override fun onSuccess(obj: Boolean?) {
                                startPublish()
                            }

                            override fun onFailure(errors: MutableList<String>?) {}
                        })
            }
        }
    }

    /**
     * Tag sent with every analytics event, taken from the runtime class's simple name.
     */
    protected val logTag: String
        get() = this.javaClass.simpleName

    /**
     * A remote mute request forces the microphone off only while publishing; the user can still
     * turn it back on with the audio button.
     */
    fun onMuteRequested() {
        if (publishing) {
            audioMuted = true
            agoraHandler?.muteAudio(audioMuted)
            view.findViewById<ImageView>(R.id.nunify_session_mute_audio_button).setImageBitmap(micUnMuteIcon)
            ToastUtils.showWarningToast(activity, localiser.getString("session.message.attendee_mute_warn"))
        }
    }

    /**
     * Unmuting needs the user's consent through a dialog; publishing is checked again inside the
     * callback because publishing may have stopped while the dialog was open.
     */
    fun requestUnmuteAudio() {
        if (publishing) {
            ConfirmDialog.show(activity, level, localiser.getString("session.labels.unmute_audio"),
                    localiser.getString("session.message.confirm_unmute_request"), object : LoadCallback<Boolean>() {
                override fun onSuccess(obj: Boolean?) {
                    if (publishing) {
                        audioMuted = false
                        agoraHandler?.muteAudio(audioMuted)
                        view.findViewById<ImageView>(R.id.nunify_session_mute_audio_button).setImageBitmap(micMuteIcon)
                    }
                }

                override fun onFailure(errors: MutableList<String>?) {}
            })
        }
    }
}
