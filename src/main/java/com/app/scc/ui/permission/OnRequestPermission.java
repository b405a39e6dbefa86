/*
 * The callback that RequestPermission uses to say whether all permissions asked under a request
 * code were granted.
 */
package com.app.scc.ui.permission;

public interface OnRequestPermission {
    void onPermissionGrantedClick(int requestCode);

    void onPermissionDeniedClick(int requestCode);
}
