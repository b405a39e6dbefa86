/*
 * Receives a picked hour and minute plus an int resourceId.
 */
package com.app.scc.interfaces;

import android.widget.TimePicker;

public interface TimeChooserInterface {
	void onTimeSet(TimePicker view, int hourOfDay, int minute, int resourceId);
}
