/*
 * Checks a list of runtime permissions, asks only for those not yet granted, and reports to
 * OnRequestPermission under the given request code. Results under any other code are ignored, so
 * several instances with distinct codes can share one screen.
 */
package com.app.scc.ui.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions. A callback that is a Fragment asks through the Fragment, so that
 * its onRequestPermissionsResult (forwarded here) gets the answer. Already granted: granted at once.
 */
public class RequestPermission {

    private final Activity activity;
    private final OnRequestPermission callback;
    private final List<String> permissions;
    private final int requestCode;

    public RequestPermission(Activity activity, OnRequestPermission callback, List<String> permissions, int requestCode) {
        this.activity = activity;
        this.callback = callback;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public void requestPermission() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty()) {
            callback.onPermissionGrantedClick(requestCode);
            return;
        }
        // Only the missing permissions are asked for: if CAMERA is granted and STORAGE is not,
        // only STORAGE is requested.
        String[] asked = missing.toArray(new String[missing.size()]);
        if (callback instanceof Fragment)
            ((Fragment) callback).requestPermissions(asked, requestCode);
        else
            ActivityCompat.requestPermissions(activity, asked, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode)
            return;
        // An empty grantResults, which the system gives when the request is interrupted, counts as
        // denied; a single denial among several permissions also makes the whole request denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                granted = false;
        }
        if (granted)
            callback.onPermissionGrantedClick(requestCode);
        else
            callback.onPermissionDeniedClick(requestCode);
    }
}
