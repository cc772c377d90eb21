// Stand-in for ViewAnimator, com.github.florent37.viewanimator (not served by any registry here): only the members this app calls.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the animations described by its AnimationBuilder together.
 */
public class ViewAnimator {
    private final List<AnimationBuilder> builders = new ArrayList<>();
    private AnimatorSet animatorSet;
    AnimationListener.Stop stopListener;

    public static AnimationBuilder animate(View... views) {
        ViewAnimator viewAnimator = new ViewAnimator();
        AnimationBuilder builder = new AnimationBuilder(viewAnimator, views);
        viewAnimator.builders.add(builder);
        return builder;
    }

    public ViewAnimator start() {
        cancel();
        List<Animator> animators = new ArrayList<>();
        for (AnimationBuilder builder : builders) {
            for (Animator animator : builder.createAnimators()) {
                animator.setDuration(builder.duration);
                Interpolator interpolator = builder.interpolator;
                if (interpolator != null) animator.setInterpolator(interpolator);
                if (animator instanceof ValueAnimator) {
                    ((ValueAnimator) animator).setRepeatCount(builder.repeatCount);
                }
                animators.add(animator);
            }
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) stopListener.onStop();
            }
        });
        animatorSet.start();
        return this;
    }

    public void cancel() {
        if (animatorSet != null) animatorSet.cancel();
    }
}
