/*
 * Shows a date picker dialog that opens on the device's current date and passes the chosen date to
 * a DateChooserInterface listener, always with 0 as the id.
 */
package com.app.scc.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.app.scc.interfaces.DateChooserInterface;

import java.util.Calendar;

/** A date picker opening at today; the chosen date goes to DateChooserInterface.onDateSet. */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private DateChooserInterface mDateChooserInterface;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar today = Calendar.getInstance();
		// Calendar's month is zero-based like DatePickerDialog's, so it is passed through
		// unchanged.
		return new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		// With no listener set, the chosen date is silently dropped.
		if (mDateChooserInterface != null)
			mDateChooserInterface.onDateSet(view, year, month, dayOfMonth, 0);
	}

	public void setDateChooserInterface(DateChooserInterface dateChooserInterface) {
		this.mDateChooserInterface = dateChooserInterface;
	}
}
