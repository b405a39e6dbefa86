/*
 * Robolectric tests that log in through AppDriver and then use the appointments screen by clicking
 * its views. Each check covers what the user sees (row texts, toasts, the fragment on top) and
 * what is stored in the local database and on the server. Helpers read and change the database,
 * unwrap lists that carry a footer, pick items in list dialogs, and fetch the page a WebView would
 * show. Each test starts the app anew. Within a test the steps run in order, each waiting on the
 * main looper until the next screen is on top before acting on it.
 */
package com.app.scc;

import static com.app.scc.AppDriver.top;
import static com.app.scc.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.database.DBAdapter;
import com.app.scc.fragmanagereport.ManageReportDetailsFragment;
import com.app.scc.fragment.ManageAppointmentFragment;
import com.app.scc.fragment.ManageJobDetailFragment;
import com.app.scc.fragment.ManageReceivePaymentFragment;
import com.app.scc.fragment.MapFragment;
import com.app.scc.fragment.PartPullFragment;
import com.app.scc.fragment.PartsNotYetReturnedFragment;
import com.app.scc.fragment.SearchCallFragment;
import com.app.scc.fragment.SearchFilterFragment;
import com.app.scc.service.SyncService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Today's appointments and what their screen leads to: confirm, mail, map, part pull, search. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

    /**
     * Opens the database for this one query and closes it in finally, even when the query throws;
     * stringForQuery answers the first column of the first row.
     */
    static String db(String sql, String... args) {
        DBAdapter a = DBAdapter.getDBAdapter();
        a.openDatabase();
        try {
            return DatabaseUtils.stringForQuery(a.getDatabase(), sql, args);
        } finally {
            a.closeDatabase();
        }
    }

    /** Changes rows as a download could have left them. */
    static void dbExec(String sql, Object... args) {
        DBAdapter a = DBAdapter.getDBAdapter();
        a.openDatabase();
        try {
            // Arguments are bound, so values never need quoting in the SQL.
            a.getDatabase().execSQL(sql, args);
        } finally {
            a.closeDatabase();
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's rows as the user sees them (the adapter behind any footer). */
    static ListAdapter rows(ListView list) {
        // A list with a footer wraps its adapter in HeaderViewListAdapter; unwrapping keeps the
        // footer out of getCount, so position 0 is the first appointment.
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static AlertDialog choose(MainFragmentActivity activity, int item) {
        // Waits for a list dialog to be showing, clicks the item, then waits for it to close, so
        // the caller's next wait sees the screen the choice opened.
        waitUntil("a choice", 5000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item index serves as both position and id; a null view still fires the dialog's item
        // listener.
        choice.getListView().performItemClick(null, item, item);
        AppDriver.waitUntil("the choice made", 5000, () -> !choice.isShowing());
        return choice;
    }

    /**
     * The page a WebView of the app would show for its last post or loaded address; the portal's
     * pages are remote, so the WebView reads no local files.
     */
    static String page(WebView webView) throws Exception {
        assertFalse(webView.getSettings().getAllowFileAccess());
        ShadowPostingWebView web = ShadowPostingWebView.of(webView);
        // A form the WebView posted is sent again to the same address; otherwise the last loaded
        // address is fetched, with fetchPage's shared cookies in both cases.
        return web.postedUrl != null ? AppDriver.fetchPage(web.postedUrl, web.postedForm)
                : AppDriver.fetchPage(shadowOf(webView).getLastLoadedUrl());
    }

    private static boolean serverConfirmed(String appointmentId) throws Exception {
        // Reads the server's copy of company 1's schedule and answers IsConfirm of the one
        // appointment; an id absent from the export fails the test.
        JSONArray rows = AppDriver.standIn("PointOfService/export-technician-schedule-appointment-data",
                "CompanyId", "1").getJSONObject("Data").getJSONArray("JobAppointments");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("JobAppointmentId").equals(appointmentId)) {
                return rows.getJSONObject(i).getInt("IsConfirm") == 1;
            }
        }
        throw new AssertionError("no appointment " + appointmentId);
    }

    @Test
    public void listConfirmRowLinksAndScheduleMail() throws Exception {
        MainFragmentActivity activity = AppDriver.startLoggedIn();
        View screen = top(activity).getView();
        ListView list = screen.findViewById(R.id.listManageApp);
        // The list must hold at least three appointments; the rows are checked by position.
        assertTrue(rows(list).getCount() >= 3);
        // getView with no recycled view builds the row the list would draw, and its click
        // listeners work as on screen.
        View row = rows(list).getView(1, null, list);
        assertEquals("#J-5002", text(row, R.id.txtJobRefNo));
        assertEquals("Robert Chen", text(row, R.id.txtCustomerName));
        assertEquals("10:00 AM - 12:00 PM", text(row, R.id.txtTimeFrame));
        View first = rows(list).getView(0, null, list);
        assertEquals("#J-5001", text(first, R.id.txtJobRefNo));
        // Row 0 must show its sticky-note marker.
        assertEquals(View.VISIBLE, first.findViewById(R.id.txtStickeyNotes).getVisibility());

        // Confirm, upload, un-confirm, upload
        row.findViewById(R.id.checkConfirm).performClick();
        // The toast and the local IsConfirm change come at once; only after syncAll is the row
        // marked is_sync 1 and shown confirmed by the server.
        assertEquals("Appointment confirmed", ShadowToast.getTextOfLatestToast());
        assertEquals("1", db("SELECT IsConfirm FROM JobAppointments WHERE JobAppointmentId = ?", "6002"));
        SyncService.syncAll(activity);
        assertEquals("1", db("SELECT is_sync FROM JobAppointments WHERE JobAppointmentId = ?", "6002"));
        assertTrue(serverConfirmed("6002"));
        // Clicking the same row view again toggles the confirmation off; the second sync must
        // carry the 0 to the server.
        row.findViewById(R.id.checkConfirm).performClick();
        assertEquals("Appointment un-confirmed", ShadowToast.getTextOfLatestToast());
        SyncService.syncAll(activity);
        assertEquals("0", db("SELECT IsConfirm FROM JobAppointments WHERE JobAppointmentId = ?", "6002"));
        assertFalse(serverConfirmed("6002"));

        // the row's Report and Invoice links lead to the report and to the job's payments
        row.findViewById(R.id.txtReport).performClick();
        // The Report link opens the report at once, with no dialog in between.
        waitUntil("the report", 5000, () -> top(activity) instanceof ManageReportDetailsFragment);
        activity.onBackPressed();
        waitUntil("the list", 5000, () -> top(activity) instanceof ManageAppointmentFragment);
        row.findViewById(R.id.txtInvoice).performClick();
        // The Invoice link first shows a choice; item 1 is Receive Payment, and the closed dialog
        // is returned so its adapter can still be read.
        assertEquals("Receive Payment", choose(activity, 1).getListView().getAdapter().getItem(1));
        waitUntil("the job's payments", 5000, () -> top(activity) instanceof ManageReceivePaymentFragment);
        activity.onBackPressed();
        waitUntil("the list", 5000, () -> top(activity) instanceof ManageAppointmentFragment);

        // The schedule mail, three kinds; a wrong address is refused first
        String[] kinds = {"", " with history", " with parts"};
        // Kinds 0, 1 and 2 click the list items in order and match the subject endings plain, with
        // history and with parts.
        for (int kind = 0; kind < 3; kind++) {
            top(activity).getView().findViewById(R.id.linearMail).performClick();
            choose(activity, kind);
            // The mail form is a DialogFragment under the tag "dialog", looked up anew each round.
            waitUntil("the mail dialog", 5000, () -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
            DialogFragment mail = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
            if (kind == 0) {
                // Only in the first round: an address without @ is refused with a toast, and the
                // same form is then filled again.
                AppDriver.type(mail.getView(), R.id.edtEmail, "office.example");
                mail.getView().findViewById(R.id.btnSave).performClick();
                assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());
            }
            // A different address each round lets the outbox entries be told apart later.
            AppDriver.type(mail.getView(), R.id.edtEmail, "boss" + kind + "@sunrise.example");
            mail.getView().findViewById(R.id.btnSave).performClick();
            // The dialog closes on success, and a toast confirms the mail was sent.
            waitUntil("the mail sent", 20000, () -> mail.getDialog() == null || !mail.getDialog().isShowing());
            assertEquals("E-mail sent successfully", ShadowToast.getTextOfLatestToast());
        }
        // The server's outbox after the three sends; the inner loop keeps the last entry for each
        // address.
        JSONArray outbox = AppDriver.standIn("PointOfService/export-outbox-data").getJSONArray("Data");
        for (int kind = 0; kind < 3; kind++) {
            JSONObject sent = null;
            for (int i = 0; i < outbox.length(); i++) {
                if (outbox.getJSONObject(i).getString("To").equals("boss" + kind + "@sunrise.example")) {
                    sent = outbox.getJSONObject(i);
                }
            }
            // Every body names the first job, only the history mail carries the note text, and
            // only the parts mail carries the part number.
            assertTrue(sent.getString("Subject").endsWith(kinds[kind]));
            assertTrue(sent.getString("Body").contains("J-5001"));
            assertEquals(kind == 1, sent.getString("Body").contains("Dog in backyard"));
            assertEquals(kind == 2, sent.getString("Body").contains("part WPW10190965"));
        }
    }

    @Test
    public void mapAndPartPull() throws Exception {
        MainFragmentActivity activity = AppDriver.startLoggedIn();
        ListView list = top(activity).getView().findViewById(R.id.listManageApp);
        // The footer map logs in to the portal (its session serves the later portal pages)
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // the footer is not a selectable row, so the row click (which opens a job) never gets its position
        assertFalse(list.getAdapter().isEnabled(list.getAdapter().getCount() - 1));
        // The footer's WebView posts the portal login; page sends that post again, and the answer
        // must list both jobs among today's stops.
        String footerMap = page(footer.findViewById(R.id.webview));
        assertTrue(footerMap.contains("Stops today") && footerMap.contains("J-5001") && footerMap.contains("J-5002"));
        // The footer button opens the map as a full screen fragment.
        footer.findViewById(R.id.btnShowHideMap).performClick();
        waitUntil("the map", 5000, () -> top(activity) instanceof MapFragment);
        MapFragment map = (MapFragment) top(activity);
        WebView mapView = map.getView().findViewById(R.id.webview);
        assertTrue(page(mapView).contains("<title>Map</title>"));
        // the login values are posted, not put in the address, and encoded (a "+" in the e-mail would read as a space)
        String login = ShadowPostingWebView.of(mapView).postedUrl;
        // The login goes to the portal's login address as a post, and the e-mail in the form is
        // URI-encoded.
        assertEquals(BuildConfig.LINK_URL + "mobile/default/Login1", login);
        assertTrue(new String(ShadowPostingWebView.of(mapView).postedForm, "UTF-8").startsWith(
                "emailaddress=" + Uri.encode(AppDriver.EMAIL) + "&password="));
        assertEquals(BuildConfig.LINK_URL + "mobile/default/Login1", ShadowPostingWebView.of(footer.findViewById(R.id.webview)).postedUrl);
        // Robolectric loads no pages, so onPageFinished is called by hand; the full-screen button
        // must be visible after it.
        shadowOf(mapView).getWebViewClient().onPageFinished(mapView, login);
        View fullScreen = map.getView().findViewById(R.id.imgFullScreen);
        assertEquals(View.VISIBLE, fullScreen.getVisibility());
        // Full screen hides the header and sets the window's FLAG_FULLSCREEN.
        fullScreen.performClick();
        View header = activity.findViewById(R.id.relativeHeader);
        assertEquals(View.GONE, header.getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The first Back only leaves full screen, restores the header and keeps the map; the
        // second returns to the list.
        activity.onBackPressed();
        assertFalse(map.isFullScreen);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertTrue(top(activity) instanceof MapFragment);
        activity.onBackPressed();
        waitUntil("the list", 5000, () -> top(activity) instanceof ManageAppointmentFragment);

        // Part pull, a part checked off, parts not yet returned
        top(activity).getView().findViewById(R.id.linearPartPull).performClick();
        waitUntil("part pull", 5000, () -> top(activity) instanceof PartPullFragment);
        View pull = top(activity).getView();
        ListView jobs = pull.findViewById(R.id.listJobPartPull);
        // Part pull groups parts by job; row 0 is the first job with its part count.
        View job = rows(jobs).getView(0, null, jobs);
        assertEquals("Job# J-5001 - Jane Miller", text(job, R.id.txtJobTitle));
        assertTrue(text(job, R.id.txtJobPartCount).endsWith(" Parts"));
        ListView parts = job.findViewById(R.id.listJobPart);
        View part = null;
        // The part is found by number, not by position; if none matches, part stays null and the
        // next assertion fails.
        for (int i = 0; i < parts.getAdapter().getCount(); i++) {
            View p = parts.getAdapter().getView(i, null, parts);
            if (text(p, R.id.txtPartNo).equals("WPW10190965")) {
                part = p;
            }
        }
        assertEquals("Ice maker assembly", text(part, R.id.txtDescription));
        // A checked part is stored locally in PartListCheck under its queue id 9201.
        part.findViewById(R.id.checkConfirm).performClick();
        assertEquals("Part checked", ShadowToast.getTextOfLatestToast());
        assertEquals("1", db("SELECT IsChecked FROM PartListCheck WHERE PartIdPartOrderQueueId = ?", "9201"));
        pull.findViewById(R.id.txtPartsNotYetReturned).performClick();
        waitUntil("parts not yet returned", 5000, () -> top(activity) instanceof PartsNotYetReturnedFragment);
        // The parts-not-yet-returned page comes from the portal through the same session.
        String notReturned = page(top(activity).getView().findViewById(R.id.webview));
        assertTrue(notReturned.contains("<h1>Parts not yet returned</h1>"));
    }

    @Test
    public void searchCallAndFilter() throws Exception {
        MainFragmentActivity activity = AppDriver.startLoggedIn();
        // Search is opened directly on the activity.
        activity.switchToSearchCall();
        waitUntil("search call", 5000, () -> top(activity) instanceof SearchCallFragment);
        ListView list = top(activity).getView().findViewById(R.id.listSearchCall);
        assertTrue(list.getAdapter().getCount() >= 3);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("#J-5003", text(row, R.id.txtJobRefNo));
        assertEquals("Linda Garcia", text(row, R.id.txtCustomerName));
        // Id 0 is passed; the list's item listener opens the details of the job at position 2.
        list.performItemClick(row, 2, 0);
        waitUntil("job details", 5000, () -> top(activity) instanceof ManageJobDetailFragment);
        View details = top(activity).getView();
        assertEquals("J-5003", text(details, R.id.txtJobRefNo));
        // Opened from search, the details hide the Report tab.
        assertEquals(View.GONE, details.findViewById(R.id.relTabReport).getVisibility());
        activity.onBackPressed();
        waitUntil("search call", 5000, () -> top(activity) instanceof SearchCallFragment);

        // The filter icon opens a portal page in a WebView.
        top(activity).getView().findViewById(R.id.imgFilter).performClick();
        waitUntil("the filter", 5000, () -> top(activity) instanceof SearchFilterFragment);
        WebView filter = top(activity).getView().findViewById(R.id.webview);
        assertTrue(page(filter).contains("<h1>Search</h1>"));
        // the page's form, sent as the WebView would (GET on the page, with the portal session)
        String dryer = AppDriver.fetchPage(BuildConfig.LINK_URL + "mobile/search/index?q=dryer&status=");
        assertTrue(dryer.contains("J-5002") && !dryer.contains("J-5001"));
    }
}
