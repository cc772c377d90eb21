/*
 * A ScrollView subclass that adds no behaviour. Its three constructors only pass their arguments
 * to ScrollView's, so layouts can inflate it with or without a default style attribute.
 */
package io.aida.plato.components.observablescroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView used as the scrolling container of detail screens.
 */
public class ObservableScrollView extends ScrollView {

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
