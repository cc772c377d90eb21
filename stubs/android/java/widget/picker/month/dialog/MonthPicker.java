// Stand-in for an unidentified month-picker library (not served by any registry here; package as the app imports it): only the members this app calls.
package widget.picker.month.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Two wheels: month (0-based, shown by its short name) and year.
 */
public class MonthPicker extends LinearLayout {

    public interface OnDateSetListener {
        /** monthOfYear is 0-based. */
        void onDateSet(int year, int monthOfYear);
    }

    private static final int YEARS_AROUND = 50;

    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;

    public MonthPicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(Arrays.copyOf(DateFormatSymbols.getInstance().getShortMonths(), 12));
        yearPicker = new NumberPicker(context);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker.setMinValue(thisYear - YEARS_AROUND);
        yearPicker.setMaxValue(thisYear + YEARS_AROUND);
        addView(monthPicker);
        addView(yearPicker);
    }

    public void setDate(int month, int year) {
        monthPicker.setValue(month);
        yearPicker.setMinValue(Math.min(yearPicker.getMinValue(), year));
        yearPicker.setMaxValue(Math.max(yearPicker.getMaxValue(), year));
        yearPicker.setValue(year);
    }

    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getYear() {
        return yearPicker.getValue();
    }
}
