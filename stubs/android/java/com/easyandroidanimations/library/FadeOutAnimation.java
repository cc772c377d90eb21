// Stand-in for EasyAndroidAnimations, com.easyandroidanimations.library (not served by any registry here): only the members this app calls.
package com.easyandroidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Fades the view out, then leaves it invisible (with its alpha restored).
 */
public class FadeOutAnimation extends Animation {
    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private long duration = DURATION_LONG;
    private AnimationListener listener;

    public FadeOutAnimation(View view) {
        this.view = view;
    }

    @Override
    public void animate() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                view.setAlpha(1f);
                if (listener != null) listener.onAnimationEnd(FadeOutAnimation.this);
            }
        });
        animator.start();
    }

    public FadeOutAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public FadeOutAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
