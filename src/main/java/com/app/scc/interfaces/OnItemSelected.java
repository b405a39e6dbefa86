/*
 * Hands a selected item, typed only as Object, to the listener.
 */
package com.app.scc.interfaces;

public interface OnItemSelected {
	void onItemSelected(Object item);
}
