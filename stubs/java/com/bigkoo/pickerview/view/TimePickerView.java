/*
 * Stand-in for Android-PickerView (not served): a dialog with one number wheel for each field of
 * the type, starting at the current time; OK hands the picked time to the listener.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    /**
     * Years run 1970 to 2100 and days always 1 to 31, unlike Android-PickerView, which starts at
     * 1900 and fits the days to the picked month.
     */
    private static final int[][] RANGES = {{1970, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};

    private final AlertDialog dialog;
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];

    public TimePickerView(Context context, boolean[] type, final OnTimeSelectListener listener) {
        final Calendar calendar = Calendar.getInstance();
        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i < type.length && type[i]) {
                pickers[i] = new NumberPicker(context);
                pickers[i].setMinValue(RANGES[i][0]);
                pickers[i].setMaxValue(RANGES[i][1]);
                // Calendar counts months from 0.
                pickers[i].setValue(calendar.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
                wheels.addView(pickers[i]);
            }
        }
        dialog = new AlertDialog.Builder(context)
                .setView(wheels)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        for (int i = 0; i < FIELDS.length; i++) {
                            if (pickers[i] != null) {
                                calendar.set(FIELDS[i], pickers[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
                            }
                        }
                        // The view is always null here; the library passes the view given to
                        // show(View).
                        listener.onTimeSelect(calendar.getTime(), null);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
