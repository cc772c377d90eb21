// Stand-in for the ExoPlayer 2.8-era API that ExoPlayer 2.14.2 (served) no longer has: only the members this app calls, built on 2.14.2.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Makes players; same as SimpleExoPlayer.Builder with the track selector set.
 */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
    }
}
