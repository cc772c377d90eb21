// Stand-in for ViewAnimator, com.github.florent37.viewanimator (not served by any registry here): only the members this app calls.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes the animations of some views: what changes, how long, how often and with which
 * interpolator.
 */
public class AnimationBuilder {
    private final ViewAnimator viewAnimator;
    private final View[] views;
    private final List<Animator> animators = new ArrayList<>();
    long duration = 3000;
    int repeatCount;
    Interpolator interpolator;

    AnimationBuilder(ViewAnimator viewAnimator, View... views) {
        this.viewAnimator = viewAnimator;
        this.views = views;
    }

    /** Moves each view's top-left corner along the path. */
    public AnimationBuilder path(Path path) {
        final PathMeasure pathMeasure = new PathMeasure(path, false);
        for (final View view : views) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
            animator.addUpdateListener(a -> {
                float[] position = new float[2];
                pathMeasure.getPosTan((float) a.getAnimatedValue(), position, null);
                view.setX(position[0]);
                view.setY(position[1]);
            });
            animators.add(animator);
        }
        return this;
    }

    public AnimationBuilder fadeOut() {
        for (View view : views) {
            animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f));
        }
        return this;
    }

    public AnimationBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Extra runs after the first; ValueAnimator.INFINITE repeats forever. */
    public AnimationBuilder repeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public AnimationBuilder interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ViewAnimator onStop(AnimationListener.Stop stopListener) {
        viewAnimator.stopListener = stopListener;
        return viewAnimator;
    }

    public ViewAnimator start() {
        return viewAnimator.start();
    }

    List<Animator> createAnimators() {
        return animators;
    }
}
