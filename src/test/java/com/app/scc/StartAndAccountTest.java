/*
 * Drives the app end to end under Robolectric through the first start, the login screen and the
 * account jobs. After each step it checks the top fragment, toasts, preferences and table counts.
 * Each test begins from start() or startLoggedIn() in AppDriver, acts on the view of the fragment
 * returned by top, and polls with waitUntil wherever a result only appears after a reply from the
 * local Web API server. The small static helpers here (count, alert, message, tap, press) are also
 * used by SyncTest through its static import.
 */
package com.app.scc;

import static com.app.scc.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.database.DBAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.fragment.*;
import com.app.scc.prefs.PreferenceData;
import com.github.clans.fab.FloatingActionButton;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The start, the login screen and the account jobs, run from SplashActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {
    /**
     * Email of the server's second user, whose login reply asks for a password change; only
     * changeThenForgotPassword uses it.
     */
    private static final String SAM = "sam@scc.example";

    /**
     * Counts every row of a table through the app's own query helper, since the where clause "1 =
     * 1" matches all rows. The reply comes back as a string, so parseInt throws if it is empty or
     * not a number.
     */
    static int count(String table) {
        return Integer.parseInt(QueryDatabase.getInstance().getColumnFromTable("COUNT(*)", table, "1 = 1"));
    }

    /**
     * Formats the current time plus offset milliseconds as dd-MMM-yyyy, the form the part-list
     * date preference is compared with. For example, day(-86400000) gives yesterday's date. The
     * month name follows the default locale.
     */
    private static String day(long offset) {
        return new SimpleDateFormat("dd-MMM-yyyy").format(new Date(System.currentTimeMillis() + offset));
    }

    /**
     * Gives the latest dialog only while it is an AlertDialog and still showing, and null
     * otherwise, so callers can poll with alert() != null without catching a prompt that was
     * already dismissed.
     */
    static AlertDialog alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /**
     * Reads the alert's body from the framework message view. An alert without a message, such as
     * a list-only choice, has no such text.
     */
    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a view of the current screen (or the activity's own, id of the header) and lets the app run. */
    static void tap(MainFragmentActivity a, int id) {
        // Looks in the top fragment's view first, so a screen's own button wins over an activity
        // view with the same id. It falls back to the activity only on a miss.
        View v = top(a).getView().findViewById(id);
        (v != null ? v : a.findViewById(id)).performClick();
        // The condition is always true, so this call ends as soon as waitUntil first checks it.
        waitUntil("the tap", 1000, () -> true);
    }

    /** Presses a button of the alert on top and lets the app run. */
    static void press(int button) {
        // An alert must be showing: alert() returns null otherwise, and the call throws
        // NullPointerException.
        alert().getButton(button).performClick();
        waitUntil("the button", 1000, () -> true);
    }

    /**
     * Waits up to 20 seconds for the newest toast to equal the text exactly. Only the latest toast
     * is compared, so a later toast hides an earlier match.
     */
    private static void waitToast(String text) {
        waitUntil("toast " + text, 20000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the drawer with the header's left icon, then clicks the entry found in the navigation
     * fragment's view, not in the current screen.
     */
    private static void openDrawerAndTap(MainFragmentActivity a, int id) {
        a.findViewById(R.id.imgLeft).performClick();
        waitUntil("the drawer", 1000, () -> true);
        a.getSupportFragmentManager().findFragmentById(R.id.fragNavigation).getView().findViewById(id).performClick();
        waitUntil("the drawer's choice", 2000, () -> true);
    }

    /** Splash, login screen, its checks, login, company, download, today's list. */
    @Test
    public void startLoginDownloadAndTodaysAppointments() {
        // A start without a login lands on the login screen with the header hidden, and stamps
        // today's date as the part-list date.
        MainFragmentActivity a = start();
        assertTrue(top(a) instanceof LoginFragment);
        assertEquals(View.GONE, a.findViewById(R.id.relativeHeader).getVisibility());
        assertEquals(day(0), PreferenceData.getPartListDate());

        // Empty fields are refused in order: a missing email first, then a missing password once
        // an email is typed. Both toasts are checked right after the tap.
        tap(a, R.id.btnLogin);
        assertEquals("Please enter email address", ShadowToast.getTextOfLatestToast());
        type(top(a).getView(), R.id.edtEmail, EMAIL);
        tap(a, R.id.btnLogin);
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        // A wrong password needs the server's answer, so the toast is awaited. The app must stay
        // on the login screen with the logged-in flag false.
        type(top(a).getView(), R.id.edtPassword, "wrong1");
        tap(a, R.id.btnLogin);
        waitToast("Invalid e-mail or password");
        assertTrue(top(a) instanceof LoginFragment);
        assertFalse(PreferenceData.getBoolean("pref_is_logged_in"));

        // After a real login, the user and company ids come from the server's reply. Every listed
        // table must hold more than one row, which shows the full download ran.
        login(a, EMAIL, PASSWORD);
        assertTrue(PreferenceData.getBoolean("pref_is_logged_in"));
        assertEquals("101", PreferenceData.getUserId());
        assertEquals("1", PreferenceData.getCompanyId());
        for (String t : new String[]{"JobAppointments", "Jobs", "Customers", "PartOrdersQueue", "Parts", "JobInvoices",
                "CustomerEquipments", "Brands", "CallPadHistoryLogs", "Users", "Companies"}) {
            assertTrue(t, count(t) > 1);
        }
        // getCount includes footer views, so they are subtracted before comparing with the
        // appointment rows. Every downloaded appointment must be listed.
        ListView list = top(a).getView().findViewById(R.id.listManageApp);
        assertEquals(count("JobAppointments"), list.getCount() - list.getFooterViewsCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.relativeHeader).getVisibility());

        // Logged in: the next start goes straight to today's appointments
        assertTrue(top(start()) instanceof ManageAppointmentFragment);
    }

    /** An installed version older than the server's is offered the store; back from it, the app goes on. */
    @Test
    public void olderVersionIsOfferedTheUpgrade() {
        // This test builds SplashActivity directly instead of going through start(), so it starts
        // the server and prepares the database helper itself.
        WebApiStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        DBAdapter.sqliteDatabaseHelper = null;
        DBAdapter.getInstance(app);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Both the int and the long version code are set to 38, so the installed app is older than
        // the 39 the server reports. That 39 is checked through the stored preference after the
        // prompt.
        info.versionCode = 38;
        info.setLongVersionCode(38);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil("the upgrade prompt", 20000, () -> alert() != null);
        assertEquals(app.getString(R.string.version_upgrade_message), message(alert()));
        assertEquals(39, PreferenceData.getAppVersionCode());
        // Positive opens the store: the next started activity is an ACTION_VIEW intent whose data
        // contains the package name.
        press(Dialog.BUTTON_POSITIVE);
        Intent store = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("com.app.scc"));

        // A pause and resume is what returning from the store looks like. The splash then goes on,
        // finishes and starts MainFragmentActivity.
        splash.pause().resume();
        waitUntil("the splash to finish", 5000, splash.get()::isFinishing);
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Parts checked off yesterday are unchecked at today's start; today's checks stay. */
    @Test
    public void startUnchecksPartsCheckedYesterday() {
        // Yesterday is stored as the part-list date and part 7001 is checked off, so the next
        // start sees a stale date and must empty PartListCheck.
        DBAdapter.sqliteDatabaseHelper = null;
        DBAdapter.getInstance(RuntimeEnvironment.getApplication());
        PreferenceData.setPartListDate(day(-24 * 3600 * 1000L));
        QueryDatabase.getInstance().updateConfirmPartListCheckBox("7001", true, "IsChecked");

        start();
        assertEquals(0, count("PartListCheck"));
        assertEquals(day(0), PreferenceData.getPartListDate());

        // The stored date is now today, so a second start keeps the row for part 7002 and the
        // count stays at one.
        QueryDatabase.getInstance().updateConfirmPartListCheckBox("7002", true, "IsChecked");
        start();
        assertEquals(1, count("PartListCheck"));
    }

    /** Log out from the drawer, remember me, offline login with the stored md5 password. */
    @Test
    public void logOutRememberMeAndOfflineLogin() {
        // Remember-me is ticked before logging in, so after logout the login fields come back
        // filled with the saved email and password.
        MainFragmentActivity a = start();
        tap(a, R.id.chkRemember);
        login(a, EMAIL, PASSWORD);
        int jobs = count("Jobs");

        // Logout clears the logged-in flag but leaves the Jobs count unchanged, so the downloaded
        // data is still there for an offline login.
        openDrawerAndTap(a, R.id.linearLogout);
        assertTrue(top(a) instanceof LoginFragment);
        assertFalse(PreferenceData.getBoolean("pref_is_logged_in"));
        assertEquals(jobs, count("Jobs"));
        View login = top(a).getView();
        assertEquals(EMAIL, ((EditText) login.findViewById(R.id.edtEmail)).getText().toString());
        assertEquals(PASSWORD, ((EditText) login.findViewById(R.id.edtPassword)).getText().toString());

        // With no active network the login is checked locally. A wrong password gives "User does
        // not exist" at once. The right one logs in without a download, as the unchanged Jobs
        // count shows.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, R.id.edtPassword, "wrong1");
        tap(a, R.id.btnLogin);
        assertEquals("User does not exist", ShadowToast.getTextOfLatestToast());
        assertTrue(top(a) instanceof LoginFragment);

        type(login, R.id.edtPassword, PASSWORD);
        tap(a, R.id.btnLogin);
        assertEquals("Successfully logged in", ShadowToast.getTextOfLatestToast());
        waitUntil("today's appointments", 5000, () -> top(a) instanceof ManageAppointmentFragment);
        assertTrue(PreferenceData.getBoolean("pref_is_logged_in"));
        assertEquals(jobs, count("Jobs"));
    }

    /** The login screen's settings menu: log on and off, the re-sync message, clear all app data. */
    @Test
    public void loginSettingsMenu() {
        MainFragmentActivity a = startLoggedIn();
        openDrawerAndTap(a, R.id.btnLogout);
        assertTrue(top(a) instanceof LoginFragment);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FloatingActionButton log = top(a).getView().findViewById(R.id.btnLogEnable);

        // Two taps toggle pref_is_log_enable on and off and flip the floating button's label
        // between disable and enable.
        tap(a, R.id.btnLogEnable);
        assertEquals(a.getString(R.string.log_enabled_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceData.getBoolean("pref_is_log_enable"));
        assertEquals(a.getString(R.string.disable_log), log.getLabelText());
        tap(a, R.id.btnLogEnable);
        assertEquals(a.getString(R.string.log_disabled_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.enable_log), log.getLabelText());

        tap(a, R.id.btnReSync);
        assertEquals("Please log in again to perform new full resync", ShadowToast.getTextOfLatestToast());

        // Clearing all data empties the user, job and appointment tables and blanks the stored
        // user id. The activity then finishes and MainFragmentActivity is started again.
        tap(a, R.id.btnClearData);
        assertEquals(a.getString(R.string.msg_success_clear_all_app_data_and_cache), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("Users") + count("Jobs") + count("JobAppointments"));
        assertEquals("", PreferenceData.getUserId());
        assertTrue(a.isFinishing());
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Change password (a login whose reply asks for it), then forgot password, on the stand-in's second user. */
    @Test
    public void changeThenForgotPassword() throws Exception {
        // SAM's login reply asks for a password change, so the app moves to ChangePasswordFragment
        // instead of the appointments.
        MainFragmentActivity a = start();
        View login = top(a).getView();
        type(login, R.id.edtEmail, SAM);
        type(login, R.id.edtPassword, "sam123");
        tap(a, R.id.btnLogin);
        waitUntil("the change-password screen", 20000, () -> top(a) instanceof ChangePasswordFragment);
        assertEquals("Please change your temporary password", ShadowToast.getTextOfLatestToast());

        View change = top(a).getView();
        type(change, R.id.edtEmail, SAM);
        type(change, R.id.edtNewPswd, "sam456");
        // A confirmation that differs from the new password is refused, with the toast present
        // right after the tap.
        type(change, R.id.edtConfirmPswd, "sam457");
        tap(a, R.id.btnSubmit);
        assertEquals("Password do not match!", ShadowToast.getTextOfLatestToast());
        type(change, R.id.edtConfirmPswd, "sam456");
        tap(a, R.id.btnSubmit);
        waitToast("Password changed successfully");
        waitUntil("the login screen", 5000, () -> top(a) instanceof LoginFragment);
        // The server is asked directly whether the new password logs in. This shows the change
        // reached the server, not only that the app showed a toast.
        assertEquals("Login successful", standIn("Account/Login", "Email", SAM, "Password", "sam456").getString("Message"));

        tap(a, R.id.txtForgotPswd);
        assertTrue(top(a) instanceof ForgotFragment);
        // An empty email is refused, an unknown one gets the server's no-account toast, and a
        // known one gets a temporary password and returns to the login screen.
        tap(a, R.id.btnSend);
        assertEquals("Please enter email address", ShadowToast.getTextOfLatestToast());
        type(top(a).getView(), R.id.edtEmail, "nobody@scc.example");
        tap(a, R.id.btnSend);
        waitToast("No account found for this e-mail address");
        type(top(a).getView(), R.id.edtEmail, SAM);
        tap(a, R.id.btnSend);
        waitToast("A temporary password has been sent to " + SAM);
        waitUntil("the login screen", 5000, () -> top(a) instanceof LoginFragment);
        // The forgot request replaces the password, so sam456 now fails. The temporary password is
        // read from the body of the last mail in the server's outbox.
        assertFalse(standIn("Account/Login", "Email", SAM, "Password", "sam456").getBoolean("Status"));
        JSONArray mails = standIn("PointOfService/export-outbox-data").getJSONArray("Data");
        String mail = mails.getJSONObject(mails.length() - 1).getString("Body");
        // The regex keeps the text after "password is " up to a period and a space. For a body
        // "... password is Ab12cd. Please ..." temp becomes Ab12cd.
        String temp = mail.replaceAll(".*password is (\\S+)\\. .*", "$1");
        assertEquals("Please change your temporary password",
                standIn("Account/Login", "Email", SAM, "Password", temp).getString("Message"));

        // Re-created (e.g. rotated) while the change runs: the change completes, the new screen stays
        type(top(a).getView(), R.id.edtEmail, SAM);
        type(top(a).getView(), R.id.edtPassword, temp);
        tap(a, R.id.btnLogin);
        waitUntil("the change-password screen", 20000, () -> top(a) instanceof ChangePasswordFragment);
        change = top(a).getView();
        type(change, R.id.edtEmail, SAM);
        type(change, R.id.edtNewPswd, "sam789");
        type(change, R.id.edtConfirmPswd, "sam789");
        // The button is clicked directly, not through tap, so no wait runs and the activity is
        // re-created while the request is still open.
        change.findViewById(R.id.btnSubmit).performClick(); // re-created before the reply is handled
        // The progress dialog is captured before recreate, so its closing marks the moment the
        // reply was handled.
        Dialog progress = ShadowDialog.getLatestDialog();
        MainFragmentActivity b = controller.recreate().get();
        waitUntil("the reply", 20000, () -> !progress.isShowing());
        // The re-created activity b, not a, must show the login screen, and the server must now
        // accept sam789.
        assertTrue(top(b) instanceof LoginFragment);
        assertTrue(standIn("Account/Login", "Email", SAM, "Password", "sam789").getBoolean("Status"));
    }
}
