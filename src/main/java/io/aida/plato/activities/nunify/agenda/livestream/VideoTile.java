/*
 * Represents one video stream in the live grid: its uid, stream id, local or remote side, video
 * and broadcasting flags, and the matched user. Setters only record state and render applies it,
 * inflating the tile view on first use, binding the user's name and avatar, and, when
 * broadcasting, creating one SurfaceView that is registered with the RTC engine through a
 * VideoCanvas. matchUser links the tile to a live user once, by looking for that user's id inside
 * the stream id. removeVideoViews drops only the video surface, while releaseViews forgets the
 * whole tile view so the next render inflates a new one.
 */
package io.aida.plato.activities.nunify.agenda.livestream;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.models.SessionLiveUser;
import io.aida.plato.models.SessionLiveUserList;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.util.image.AvatarLoader;

import java.util.Iterator;

import kotlin.text.StringsKt;

public final class VideoTile {
    private View itemView;
    private User user;
    private Integer uid;
    private String streamId;
    private boolean hasVideo;
    private boolean broadcasting;
    private boolean isLocal;
    private boolean visible = true;
    /**
     * Created once per broadcasting period and dropped when broadcasting stops.
     */
    private SurfaceView surfaceView;
    private LinearLayout playerContainer;
    private VideoCanvas canvas;
    private final AvatarLoader avatarLoader = new AvatarLoader();
    private final Activity context;
    private final io.agora.rtc.RtcEngine rtcEngine;

    /**
     * Does nothing until a user is matched; before render the views are null and skipped, which is
     * why render calls it again after inflating.
     */
    private final void bindUser() {
        User localUser = this.user;
        if (localUser != null) {
            View tileView = this.itemView;
            TextView nameView;

            if (tileView != null) {
                nameView = (TextView)tileView.findViewById(R.id.name);
            } else {
                nameView = null;
            }

            View v = this.itemView;
            AvatarView avatarView;
            if (v != null) {
                avatarView = (AvatarView)v.findViewById(R.id.avatar);
            } else {
                avatarView = null;
            }

            if (nameView != null) {
                nameView.setText(localUser.getFullName());
            }

            if (avatarView != null) {
                avatarLoader.loadImage(avatarView, localUser.getPhotoUrl(), localUser.getFirstName());
            }
        }
    }

    /**
     * Unlike removeVideoViews it does not empty the player container, it only drops references;
     * the next render inflates a fresh tile.
     */
    public final void releaseViews() {
        this.surfaceView = null;
        VideoCanvas currentCanvas = this.canvas;
        if (currentCanvas != null) {
            currentCanvas.view = null;
        }

        this.canvas = null;
        this.playerContainer = null;
        this.itemView = null;
    }

    public final void removeVideoViews() {
        this.surfaceView = null;
        VideoCanvas currentCanvas = this.canvas;
        if (currentCanvas != null) {
            currentCanvas.view = null;
        }

        this.canvas = null;
        LinearLayout container = this.playerContainer;
        if (container != null) {
            // Only the container's children go; itemView stays, so the name and avatar remain.
            container.removeAllViews();
        }

    }

    public final View getItemView() {
        return this.itemView;
    }


    public final String getStreamId() {
        return this.streamId;
    }


    public final Integer getUid() {
        return this.uid;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Case-sensitive check of the first character: "S12" and "C12" count as screen streams, while
     * "s12" and a null id do not.
     */
    public final boolean isScreenStream() {
        String localStreamId = this.streamId;
        return localStreamId != null
                && (StringsKt.startsWith(localStreamId, 'S', false) || StringsKt.startsWith(localStreamId, 'C', false));
    }

    public final boolean hasVideo() {
        return this.hasVideo;
    }

    public final boolean isBroadcasting() {
        return this.broadcasting;
    }

    public final void render() {
        // Inflated without a parent, once per tile view; the bottom bar gets a left-to-right
        // gradient from the overlay colour to transparent.
        if (this.itemView == null) {
            this.itemView = this.context.getLayoutInflater().inflate(R.layout.broadcast_item, null);
            this.playerContainer = (LinearLayout)this.itemView.findViewById(R.id.player_container);
            View tileView = this.itemView;
            View v = tileView.findViewById(R.id.bottom_bar);

            ColorTheme themer = new ColorTheme(this.context);
            GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;

            int colors[] = { themer.overlayColor(), themer.transparentColor() };

            // Create a new gradient drawable
            GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);

            gradientDrawable.setCornerRadius(0f);
            v.setBackground(gradientDrawable);
        }

        this.bindUser();

        if (this.broadcasting) {
            // Repeat renders while broadcasting skip this block; only the first creates and
            // registers a surface.
            if (this.surfaceView == null) {
                this.surfaceView = RtcEngine.CreateRendererView(this.context);
                SurfaceView rendererView = this.surfaceView;

                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                1.0F);
                rendererView.setLayoutParams(params);

                if (this.isScreenStream()) {
                    // Screen streams get mode 2 on the canvas, other streams mode 1.
                    canvas = new VideoCanvas(this.surfaceView, 2, uid);
                } else {
                    canvas = new VideoCanvas(this.surfaceView, 1, uid);
                }

                // Local tiles register as the engine's local view, remote ones as the view for
                // their uid.
                if (isLocal) {
                    this.rtcEngine.setupLocalVideo(canvas);
                } else {
                    this.rtcEngine.setupRemoteVideo(canvas);
                }

                // playerContainer is set when the view is inflated above, so it is non-null here.
                this.playerContainer.addView(this.surfaceView);
            }
        } else {
            // Stopping the broadcast removes the surface, so a later broadcasting render creates a
            // fresh one.
            removeVideoViews();
        }
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public final void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public final void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public final void setUid(Integer uid) {
        this.uid = uid;
    }

    /**
     * Matching happens once: a tile that already has a user, or has no stream id, returns false
     * without scanning.
     */
    public final boolean matchUser(SessionLiveUserList liveUsers) {
        if (this.user == null) {
            String localStreamId = this.streamId;
            if (localStreamId != null) {
                SessionLiveUser match = null;
                Iterator<SessionLiveUser> iterator = liveUsers.iterator();

                // users without an id are matched against a placeholder
                while (iterator.hasNext()) {
                    SessionLiveUser liveUser = iterator.next();
                    User liveUserProfile = liveUser.getUser();
                    String id;
                    if (liveUserProfile == null || (id = liveUserProfile.getId()) == null) {
                        id = "---";
                    }
                    // The first live user whose id appears anywhere in the stream id wins,
                    // case-sensitive; for stream id "S-42-x" a user with id "42" matches.
                    if (StringsKt.contains(localStreamId, id, false)) {
                        match = liveUser;
                        break;
                    }
                }

                if (match != null) {
                    this.user = match.getUser();
                    this.bindUser();
                    // True only for a new match, and the user's name and avatar are bound at once.
                    return true;
                }
                return false;
            }
        }

        return false;
    }

    public final void setBroadcasting(boolean broadcasting) {
        this.broadcasting = broadcasting;
    }

    /**
     * The engine is fixed per tile and used by render to register its canvas.
     */
    public VideoTile(Activity context, io.agora.rtc.RtcEngine rtcEngine) {
        this.context = context;
        this.rtcEngine = rtcEngine;
    }
}
