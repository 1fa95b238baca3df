/*
 * DialogFragment whose dialog is built on demand from the listener passed to newInstance.
 */
package com.norvovio.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Date picker dialog opened at today's date that hands the chosen date to the given listener.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener listener;

    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener) {
        DatePickerFragment fragment = new DatePickerFragment();
        // The listener is set only here and is not saved in the fragment's arguments, so a
        // fragment created any other way, including by the system after recreation, holds a null
        // listener.
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, which DatePickerDialog also expects, so
        // c.get(Calendar.MONTH) is passed unchanged; March is 2.
        return new DatePickerDialog(getActivity(), listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
