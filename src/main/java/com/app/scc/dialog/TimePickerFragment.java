/*
 * Dialog fragment that shows a time picker, starting from an hour and minute array, and passes the
 * chosen time to a listener together with a caller-set resource id. The setters must be called
 * before the dialog is created, because onCreateDialog reads the array at that point.
 */
package com.app.scc.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.app.scc.interfaces.TimeChooserInterface;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	/**
	 * Index 0 holds the hour and index 1 the minute, and both default to 0, so the picker starts
	 * at 00:00. setmFromTime stores the array it is given, not a copy.
	 */
	private int[] mFromTime = new int[2];
	private TimeChooserInterface mTimeChooserInterface;
	/**
	 * Returned unchanged to the listener, so pickers that share one listener can be told apart.
	 */
	private int mResourceId = 0;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new TimePickerDialog(getActivity(), this, mFromTime[0], mFromTime[1], DateFormat.is24HourFormat(getActivity()));
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// If no listener has been set, the chosen time is dropped.
		if (mTimeChooserInterface != null)
			mTimeChooserInterface.onTimeSet(view, hourOfDay, minute, mResourceId);
	}

	public int[] getmFromTime() {
		return mFromTime;
	}

	public void setmFromTime(int[] mTime) {
		this.mFromTime = mTime;
	}

	public void setmTimeChooserInterface(TimeChooserInterface mTimeChooserInterface) {
		this.mTimeChooserInterface = mTimeChooserInterface;
	}
	
	public void setmResourceId(int mResourceId) {
		this.mResourceId = mResourceId;
	}
}
