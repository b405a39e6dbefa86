/*
 * A general callback that hands an untyped message object to its receiver.
 */
package com.app.scc.interfaces;

public interface CallBack {
	void onCall(Object msg);
}
