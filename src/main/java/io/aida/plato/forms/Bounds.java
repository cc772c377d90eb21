/*
 * Holds an immutable pair of floats; ImagePicker passes min and max to UCrop as the crop aspect
 * ratio's x and y.
 */
package io.aida.plato.forms;

public final class Bounds {


    private final float min;
    private final float max;

    public final float getMin() {
        return this.min;
    }

    public final float getMax() {
        return this.max;
    }

    public Bounds(float min, float max) {
        this.min = min;
        this.max = max;
    }
}
