// Stand-in for EasyAndroidAnimations, com.easyandroidanimations.library (not served by any registry here): only the members this app calls.
package com.easyandroidanimations.library;

import android.view.View;

/**
 * An animation of one view, started with animate().
 */
public abstract class Animation {
    public static final long DURATION_DEFAULT = 300;
    public static final long DURATION_SHORT = 100;
    public static final long DURATION_LONG = 500;

    View view;

    public abstract void animate();
}
