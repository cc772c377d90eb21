package io.aida.plato.components.dialogpinners;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner shown as a text field: a tap opens a dialog listing the items, and the chosen item's
 * text is shown in the field and reported to the listener.
 */
public class SingleSpinner extends TextView implements View.OnClickListener {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /** Same listener under a shorter name. */
    public interface Listener extends OnItemSelectedListener {
    }

    private ArrayAdapter<String> adapter;
    private OnItemSelectedListener listener;
    private int selected = -1;

    public SingleSpinner(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public SingleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public SingleSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public void setItems(ArrayAdapter<String> adapter, OnItemSelectedListener listener) {
        this.adapter = adapter;
        this.listener = listener;
        this.selected = -1;
        setText("");
    }

    /**
     * Shows the item at the position as chosen, without calling the listener. A position outside
     * the items clears the choice.
     */
    public void setSelected(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            selected = -1;
            setText("");
            return;
        }
        selected = position;
        setText(adapter.getItem(position));
    }

    public int getSelectedPosition() {
        return selected;
    }

    @Override
    public void onClick(View v) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(adapter, selected, (dialog, which) -> {
                    setSelected(which);
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemSelected(which);
                    }
                })
                .show();
    }
}
