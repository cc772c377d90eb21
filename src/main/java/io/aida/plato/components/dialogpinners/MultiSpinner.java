package io.aida.plato.components.dialogpinners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Field for choosing several items from a list; the choice is reported as one flag per item.
 */
public class MultiSpinner extends TextView {

    public interface SpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
