/*
 * Checks the sync paths against the local Web API server: the company switch and the manual sync
 * from the header, SyncService's own pass, the check run when the activity resumes, and the
 * navigation drawer. Pending work is created by inserting sticky notes with pendingNote. The
 * outcome is read back both from the server (standInHasNote) and from local tables (localNoteId,
 * appointmentIds, checkForSync). A download counts as done once pref_time reaches a millisecond
 * recorded before it started. Tests that change server data restore it in finally blocks, because
 * WebApiStandIn starts one server and one data file for the whole run.
 */
package com.app.scc;

import static com.app.scc.AppDriver.*;
import static com.app.scc.StartAndAccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.app.scc.cache.FileCache;
import com.app.scc.database.QueryDatabase;
import com.app.scc.fragment.*;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.service.SyncService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Company switch, manual and background sync, the periodic check and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Taken once when the class loads; every helper below goes through this same instance.
     */
    private static final QueryDatabase QD = QueryDatabase.getInstance();

    /** A sticky note on job 5002, saved as StickyNoteDialogFragment saves it (pending upload). */
    private static void pendingNote(String id, String note) {
        // Ids 990001 to 990005 are each used once across the tests, so every note row is distinct.
        // After the insert, checkForSync must report pending work.
        ContentValues cv = new ContentValues();
        cv.put("CallPadHistoryLogId", id);
        cv.put("JobId", "5002");
        // CallPadId is looked up from the Jobs table, so the note belongs to job 5002's call pad.
        cv.put("CallPadId", QD.getCallPadIdUsingJobIdFromJobs("5002"));
        cv.put("Note", note);
        cv.put("IsStickyNote", true);
        cv.put("CreatedBy", PreferenceData.getUserId());
        QD.insertToCallPadHistoryLogsTable(cv);
        assertTrue(QD.checkForSync());
    }

    private static boolean standInHasNote(String note) throws Exception {
        // Asks the server for job 5002's call-pad log for user 101 in company 1.
        JSONArray rows = standIn("PointOfService/export-callpad-history-log-data", "UserId", "101", "CompanyId", "1",
                "Ids", "5002").getJSONArray("Data");
        // Scans every row for an exact Note match. optString gives an empty string for a row
        // without Note, so such rows never match a non-empty note.
        for (int i = 0; i < rows.length(); i++) {
            if (note.equals(rows.getJSONObject(i).optString("Note"))) {
                return true;
            }
        }
        return false;
    }

    private static String localNoteId(String note) {
        // Only rows marked synced (is_sync = 1) are read. The tests expect an id different from
        // the one given in pendingNote, which shows the uploaded note was re-keyed.
        return AppointmentsTest.db("SELECT CallPadHistoryLogId FROM CallPadHistoryLogs WHERE Note = ? AND is_sync = 1", note);
    }

    private static String appointmentIds() {
        // Joins the appointment ids from a subquery ordered by id, for example "6001,6002,6003",
        // so contains can check several ids and their order at once.
        return QD.getColumnFromTable("GROUP_CONCAT(JobAppointmentId)", "(SELECT JobAppointmentId FROM JobAppointments ORDER BY 1)", "1 = 1");
    }

    private static int listed(MainFragmentActivity a) {
        // Rows shown in the appointment list, with footer views excluded.
        ListView list = top(a).getView().findViewById(R.id.listManageApp);
        return list.getCount() - list.getFooterViewsCount();
    }

    /** Presses OK on the alert on top and waits for the download it starts ("1" stamps pref_time). */
    private static void okAndWaitForDownload() {
        // t is one millisecond after now, and the wait lets the clock pass it. A pref_time stamped
        // by the coming download is then at least t, while one left by an earlier download is
        // below it.
        long t = System.currentTimeMillis() + 1;
        waitUntil("a new millisecond", 1000, () -> System.currentTimeMillis() > t);
        press(Dialog.BUTTON_POSITIVE);
        waitUntil("the download", 60000, () -> PreferenceData.getLong("pref_time") >= t);
    }

    /** The header's company button uploads the pending change, then downloads the other company. */
    @Test
    public void switchCompany() throws Exception {
        // The right header icon opens a company list with two entries. Item 1 picks the second
        // company, and OK uploads pending changes before downloading that company.
        MainFragmentActivity a = startLoggedIn();
        pendingNote("990001", "Note before the company switch");
        try {
            a.findViewById(R.id.imgRight).performClick();
            waitUntil("the company choice", 1000, () -> alert() != null);
            ListView choice = alert().getListView();
            assertEquals(2, choice.getCount());
            choice.performItemClick(null, 1, 1);
            long t = System.currentTimeMillis();
            press(Dialog.BUTTON_POSITIVE);
            // Done once the old-company preference reads "2" and pref_time was stamped after the
            // press.
            waitUntil("company 2's download", 60000, () -> "2".equals(PreferenceData.getString("pref_company_id_old"))
                    && PreferenceData.getLong("pref_time") >= t);
            assertTrue(ShadowToast.showedToast("Company selected Successfully"));
            // The note reached the server and nothing is left to upload, so the upload ran before
            // the switch.
            assertTrue(standInHasNote("Note before the company switch"));
            assertFalse(QD.checkForSync());
            assertEquals("Bayside Repair Co.", PreferenceData.getCompanyName());
            // Appointment 6004 belongs to company 2 and 6001 to company 1, so the local data was
            // replaced, not merged.
            assertTrue(appointmentIds().contains("6004"));
            assertFalse(appointmentIds().contains("6001"));
            assertTrue(top(a) instanceof ManageAppointmentFragment);
            assertEquals(count("JobAppointments"), listed(a));
            // the chosen company's colour is kept: the next start's header has it
            assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) start().findViewById(R.id.relativeHeader).getBackground()).getColor());
        } finally {
            // Sets user 9101's default company back to 1 on the server, even when an assertion
            // above failed, so later tests start in company 1.
            standIn("Account/change-default-company", "UserId", "9101", "CompanyId", "1");
        }
    }

    /**
     * A note saved after the switch's upload, before the switch goes on, brings the sync-problem
     * prompt; Retry uploads it and downloads the chosen company.
     */
    @Test
    public void switchCompanyRetriesAfterSyncProblem() throws Exception {
        MainFragmentActivity a = startLoggedIn();
        pendingNote("990004", "Note before the company switch");
        try {
            a.findViewById(R.id.imgRight).performClick();
            waitUntil("the company choice", 1000, () -> alert() != null);
            alert().getListView().performItemClick(null, 1, 1);
            long t = System.currentTimeMillis();
            alert().getButton(Dialog.BUTTON_POSITIVE).performClick();
            // Main-thread tasks run one at a time, with a sleep when the looper is idle, and the
            // loop stops at the success toast. The next note is thus saved after the upload but
            // before the switch continues.
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            while (!ShadowToast.showedToast("Company selected Successfully")) { // one main-thread task at a time
                // Fails if the toast has not shown within 60 seconds of the press.
                assertTrue("the upload before the switch", System.currentTimeMillis() < t + 60000);
                if (main.isIdle()) {
                    Thread.sleep(10);
                } else {
                    main.runOneTask();
                }
            }
            pendingNote("990005", "Note saved during the company switch");
            waitUntil("the sync-problem prompt", 1000, () -> alert() != null);
            assertEquals(a.getString(R.string.sync_problem), message(alert()));
            // On this prompt Retry is the negative button. It uploads the new note and then
            // downloads company 2.
            press(Dialog.BUTTON_NEGATIVE);
            waitUntil("company 2's download", 60000, () -> PreferenceData.getLong("pref_time") >= t
                    && appointmentIds().contains("6004"));
            assertTrue(standInHasNote("Note saved during the company switch"));
            assertEquals("Bayside Repair Co.", PreferenceData.getCompanyName());
        } finally {
            standIn("Account/change-default-company", "UserId", "9101", "CompanyId", "1");
        }
    }

    /** Manual sync (upload, then the full download); an expired token ends the chain and asks for a new login. */
    @Test
    public void manualSyncAndExpiredToken() throws Exception {
        MainFragmentActivity a = startLoggedIn();
        pendingNote("990002", "Note before the manual sync");
        // The sync icon asks first; OK uploads the note and then runs the full download.
        a.findViewById(R.id.imgSync).performClick();
        waitUntil("the sync question", 1000, () -> alert() != null);
        assertEquals(a.getString(R.string.sync_msg1), message(alert()));
        okAndWaitForDownload();
        assertTrue(standInHasNote("Note before the manual sync"));
        // The synced note must exist locally under an id other than 990002, the temporary one.
        String id = localNoteId("Note before the manual sync");
        assertNotEquals("", id);
        assertNotEquals("990002", id);
        assertFalse(QD.checkForSync());
        assertTrue(top(a) instanceof ManageAppointmentFragment);
        assertTrue(appointmentIds().contains("6001,6002,6003"));
        assertEquals(count("JobAppointments"), listed(a));

        // With an invalid token the next sync ends on the login screen with the session-expired
        // toast, and the logged-in flag is cleared.
        PreferenceData.setToken("not-a-token");
        a.findViewById(R.id.imgSync).performClick();
        waitUntil("the sync question", 1000, () -> alert() != null);
        press(Dialog.BUTTON_POSITIVE);
        waitUntil("the login screen", 30000, () -> top(a) instanceof LoginFragment);
        assertTrue(ShadowToast.showedToast("Session expired! Please login again..."));
        assertFalse(PreferenceData.getBoolean("pref_is_logged_in"));
    }

    /**
     * The service's own pass uploads a pending note and re-keys it; the periodic check sets the
     * mail badge and, when the technician's jobs changed, offers the sync that brings the change.
     */
    @Test
    public void backgroundSyncAndPeriodicCheck() throws Exception {
        MainFragmentActivity a = startLoggedIn();
        pendingNote("990003", "Note of the background sync");
        // Creates SyncService and delivers one start command with flags 0 and start id 1. It is
        // destroyed in finally, so it is torn down even when the wait fails.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        try {
            waitUntil("the background upload", 30000, () -> !QD.checkForSync());
        } finally {
            service.destroy();
        }
        String id = localNoteId("Note of the background sync");
        assertNotEquals("", id);
        assertNotEquals("990003", id);
        assertTrue(standInHasNote("Note of the background sync"));

        String before = appointmentIds();
        // The server's MailCount is read beforehand as the value both badges must show.
        int mails = standIn("PointOfService/export-technician-job-appointment-ids", "UserId", "101", "CompanyId", "1")
                .getJSONObject("Data").getInt("MailCount");
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        // the office moves tomorrow's visit (6005) to today
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Moves appointment 6005 to today on the server, so the technician's jobs differ from the
        // local ones. The finally block moves it back to tomorrow.
        standIn("PointOfService/import-job-appointment-data", "JobAppointmentId", "6005", "AppointmentDate", today + "T00:00:00");
        try {
            // pref_time is zeroed before the pause and resume, and the test then waits for the
            // resume to bring the offer to sync.
            PreferenceData.storeValue("pref_time", 0L);
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
            waitUntil("the offer to sync", 30000, () -> alert() != null);
            assertEquals(a.getString(R.string.job_record_has_been_changed_would_you_like_to_sync), message(alert()));
            TextView header = a.findViewById(R.id.relativeMailCount).findViewById(R.id.txtMailCount);
            TextView drawer = a.getSupportFragmentManager().findFragmentById(R.id.fragNavigation).getView()
                    .findViewById(R.id.txtMailCount);
            assertEquals(String.valueOf(mails), header.getText().toString());
            assertEquals(String.valueOf(mails), drawer.getText().toString());
            okAndWaitForDownload();
            // 6005 was absent before and is present after the download, so the list holds exactly
            // one row more than the earlier ids.
            assertFalse(before.contains("6005"));
            assertTrue(appointmentIds().contains("6005"));
            assertEquals(before.split(",").length + 1, listed(a));
        } finally {
            standIn("PointOfService/import-job-appointment-data", "JobAppointmentId", "6005", "AppointmentDate", tomorrow + "T00:00:00");
        }
    }

    /** The drawer shows the user's name and photo and leads to each page. */
    @Test
    public void navigationDrawer() {
        MainFragmentActivity a = startLoggedIn();
        Fragment nav = a.getSupportFragmentManager().findFragmentById(R.id.fragNavigation);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        a.findViewById(R.id.imgLeft).performClick();
        // Advances the main looper 100 ms after the click. computeScroll then applies a frame of
        // the slide, so isDrawerVisible reads the drawer's new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drawer.computeScroll(); // a frame of the drawer's slide
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
        assertEquals("Tom Technician", ((TextView) nav.getView().findViewById(R.id.txtName)).getText().toString());
        // The photo path comes from user 101's row. The wait covers both the file reaching
        // FileCache and the image view getting a drawable.
        String photo = QD.getProfilePictureFromUser("101");
        assertTrue(photo.endsWith("/Uploads/tech-101.png"));
        ImageView background = nav.getView().findViewById(R.id.imgBg);
        waitUntil("the photo", 20000, () -> FileCache.getFile(photo).exists() && background.getDrawable() != null);

        // entries and screens are parallel arrays: clicking entries[i] must bring an instance of
        // screens[i] to the top. The last entry returns to the appointment list.
        int[] entries = {R.id.linearDashboard, R.id.linearFutureSchedule, R.id.linearSearchCall, R.id.linearMail,
                R.id.linearRolodex, R.id.linearCheckInOut, R.id.linearAccount, R.id.linearManageAppointment};
        Class<?>[] screens = {DashboardFragment.class, FutureScheduleFragment.class, SearchCallFragment.class,
                MailFragment.class, RolodexFragment.class, CheckInOutFragment.class, MyAccountFragment.class,
                ManageAppointmentFragment.class};
        for (int i = 0; i < entries.length; i++) {
            nav.getView().findViewById(entries[i]).performClick();
            // i changes on each pass, so the lambda gets the effectively final copy k.
            final int k = i;
            waitUntil(screens[i].getSimpleName(), 5000, () -> screens[k].isInstance(top(a)));
        }
    }
}
