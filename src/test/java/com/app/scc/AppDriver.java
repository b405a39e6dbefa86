package com.app.scc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.app.scc.database.DBAdapter;
import com.app.scc.prefs.PreferenceData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as its user would, under Robolectric against the Web API stand-in: the start
 * (SplashActivity to MainFragmentActivity) and the login through the login screen.
 */
public final class AppDriver {
    public static final String EMAIL = "tech@scc.example";
    public static final String PASSWORD = "tech123";

    /** The controller of the activity start() made, e.g. to re-create it as a rotation does. */
    public static ActivityController<MainFragmentActivity> controller;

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
        // Robolectric gives each test a new application and data folder, but keeps the classes'
        // static state: the database helper must follow the new application.
        DBAdapter.sqliteDatabaseHelper = null;
        DBAdapter.getInstance(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the splash to finish", 20000, splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainFragmentActivity.class, next).setup();
        MainFragmentActivity main = controller.get();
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

    /**
     * Calls the stand-in's Web API as the app does (a JSON body, the login token in the "Token"
     * header) and answers its reply, e.g. an export that shows what an upload left there.
     */
    public static JSONObject standIn(String path, String... keyValues) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put(keyValues[i], keyValues[i + 1]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(BuildConfig.BASE_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Token", PreferenceData.getToken());
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(read(c.getInputStream()));
    }

    /**
     * Fetches a portal address (as a WebView would: following the login redirect with its cookie);
     * with a form, posts it there first (as WebView.postUrl does).
     */
    public static String fetchPage(String url, byte[]... form) throws Exception {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form.length > 0) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form[0]);
            }
        }
        return read(c.getInputStream());
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
