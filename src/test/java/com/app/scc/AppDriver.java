package com.app.scc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Drives the app as its user would, under Robolectric against the Web API stand-in: the start
 * (SplashActivity to MainFragmentActivity) and the login through the login screen.
 */
public final class AppDriver {
    public static final String EMAIL = "tech@scc.example";
    public static final String PASSWORD = "tech123";

    private AppDriver() {
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The launcher's path: SplashActivity, its version check and timer, then MainFragmentActivity. */
    public static MainFragmentActivity start() {
        WebApiStandIn.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the splash to finish", 20000, splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The fragment shown in the activity's main container. */
    public static Fragment top(MainFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Starts the app and logs in as the stand-in's technician, through company choice and download. */
    public static MainFragmentActivity startLoggedIn() {
        return login(start(), EMAIL, PASSWORD);
    }

    /** Logs in on the login screen; chooses the default company and waits for today's appointments. */
    public static MainFragmentActivity login(MainFragmentActivity activity, String email, String password) {
        View root = top(activity).getView();
        type(root, R.id.edtEmail, email);
        type(root, R.id.edtPassword, password);
        root.findViewById(R.id.btnLogin).performClick();
        waitUntil("the company choice", 30000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil("today's appointments", 120000,
                () -> top(activity) instanceof com.app.scc.fragment.ManageAppointmentFragment);
        return activity;
    }
}
