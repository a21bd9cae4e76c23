/*
 * Time picker dialog that only passes its listener, start time and 24-hour flag on to
 * TimePickerDialog.
 */
package myclass;

import android.app.TimePickerDialog;
import android.content.Context;

public class NewDateDialog extends TimePickerDialog {
    public NewDateDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
