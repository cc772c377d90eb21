// Stand-in for an unidentified month-picker library (not served by any registry here; package as the app imports it): only the members this app calls.
package widget.picker.month.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog to pick a month and year; OK hands them to the listener.
 */
public class MonthPickerDialog extends DialogFragment {
    private static final String ARG_MONTH = "month";
    private static final String ARG_YEAR = "year";

    private MonthPicker.OnDateSetListener listener;

    /** month is 0-based. */
    public static MonthPickerDialog newInstance(int month, int year) {
        MonthPickerDialog dialog = new MonthPickerDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_YEAR, year);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnDateSetListener(MonthPicker.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MonthPicker picker = new MonthPicker(requireContext());
        Bundle args = requireArguments();
        picker.setDate(args.getInt(ARG_MONTH), args.getInt(ARG_YEAR));
        return new AlertDialog.Builder(requireContext())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) listener.onDateSet(picker.getYear(), picker.getMonth());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
