/*
 * A vertical LinearLayout that builds its own title, seek bar and three-button row in code, and
 * plays a list of JcAudio tracks through one MediaPlayer at a time. start replaces the player for
 * each track and prepares it asynchronously; on completion it moves to the next playlist entry.
 * releasePlayer tears the player down and stops the once-a-second progress loop. The buttons, the
 * player callbacks and the public methods share the playlist, the current track and the paused
 * flag, and each playback change is reported to the optional JcStatusListener as a new JcStatus.
 */
package io.aida.plato.components.jcplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.aida.plato.Level;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.util.IntentBuilder;

/**
 * Audio player bar for a playlist of web audio: title, previous / play-pause / next buttons and a
 * seek bar. Tracks play one after another; the listener hears every change. showNotification
 * puts the playing track in a notification that leads back to the feature.
 */
public class JcPlayerView extends LinearLayout {

    private static final String CHANNEL_ID = "jcplayer";
    /**
     * Both ids are fixed, so each showNotification call replaces the earlier notification instead
     * of adding one; the id is also the PendingIntent request code.
     */
    private static final int NOTIFICATION_ID = 7001;

    private final TextView titleView;
    private final ImageButton previousButton;
    private final ImageButton playButton;
    private final ImageButton nextButton;
    private final SeekBar seekBar;
    /**
     * Bound to the main looper, so the progress loop updates the seek bar on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final List<JcAudio> playlist = new ArrayList<>();
    /**
     * Null while nothing is loaded. The player callbacks compare against it, so a player that has
     * been replaced is ignored.
     */
    private MediaPlayer mediaPlayer;
    private JcAudio currentAudio;
    private JcStatusListener statusListener;
    /**
     * Set only by togglePause and reset by start; it decides whether the play button resumes or
     * pauses.
     */
    private boolean paused = false;
    private Level level;
    private String featureId;

    /**
     * Reschedules itself only while the player is playing, so a pause or a release ends the loop;
     * togglePause and the prepared listener post it again.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Max and progress are both in milliseconds, so a drag position can be passed
                // straight to seekTo.
                seekBar.setMax(mediaPlayer.getDuration());
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                if (statusListener != null && currentAudio != null) {
                    statusListener.onTimeChanged(new JcStatus(currentAudio));
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    public JcPlayerView(Context context) {
        this(context, null);
    }

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout controls = new LinearLayout(context);
        controls.setOrientation(HORIZONTAL);
        controls.setGravity(Gravity.CENTER);
        previousButton = button(context, android.R.drawable.ic_media_previous);
        playButton = button(context, android.R.drawable.ic_media_pause);
        nextButton = button(context, android.R.drawable.ic_media_next);
        controls.addView(previousButton);
        controls.addView(playButton);
        controls.addView(nextButton);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // indexOf gives -1 when no track is current, so previous asks for -2 (ignored by playAt)
        // and next asks for 0, which starts the first track.
        previousButton.setOnClickListener(v -> playAt(indexOf(currentAudio) - 1));
        nextButton.setOnClickListener(v -> playAt(indexOf(currentAudio) + 1));
        playButton.setOnClickListener(v -> togglePause());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls made by the progress loop, which
                // would otherwise seek the player to where it already is.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    private static ImageButton button(Context context, int icon) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        button.setBackground(null);
        return button;
    }

    public void setTheme(ColorTheme themer) {
        setBackgroundColor(themer.cardColorValue());
        titleView.setTextColor(themer.titleColor());
        previousButton.setColorFilter(themer.accentColor());
        playButton.setColorFilter(themer.accentColor());
        nextButton.setColorFilter(themer.accentColor());
    }

    /** Replaces the playlist. level and featureId say which feature the notification opens. */
    public void initPlaylist(List<JcAudio> audios, Context context, Level level, String featureId) {
        this.level = level;
        this.featureId = featureId;
        // The current track keeps playing even if it is not in the new list; when it ends, the
        // next-track lookup finds no index and playback stops.
        playlist.clear();
        playlist.addAll(audios);
        // Positions are renumbered from 0 to match list indexes; for example, the third audio gets
        // 2.
        for (int i = 0; i < playlist.size(); i++) {
            playlist.get(i).setPosition(i);
        }
    }

    public List<JcAudio> getMyPlaylist() {
        return playlist;
    }

    public JcAudio getCurrentAudio() {
        return currentAudio;
    }

    public void playAudio(JcAudio audio, Context context, Level level, String featureId) {
        this.level = level;
        this.featureId = featureId;
        // A track that is not yet in the playlist is appended and given the last index, so next
        // and previous then work relative to it.
        int index = indexOf(audio);
        if (index == -1) {
            playlist.add(audio);
            audio.setPosition(playlist.size() - 1);
        }
        start(audio);
    }

    /** Takes the track out of the playlist, stopping it if it is playing. */
    public void removeAudio(JcAudio audio) {
        // Only the playing track stops playback; removing any other track just renumbers the rest.
        if (audio == currentAudio) {
            releasePlayer();
            if (statusListener != null) {
                statusListener.onStopped(new JcStatus(audio));
            }
            currentAudio = null;
        }
        playlist.remove(audio);
        for (int i = 0; i < playlist.size(); i++) {
            playlist.get(i).setPosition(i);
        }
    }

