// Stand-in for EasyAndroidAnimations, com.easyandroidanimations.library (not served by any registry here): only the members this app calls.
package com.easyandroidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Fades the view in from transparent, making it visible first.
 */
public class FadeInAnimation extends Animation {
    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private long duration = DURATION_LONG;
    private AnimationListener listener;

    public FadeInAnimation(View view) {
        this.view = view;
    }

    @Override
    public void animate() {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) listener.onAnimationEnd(FadeInAnimation.this);
            }
        });
        animator.start();
    }

    public FadeInAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public FadeInAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
