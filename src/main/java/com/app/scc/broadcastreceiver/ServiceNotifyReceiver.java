package com.app.scc.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.scc.service.SyncService;

/* Hands SyncService's "com.app.scc.NOTIFY_SERVICE" broadcasts to the service that registered it. */
public class ServiceNotifyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context instanceof SyncService) {
			((SyncService) context).onBroadcastReceived(intent);
		}
	}
}
