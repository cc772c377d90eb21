// Stand-in for CFAlertDialog, com.crowdfire.cfalertdialog (not served by any registry here): only the members this app calls.
package com.crowdfire.cfalertdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a title, optional multi-choice items and coloured action buttons. The
 * NOTIFICATION style shows it at the top of the screen, ALERT in the middle, BOTTOM_SHEET at the
 * bottom.
 */
public class CFAlertDialog extends AppCompatDialog {

    public enum CFAlertStyle {
        NOTIFICATION, ALERT, BOTTOM_SHEET
    }

    public enum CFAlertActionStyle {
        DEFAULT, NEGATIVE, POSITIVE
    }

    public enum CFAlertActionAlignment {
        START, END, CENTER, JUSTIFIED
    }

    private final Builder params;

    private CFAlertDialog(Builder params) {
        super(params.context);
        this.params = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int pad = dp(16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        if (!TextUtils.isEmpty(params.title)) {
            TextView title = new TextView(context);
            title.setText(params.title);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setPadding(0, 0, 0, pad / 2);
            content.addView(title);
        }
        if (params.multiChoiceItems != null) {
            for (int i = 0; i < params.multiChoiceItems.length; i++) {
                final int which = i;
                CheckBox box = new CheckBox(context);
                box.setText(params.multiChoiceItems[i]);
                box.setChecked(params.checkedItems != null && i < params.checkedItems.length && params.checkedItems[i]);
                box.setOnCheckedChangeListener((button, isChecked) -> {
                    if (params.checkedItems != null && which < params.checkedItems.length) {
                        params.checkedItems[which] = isChecked;
                    }
                    if (params.multiChoiceListener != null) {
                        params.multiChoiceListener.onClick(CFAlertDialog.this, which, isChecked);
                    }
                });
                content.addView(box);
            }
        }
        for (ActionButton action : params.buttons) {
            Button button = new Button(context);
            button.setText(action.text);
            button.setTextColor(action.textColor);
            button.setBackgroundColor(action.backgroundColor);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    action.alignment == CFAlertActionAlignment.JUSTIFIED ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = pad / 2;
            if (action.alignment == CFAlertActionAlignment.END) lp.gravity = Gravity.END;
            else if (action.alignment == CFAlertActionAlignment.CENTER) lp.gravity = Gravity.CENTER_HORIZONTAL;
            button.setOnClickListener(v -> {
                if (action.listener != null) action.listener.onClick(CFAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
            });
            content.addView(button, lp);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        setContentView(scroll);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (params.dialogStyle == CFAlertStyle.NOTIFICATION) window.setGravity(Gravity.TOP);
            else if (params.dialogStyle == CFAlertStyle.BOTTOM_SHEET) window.setGravity(Gravity.BOTTOM);
            else window.setGravity(Gravity.CENTER);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    private static final class ActionButton {
        final String text;
        final int textColor;
        final int backgroundColor;
        final CFAlertActionStyle style;
        final CFAlertActionAlignment alignment;
        final DialogInterface.OnClickListener listener;

        ActionButton(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
                     CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            this.text = text;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.style = style;
            this.alignment = alignment;
            this.listener = listener;
        }
    }

    public static class Builder {
        private final Context context;
        private CFAlertStyle dialogStyle = CFAlertStyle.ALERT;
        private CharSequence title;
        private String[] multiChoiceItems;
        private boolean[] checkedItems;
        private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        private final List<ActionButton> buttons = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogStyle(CFAlertStyle style) {
            dialogStyle = style;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMultiChoiceItems(String[] items, boolean[] checkedItems,
                                           DialogInterface.OnMultiChoiceClickListener listener) {
            this.multiChoiceItems = items;
            this.checkedItems = checkedItems;
            this.multiChoiceListener = listener;
            return this;
        }

        public Builder addButton(String buttonText, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener onClickListener) {
            buttons.add(new ActionButton(buttonText, textColor, backgroundColor, style, alignment, onClickListener));
            return this;
        }

        public CFAlertDialog create() {
            return new CFAlertDialog(this);
        }

        public CFAlertDialog show() {
            CFAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
