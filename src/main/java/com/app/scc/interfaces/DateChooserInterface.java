/*
 * Receives a picked date plus an int id; the second overload also carries a fromDatePicker flag.
 */
package com.app.scc.interfaces;

import android.widget.DatePicker;

public interface DateChooserInterface {
	void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int id);

	void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int id, boolean fromDatePicker);
}
