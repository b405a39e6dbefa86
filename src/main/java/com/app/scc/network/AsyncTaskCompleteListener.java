/*
 * Callback pair over ClsNetworkResponse: doBackGround returns a response and onTaskComplete
 * receives one.
 */
package com.app.scc.network;

public interface AsyncTaskCompleteListener {
    ClsNetworkResponse doBackGround(ClsNetworkResponse response);

    void onTaskComplete(ClsNetworkResponse response);
}