    public void setStatusListener(JcStatusListener listener) {
        this.statusListener = listener;
    }

    public void disablePrevious() {
        previousButton.setEnabled(false);
        // A disabled button is dimmed to 40% opacity, and the enable methods restore it to full
        // opacity.
        previousButton.setAlpha(0.4f);
    }

    public void enablePrevious() {
        previousButton.setEnabled(true);
        previousButton.setAlpha(1f);
    }

    public void disableNext() {
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.4f);
    }

    public void enableNext() {
        nextButton.setEnabled(true);
        nextButton.setAlpha(1f);
    }

    /**
     * Shows the playing track in a notification with the given small icon; a tap opens the
     * feature the playlist came from. Nothing is shown while no track plays.
     */
    public void showNotification(int iconResId) {
        if (currentAudio == null || mediaPlayer == null) {
            return;
        }
        Context context = getContext();
        // Notification channels exist only from API 26. Creating a channel again with the same id
        // is harmless, so it is created on each call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Audio", NotificationManager.IMPORTANCE_LOW));
            }
        }
        // setOnlyAlertOnce keeps repeated updates from alerting again, and setAutoCancel removes
        // the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconResId)
                .setContentTitle(currentAudio.getTitle())
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);
        // Without both a level and a feature id, the notification is shown with no tap action.
        if (level != null && featureId != null) {
            Intent intent = new Intent(context, FeatureModalActivity.class);
            IntentBuilder intentBuilder = new IntentBuilder(intent);
            intentBuilder.putLevel(level);
            intentBuilder.putString("feature_id", featureId);
            intentBuilder.build();
            // FLAG_IMMUTABLE exists from API 23, and newer platforms require a mutability flag.
            // FLAG_UPDATE_CURRENT puts the latest extras into the existing PendingIntent.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent, flags));
        }
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }

    public void createNotification(int iconResId) {
        showNotification(iconResId);
    }

    private int indexOf(JcAudio audio) {
        // Matches by identity, because JcAudio does not override equals. A null track gives -1,
        // the same as an absent one.
        return audio == null ? -1 : playlist.indexOf(audio);
    }

    private void playAt(int index) {
        // Out-of-range indexes, such as previous on the first track, are ignored.
        if (index >= 0 && index < playlist.size()) {
            start(playlist.get(index));
        }
    }

    private void togglePause() {
        if (mediaPlayer == null || currentAudio == null) {
            return;
        }
        if (paused) {
            // Resuming posts the progress loop again, because the loop stopped itself once
            // isPlaying turned false.
            mediaPlayer.start();
            paused = false;
            playButton.setImageResource(android.R.drawable.ic_media_pause);
            handler.post(progressUpdater);
            if (statusListener != null) {
                statusListener.onContinued(new JcStatus(currentAudio));
            }
        } else {
            mediaPlayer.pause();
            paused = true;
            playButton.setImageResource(android.R.drawable.ic_media_play);
            if (statusListener != null) {
                statusListener.onPaused(new JcStatus(currentAudio));
            }
        }
    }

    private void start(final JcAudio audio) {
        // The old player is released first, so the view holds only one MediaPlayer and the old
        // player's late callbacks fail the identity guard.
        releasePlayer();
        currentAudio = audio;
        paused = false;
        titleView.setText(audio.getTitle());
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        seekBar.setProgress(0);
        if (statusListener != null) {
            // onAudioChanged fires before preparation. onPlaying follows only once the stream is
            // prepared, and onStopped follows instead if setting the data source fails.
            statusListener.onAudioChanged(new JcStatus(audio));
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
        player.setOnPreparedListener(mp -> {
            // A player already replaced by a later start or release no longer equals mediaPlayer,
            // so its callbacks do nothing.
            if (mediaPlayer != mp) {
                return;
            }
            mp.start();
            seekBar.setMax(mp.getDuration());
            handler.post(progressUpdater);
            if (statusListener != null) {
                statusListener.onPlaying(new JcStatus(audio));
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mediaPlayer != mp) {
                return;
            }
            // Uses the captured audio, not currentAudio. If initPlaylist replaced the list without
            // this track, indexOf gives -1 and next becomes 0, and the next > 0 test ends playback
            // instead of restarting the list. On the last of 3 tracks, next is 3, which is not
            // below 3, so playback stops.
            int next = indexOf(audio) + 1;
            if (next > 0 && next < playlist.size()) {
                start(playlist.get(next));
            } else {
                releasePlayer();
                if (statusListener != null) {
                    statusListener.onStopped(new JcStatus(audio));
                    statusListener.onPlaylistCompleted();
                }
            }
        });
        try {
            // setDataSource and prepareAsync can throw for a bad path or a wrong state. The player
            // is then released and onStopped reported, while currentAudio stays set.
            player.setDataSource(audio.getPath());
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            releasePlayer();
            if (statusListener != null) {
                statusListener.onStopped(new JcStatus(audio));
            }
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            // mediaPlayer is cleared before stop and release, so the callbacks and the progress
            // loop find no player.
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            player.release();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window stops playback and the progress loop, so nothing keeps playing or
        // posting after the view is gone.
        releasePlayer();
    }
}
