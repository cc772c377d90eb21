/*
 * Records microphone audio into the file path passed in the "audio_path" extra, lets the user play
 * it back, and returns that path to the caller on submit. Five click listeners wired in initData
 * (record, stop recording, play, stop play and submit) share the recorder, player, handler and
 * amplitudeRunnable fields. Recording posts amplitudeRunnable on handler to feed the live input
 * level into the wave view. Stopping removes every handler post before releasing the recorder.
 * Playback drives the same wave at a fixed level. Each listener also swaps which buttons and
 * labels are visible, so the controls on screen follow the current step, and onDestroy releases
 * any recorder or player still held.
 */
package io.aida.plato.activities.timeline;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.OrganisationActivity;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.utils.animations.DynamicSineWaveView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class AudioRecorderActivity extends OrganisationActivity {
    /**
     * View lookup cache for findViewCached, keyed by boxed view id and created lazily on the first
     * lookup.
     */
    private HashMap _$_findViewCache;
    /**
     * Level-polling task, created only by the record listener and reposting itself while recorder
     * is non-null.
     */
    private Runnable amplitudeRunnable;
    /**
     * Output file for recording, data source for playback and the path returned on submit; it is
     * read once from the launching intent and is null when there is no intent.
     */
    private String audioPath;
    /**
     * A Handler built without a Looper argument binds to the thread that creates the activity, so
     * amplitudeRunnable runs on the UI thread, where it may touch the wave view.
     */
    private Handler handler = new Handler();
    /**
     * Non-null only while playback runs; every path that ends playback stops it, releases it and
     * then clears this field.
     */
    private MediaPlayer player;
    /**
     * Non-null only from a successful start until the stop listener or onDestroy releases it;
     * amplitudeRunnable treats a null value here as its signal to stop polling.
     */
    private MediaRecorder recorder;

    @Override
    public void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_recorder);
        Intent intent = getIntent();
        // A missing intent leaves audioPath null instead of throwing.
        this.audioPath = intent == null ? null : intent.getStringExtra("audio_path");
        // Only the record button is forced visible here; the other controls keep their layout
        // visibility until a listener changes them.
        ImageView record_button = (ImageView) findViewCached(ResourceIds.record_button);
        record_button.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the five-wave set on the wave view and starts its animation, sets the record label,
     * then wires every button; the record and play listeners rebuild this same wave set before
     * they change its scale.
     */
    @Override
    public void initData() {
        ((DynamicSineWaveView) findViewCached(ResourceIds.wave_view)).clearWaves();
        ((DynamicSineWaveView) findViewCached(ResourceIds.wave_view)).addWave(1.0f, 0.5f, 0.0f, 0, 0.0f);
        ((DynamicSineWaveView) findViewCached(ResourceIds.wave_view)).addWave(0.4f, 2.0f, 0.5f, getThemer().fallbackColor(), ImageUtils.dpToPx(this, 4));
        ((DynamicSineWaveView) findViewCached(ResourceIds.wave_view)).addWave(0.25f, 3.4f, 0.7f, getThemer().accentColor(), ImageUtils.dpToPx(this, 4));
        ((DynamicSineWaveView) findViewCached(ResourceIds.wave_view)).addWave(0.15f, 5.2f, 0.6f, getThemer().accentColor(), ImageUtils.dpToPx(this, 4));
        ((DynamicSineWaveView) findViewCached(ResourceIds.wave_view)).addWave(0.35f, 4.3f, 0.9f, getThemer().accentColor(), ImageUtils.dpToPx(this, 4));
        ((DynamicSineWaveView) findViewCached(ResourceIds.wave_view)).startAnimation();
        // Starts the wave almost flat at 0.0005 so it animates idly before any recording; the
        // stop-play listener returns to this same idle value.
        DynamicSineWaveView wave_view = (DynamicSineWaveView) findViewCached(ResourceIds.wave_view);
        wave_view.setBaseWaveAmplitudeScale(0.0005f);
        TextView record_text = (TextView) findViewCached(ResourceIds.record_text);
        record_text.setVisibility(View.VISIBLE);
        // Same view as record_text above, since both lookups use one id and the second is served
        // from the cache.
        TextView record_text2 = (TextView) findViewCached(ResourceIds.record_text);
        record_text2.setText(getLocaliser().getString("post.audio.record"));
        ((ImageView) findViewCached(ResourceIds.record_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Stops and frees any playback first so the player is not still running while
                // recording starts on the same audioPath.
                MediaPlayer mediaPlayer = AudioRecorderActivity.this.player;
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                MediaPlayer mediaPlayer2 = AudioRecorderActivity.this.player;
                if (mediaPlayer2 != null) {
                    mediaPlayer2.release();
                }
                AudioRecorderActivity.this.player = null;
                MediaRecorder mediaRecorder = new MediaRecorder();
                // MediaRecorder needs this order: audio source, then output format,
                // then output file and encoder settings, then prepare and start. Setting
                // them in another order makes the recorder throw IllegalStateException.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setOutputFile(AudioRecorderActivity.this.audioPath);
                // HE_AAC at 384000 bits per second and 44100 samples per second.
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
                mediaRecorder.setAudioEncodingBitRate(384000);
                mediaRecorder.setAudioSamplingRate(44100);
                // If prepare throws IOException, the recorder is released and the click does
                // nothing else: recorder stays null and every button keeps its current state.
                try {
                    mediaRecorder.prepare();
                } catch (IOException ignored) {
                    mediaRecorder.release();
                    return;
                }
                mediaRecorder.start();
                // Published only after start returns, so the polling task and the stop listener
                // never see a recorder that has not started.
                AudioRecorderActivity.this.recorder = mediaRecorder;
                ((DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view)).clearWaves();
                ((DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view)).addWave(1.0f, 0.5f, 0.0f, 0, 0.0f);
                ((DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view)).addWave(0.4f, 2.0f, 0.5f, AudioRecorderActivity.this.getThemer().fallbackColor(), ImageUtils.dpToPx(AudioRecorderActivity.this, 4));
                ((DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view)).addWave(0.25f, 3.4f, 0.7f, AudioRecorderActivity.this.getThemer().accentColor(), ImageUtils.dpToPx(AudioRecorderActivity.this, 4));
                ((DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view)).addWave(0.15f, 5.2f, 0.6f, AudioRecorderActivity.this.getThemer().accentColor(), ImageUtils.dpToPx(AudioRecorderActivity.this, 4));
                ((DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view)).addWave(0.35f, 4.3f, 0.9f, AudioRecorderActivity.this.getThemer().accentColor(), ImageUtils.dpToPx(AudioRecorderActivity.this, 4));
                ((DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view)).startAnimation();
                // Follows the recorder's level on the wave and reschedules itself while recording.
                AudioRecorderActivity.this.amplitudeRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        // A null recorder ends the loop: returning without reposting stops the
                        // polling.
                        if (AudioRecorderActivity.this.recorder != null) {
                            MediaRecorder currentRecorder = AudioRecorderActivity.this.recorder;
                            // getMaxAmplitude returns the peak since its previous call, in
                            // 0..32767; the float branch of the conditional makes the division
                            // floating point, so a peak of 16384 gives 0.5 instead of integer 0.
                            float maxAmplitude = (currentRecorder == null ? 0.0f : currentRecorder.getMaxAmplitude()) / 32768;
                            DynamicSineWaveView wave_view = (DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view);
                            // Caps the scale at 0.7: for example a peak of 26000 gives about 0.79
                            // and is drawn as 0.7.
                            wave_view.setBaseWaveAmplitudeScale(maxAmplitude >= 0.7f ? 0.7f : maxAmplitude);
                            // Reposts every 24 ms, about 41 updates a second, until recorder
                            // becomes null or the stop listener removes the pending post.
                            AudioRecorderActivity.this.handler.postDelayed(AudioRecorderActivity.this.amplitudeRunnable, 24L);
                        }
                    }
                };
                // The first run is immediate; later runs come from the task's own repost.
                AudioRecorderActivity.this.handler.post(AudioRecorderActivity.this.amplitudeRunnable);
                // While recording, only the stop-recording button stays shown; play, stop-play,
                // record and submit are hidden, which keeps the user from starting playback or
                // another recording while this recorder writes the file.
                ImageView stop_play_button = (ImageView) AudioRecorderActivity.this.findViewCached(ResourceIds.stop_play_button);
                stop_play_button.setVisibility(View.GONE);
                ImageView play_button = (ImageView) AudioRecorderActivity.this.findViewCached(ResourceIds.play_button);
                play_button.setVisibility(View.GONE);
                TextView play_text = (TextView) AudioRecorderActivity.this.findViewCached(ResourceIds.play_text);
                play_text.setVisibility(View.GONE);
                ImageView record_button2 = (ImageView) AudioRecorderActivity.this.findViewCached(ResourceIds.record_button);
                record_button2.setVisibility(View.GONE);
                ImageView submit_button = (ImageView) AudioRecorderActivity.this.findViewCached(ResourceIds.submit_button);
                submit_button.setVisibility(View.GONE);
                TextView submit_text = (TextView) AudioRecorderActivity.this.findViewCached(ResourceIds.submit_text);
                submit_text.setVisibility(View.GONE);
                ImageView stop_recording_button = (ImageView) AudioRecorderActivity.this.findViewCached(ResourceIds.stop_recording_button);
                stop_recording_button.setVisibility(View.VISIBLE);
                // The caption now prompts to stop; the stop-recording listener sets it back to the
                // record prompt.
                TextView record_text3 = (TextView) AudioRecorderActivity.this.findViewCached(ResourceIds.record_text);
                record_text3.setText(AudioRecorderActivity.this.getLocaliser().getString("post.audio.stop_record"));
            }
        });
        ((ImageView) findViewCached(ResourceIds.stop_recording_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Drops the pending amplitudeRunnable post so the level loop ends at once, before
                // the recorder it reads is stopped and released.
                AudioRecorderActivity.this.handler.removeCallbacksAndMessages(null);
                MediaRecorder mediaRecorder = AudioRecorderActivity.this.recorder;
                if (mediaRecorder != null) {
                    mediaRecorder.stop();
                }
                MediaRecorder mediaRecorder2 = AudioRecorderActivity.this.recorder;
                if (mediaRecorder2 != null) {
                    mediaRecorder2.release();
                }
                AudioRecorderActivity.this.recorder = null;
                DynamicSineWaveView wave_view = (DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view);
                // Flattens the wave to 0 after recording, unlike the 0.0005 idle scale used by
                // initData and the stop-play listener.
                wave_view.setBaseWaveAmplitudeScale(0.0f);
                ImageView record_button = (ImageView) AudioRecorderActivity.this.findViewCached(ResourceIds.record_button);
                // Record is shown again next to play and submit, so a retake is possible; a new
                // recording writes to the same audioPath.
                record_button.setVisibility(View.VISIBLE);
                ImageView stop_recording_button = (ImageView) AudioRecorderActivity.this.findViewCached(ResourceIds.stop_recording_button);
                stop_recording_button.setVisibility(View.GONE);
                ImageView play_button = (ImageView) AudioRecorderActivity.this.findViewCached(ResourceIds.play_button);
                play_button.setVisibility(View.VISIBLE);
                TextView play_text = (TextView) AudioRecorderActivity.this.findViewCached(ResourceIds.play_text);
                play_text.setVisibility(View.VISIBLE);
                TextView play_text2 = (TextView) AudioRecorderActivity.this.findViewCached(ResourceIds.play_text);
                play_text2.setText(AudioRecorderActivity.this.getLocaliser().getString("post.audio.play"));
                ImageView submit_button2 = (ImageView) AudioRecorderActivity.this.findViewCached(ResourceIds.submit_button);
                submit_button2.setVisibility(View.VISIBLE);
                TextView submit_text2 = (TextView) AudioRecorderActivity.this.findViewCached(ResourceIds.submit_text);
                submit_text2.setVisibility(View.VISIBLE);
                TextView submit_text3 = (TextView) AudioRecorderActivity.this.findViewCached(ResourceIds.submit_text);
                submit_text3.setText(AudioRecorderActivity.this.getLocaliser().getString("post.audio.submit"));
                TextView record_text3 = (TextView) AudioRecorderActivity.this.findViewCached(ResourceIds.record_text);
                record_text3.setText(AudioRecorderActivity.this.getLocaliser().getString("post.audio.record"));
            }
        });
        ((ImageView) findViewCached(ResourceIds.play_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Any failure from setDataSource, prepare or start is passed up unchanged through
                // rethrow instead of being swallowed.
                try {
                    Runnable runnable;
                    AudioRecorderActivity audioRecorderActivity = AudioRecorderActivity.this;
                    // A new player is made on each click; the stop-play and completion paths
                    // release it, so each play starts from a fresh player.
                    final MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                    mediaPlayer.setDataSource(AudioRecorderActivity.this.audioPath);
                    // prepare is synchronous, so start runs only once the file is ready to play.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // Stored in player before the completion listener is attached; that listener
                    // reads the player back through this field.
                    audioRecorderActivity.player = mediaPlayer;
                    MediaPlayer mediaPlayer2 = AudioRecorderActivity.this.player;
                    if (mediaPlayer2 != null) {
                        mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public final void onCompletion(MediaPlayer it) {
                                // When playback reaches its end, the player is stopped, released
                                // and cleared, and the controls return to their ready-to-play
                                // state with the wave flattened to 0.
                                MediaPlayer mediaPlayer = AudioRecorderActivity.this.player;
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                }
                                MediaPlayer mediaPlayer2 = AudioRecorderActivity.this.player;
                                if (mediaPlayer2 != null) {
                                    mediaPlayer2.release();
                                }
                                AudioRecorderActivity.this.player = null;
                                DynamicSineWaveView wave_view = (DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view);
                                wave_view.setBaseWaveAmplitudeScale(0.0f);
                                ImageView play_button = (ImageView) AudioRecorderActivity.this.findViewCached(ResourceIds.play_button);
                                play_button.setVisibility(View.VISIBLE);
                                ImageView stop_play_button = (ImageView) AudioRecorderActivity.this.findViewCached(ResourceIds.stop_play_button);
                                stop_play_button.setVisibility(View.GONE);
                                TextView play_text = (TextView) AudioRecorderActivity.this.findViewCached(ResourceIds.play_text);
                                play_text.setText(AudioRecorderActivity.this.getLocaliser().getString("post.audio.play"));
                            }
                        });
                    }
                    ((DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view)).clearWaves();
                    ((DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view)).addWave(1.0f, 0.5f, 0.0f, 0, 0.0f);
                    ((DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view)).addWave(0.4f, 2.0f, 0.5f, AudioRecorderActivity.this.getThemer().fallbackColor(), ImageUtils.dpToPx(AudioRecorderActivity.this, 4));
                    ((DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view)).addWave(0.25f, 3.4f, 0.7f, AudioRecorderActivity.this.getThemer().accentColor(), ImageUtils.dpToPx(AudioRecorderActivity.this, 4));
                    ((DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view)).addWave(0.15f, 5.2f, 0.6f, AudioRecorderActivity.this.getThemer().accentColor(), ImageUtils.dpToPx(AudioRecorderActivity.this, 4));
                    ((DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view)).addWave(0.35f, 4.3f, 0.9f, AudioRecorderActivity.this.getThemer().accentColor(), ImageUtils.dpToPx(AudioRecorderActivity.this, 4));
                    ((DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view)).startAnimation();
                    DynamicSineWaveView wave_view = (DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view);
                    // Playback supplies no live level, so the wave is held at a fixed 0.3 scale.
                    wave_view.setBaseWaveAmplitudeScale(0.3f);
                    // Posting amplitudeRunnable here does not animate the level: the play button
                    // is only shown after the stop listener has cleared recorder, so the task
                    // returns at once without rescheduling.
                    runnable = AudioRecorderActivity.this.amplitudeRunnable;
                    AudioRecorderActivity.this.handler.post(runnable);
                    ImageView play_button = (ImageView) AudioRecorderActivity.this.findViewCached(ResourceIds.play_button);
                    play_button.setVisibility(View.GONE);
                    ImageView stop_play_button = (ImageView) AudioRecorderActivity.this.findViewCached(ResourceIds.stop_play_button);
                    stop_play_button.setVisibility(View.VISIBLE);
                    TextView play_text = (TextView) AudioRecorderActivity.this.findViewCached(ResourceIds.play_text);
                    play_text.setText(AudioRecorderActivity.this.getLocaliser().getString("post.audio.stop_play"));
                } catch (Throwable thrown) {
                    // rethrow always throws, so this outer throw never executes; it only lets the
                    // compiler treat the catch block as ending abruptly.
                    throw rethrow(thrown);
                }
            }

            // Passes checked exceptions on unchanged without declaring them.
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
        ((ImageView) findViewCached(ResourceIds.stop_play_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MediaPlayer mediaPlayer = AudioRecorderActivity.this.player;
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                MediaPlayer mediaPlayer2 = AudioRecorderActivity.this.player;
                if (mediaPlayer2 != null) {
                    mediaPlayer2.release();
                }
                AudioRecorderActivity.this.player = null;
                ImageView play_button = (ImageView) AudioRecorderActivity.this.findViewCached(ResourceIds.play_button);
                play_button.setVisibility(View.VISIBLE);
                ImageView stop_play_button = (ImageView) AudioRecorderActivity.this.findViewCached(ResourceIds.stop_play_button);
                stop_play_button.setVisibility(View.GONE);
                DynamicSineWaveView wave_view = (DynamicSineWaveView) AudioRecorderActivity.this.findViewCached(ResourceIds.wave_view);
                // Returns to the 0.0005 idle scale, whereas a playback that runs to its end sets
                // 0.
                wave_view.setBaseWaveAmplitudeScale(0.0005f);
                TextView play_text = (TextView) AudioRecorderActivity.this.findViewCached(ResourceIds.play_text);
                play_text.setText(AudioRecorderActivity.this.getLocaliser().getString("post.audio.play"));
            }
        });
        ((ImageView) findViewCached(ResourceIds.submit_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The result carries the recording both as a file Uri in the intent data and as
                // the "audio_path" extra; RESULT_OK is set before finish so the caller receives
                // it.
                Intent resultIntent = new Intent("android.intent.action.VIEW", Uri.fromFile(new File(AudioRecorderActivity.this.audioPath)));
                resultIntent.putExtra("audio_path", AudioRecorderActivity.this.audioPath);
                AudioRecorderActivity.this.setResult(Activity.RESULT_OK, resultIntent);
                AudioRecorderActivity.this.finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes pending posts first so no amplitudeRunnable run stays queued after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        // A recorder still running at this point is released directly, with no stop call.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Applies theme styling: a gradient card on the container and card styling on the bottom bar
     * and its three labels. Each control icon is tinted from a drawable, record in the theme red
     * and the rest in the accent colour, and stop-recording and stop-play share one stop drawable.
     */
    @Override
    public void refresh() {
        ColorTheme themer = getThemer();
        RelativeLayout container = (RelativeLayout) findViewCached(ResourceIds.container);
        themer.styleGradientCard(container);
        ColorTheme themer2 = getThemer();
        LinearLayout bottom_bar = (LinearLayout) findViewCached(ResourceIds.bottom_bar);
        themer2.styleCardAll(bottom_bar, kotlin.collections.CollectionsKt.listOf(new TextView[]{(TextView) findViewCached(ResourceIds.submit_text), (TextView) findViewCached(ResourceIds.record_text), (TextView) findViewCached(ResourceIds.play_text)}), kotlin.collections.CollectionsKt.emptyList());
        ((ImageView) findViewCached(ResourceIds.record_button)).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.circle_selected, getThemer().redColor()));
        ((ImageView) findViewCached(ResourceIds.stop_recording_button)).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.stop_filled, getThemer().accentColor()));
        ((ImageView) findViewCached(ResourceIds.play_button)).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.play_filled, getThemer().accentColor()));
        ((ImageView) findViewCached(ResourceIds.stop_play_button)).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.stop_filled, getThemer().accentColor()));
        ((ImageView) findViewCached(ResourceIds.submit_button)).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.modal_ok, getThemer().accentColor()));
    }

    /**
     * Looks up a view by id once and serves later calls from _$_findViewCache; a lookup that
     * returns null is stored as null, and because get cannot tell that from a missing key, such
     * ids go to findViewById again on every call.
     */
    public View findViewCached(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }
}
