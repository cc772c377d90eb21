// Stand-in for VideoTrimmer, com.lb.video_trimmer_library (not served by any registry here): only the members this app calls.
package com.lb.video_trimmer_library.interfaces;

import com.lb.video_trimmer_library.view.RangeSeekBarView;

public interface OnRangeSeekBarListener {
    /** Thumb index 0 (start) or 1 (end) moved to value, in percent of the bar. */
    void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
}
