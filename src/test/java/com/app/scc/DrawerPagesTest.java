/*
 * Checks each page that the navigation drawer opens, and the mail page that the header badge
 * opens. Every test starts a logged-in MainFragmentActivity through AppDriver. open() clicks the
 * entry, waits for the page fragment, checks the title and the login form its WebView posted, then
 * posts that form again with AppDriver.fetchPage to get the page HTML. The tests then match rows
 * in that HTML against the app's own state, such as the appointment list length or the mail count
 * from the export reply. Each test sets the app field before open(), webView() or drawer() read
 * it.
 */
package com.app.scc;

import static com.app.scc.AppDriver.fetchPage;
import static com.app.scc.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.fragment.CheckInOutFragment;
import com.app.scc.fragment.DashboardFragment;
import com.app.scc.fragment.FutureScheduleFragment;
import com.app.scc.fragment.MailFragment;
import com.app.scc.fragment.MyAccountFragment;
import com.app.scc.fragment.RolodexFragment;
import com.app.scc.prefs.PreferenceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Scanner;

/** The portal pages of the drawer, each logged in through Login1 in a WebView. */
@RunWith(RobolectricTestRunner.class)
public class DrawerPagesTest {
    /**
     * Set at the start of each test. The helpers read it, so none of them may run before
     * startLoggedIn.
     */
    private MainFragmentActivity app;

    @Test
    public void dashboardShowsTheDaysCounts() throws Exception {
        app = AppDriver.startLoggedIn();
        ListView list = top(app).getView().findViewById(R.id.listManageApp);
        // Counts appointment rows only, since footer views are included in getCount(): with 3 rows
        // and 1 footer, today is 2.
        int today = list.getCount() - list.getFooterViewsCount();
        String page = open(R.id.linearDashboard, DashboardFragment.class, "Dashboard", "mobile/dashboard/index");
        assertTrue(page.contains("Sunrise Appliance Service, " + LocalDate.now()));
        // The count must be above one, so a page that shows 0 or 1 by chance cannot pass. The page
        // string is the failure message.
        assertTrue(page, today > 1 && page.contains("<td>Appointments today</td><td>" + today + "</td>"));

        // A wrong password (and no token) in the same Login1 form gets the login form, not the page
        ShadowPostingWebView web = ShadowPostingWebView.of(webView());
        // Reuses the posted form with the password set to "wrong" and the token emptied, so only
        // the credentials differ from the good login.
        String wrong = new String(web.postedForm, "UTF-8")
                .replaceAll("password=[^&]*", "password=wrong").replaceAll("token=[^&]*", "token=");
        HttpURLConnection c = (HttpURLConnection) new URL(web.postedUrl).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(wrong.getBytes("UTF-8"));
        // With a status of 400 or above the body is on getErrorStream(); getInputStream() would
        // throw instead.
        assertEquals(401, c.getResponseCode());
        String form = read(c.getErrorStream());
        assertTrue(form.contains("Invalid e-mail or password") && form.contains("name=\"password\""));
        assertFalse(form.contains("Appointments today"));
    }

    @Test
    public void mailCountInHeaderAndDrawerOpensMail() throws Exception {
        app = AppDriver.startLoggedIn();
        TextView badge = app.findViewById(R.id.relativeMailCount).findViewById(R.id.txtMailCount);
        // Read before the periodic check runs, so it holds what the login reply put in the header
        // and the drawer.
        String atLogin = badge.getText() + "|" + ((TextView) drawer().findViewById(R.id.txtMailCount)).getText(); // the login's reply sets it
        // The periodic check's reply sets the count: the header badge shows it, the drawer after notifyImageUpdate
        app.callJobAppointmentIds(PreferenceData.getUserId(), PreferenceData.getCompanyId());
        // Waits up to 20 s for the badge to get any text.
        AppDriver.waitUntil("the mail count", 20000, () -> badge.getText().length() > 0);
        // Makes the same export call the app makes, so its MailCount is the value the badge should
        // show.
        String count = AppDriver.standIn("PointOfService/export-technician-job-appointment-ids", "UserId",
                PreferenceData.getUserId(), "CompanyId", PreferenceData.getCompanyId()).getJSONObject("Data").getString("MailCount");
        assertEquals(count, badge.getText().toString());
        // A zero count would pass the equality checks even if nothing had been set.
        assertTrue(Integer.parseInt(count) > 0);
        assertEquals(count + "|" + count, atLogin);
        app.updateProfileImage();
        TextView drawerCount = drawer().findViewById(R.id.txtMailCount);
        assertEquals(View.VISIBLE, drawerCount.getVisibility());
        assertEquals(count, drawerCount.getText().toString());

        // Mail opens from the header entry, which open() looks up on the activity rather than in
        // the drawer.
        String page = open(R.id.relativeMailCount, MailFragment.class, "Mail", "mobile/mail/index");
        assertTrue(page.contains(count + " unread"));
        assertTrue(page.contains("Ice maker for J-5001 has arrived") && page.contains("Timesheet approved"));
        assertFalse(page.contains("Welcome")); // another technician's mail
    }

    @Test
    public void futureScheduleListsLaterAppointments() throws Exception {
        app = AppDriver.startLoggedIn();
        String page = open(R.id.linearFutureSchedule, FutureScheduleFragment.class, "Future Schedule", "mobile/schedule/future");
        assertTrue(page.contains("<td>" + LocalDate.now().plusDays(1) + "</td><td>10:00 AM - 12:00 PM</td><td>J-5001</td>"));
        assertTrue(page.contains("<td>" + LocalDate.now().plusDays(3) + "</td><td>01:00 PM - 03:00 PM</td><td>J-5002</td>"));
        assertFalse(page.contains("<td>" + LocalDate.now() + "</td>"));
    }

    @Test
    public void checkInOutListsTodaysJobs() throws Exception {
        app = AppDriver.startLoggedIn();
        String page = open(R.id.linearCheckInOut, CheckInOutFragment.class, "Check In / Out", "mobile/checkinout/index");
        assertTrue(page.contains("<td>J-5001</td><td>Jane Miller</td><td>08:00 AM - 10:00 AM</td>"));
        assertTrue(page.contains("<td>J-5003</td><td>Linda Garcia</td>"));
        assertFalse(page.contains("J-5004")); // the other company's job
    }

    @Test
    public void myAccountShowsTheProfile() throws Exception {
        app = AppDriver.startLoggedIn();
        String page = open(R.id.linearAccount, MyAccountFragment.class, "My Account", "mobile/account/profile");
        assertTrue(page.contains("<td>Tom Technician</td>") && page.contains("<td>555-0101</td>"));
        assertTrue(page.contains("<td>Sunrise Appliance Service, Bayside Repair Co.</td>"));
    }

    @Test
    public void rolodexListsTheEntries() throws Exception {
        app = AppDriver.startLoggedIn();
        String page = open(R.id.linearRolodex, RolodexFragment.class, "Rolodex", "mobile/rolodex/index");
        assertTrue(page.contains("<td>Acme Home Warranty</td><td>AHW-1001</td>"));
        assertTrue(page.contains("<td>Reliable Parts Supply</td><td>RPS-2002</td><td>RPS</td><td>no</td><td>yes</td>"));
    }

    /** Opens a page from the drawer (or the header), checks its title and Login1 post; answers the page. */
    private String open(int entry, Class<? extends Fragment> page, String title, String path) throws Exception {
        // Opens the drawer before the click. The header mail entry is found either way.
        app.findViewById(R.id.imgLeft).performClick();
        View button = entry == R.id.relativeMailCount ? app.findViewById(entry) : drawer().findViewById(entry);
        button.performClick();
        // Waits up to 10 s until the top fragment is the expected page and is resumed, so its view
        // and WebView exist.
        AppDriver.waitUntil(title, 10000, () -> page.isInstance(top(app)) && top(app).isResumed());
        assertEquals(title, ((TextView) app.findViewById(R.id.txtTitle)).getText().toString());

        // The login values are posted as a form; the address (kept in history and logs) carries none
        ShadowPostingWebView web = ShadowPostingWebView.of(webView());
        assertEquals(BuildConfig.LINK_URL + "mobile/default/Login1", web.postedUrl);
        assertFalse(webView().getSettings().getAllowFileAccess()); // a remote page reads no local files
        String form = new String(web.postedForm, "UTF-8");
        // Appending the form as a query lets Uri decode each field through getQueryParameter.
        Uri uri = Uri.parse(web.postedUrl + "?" + form);
        assertEquals(AppDriver.EMAIL, uri.getQueryParameter("emailaddress"));
        // Each value is encoded, so that a "+" in it is not read as a space
        assertTrue(form.startsWith("emailaddress=" + Uri.encode(AppDriver.EMAIL) + "&"));
        // The password is sent as the 32-digit lowercase hex MD5 of the plain text.
        assertEquals(md5(AppDriver.PASSWORD), uri.getQueryParameter("password"));
        assertEquals("1", uri.getQueryParameter("companyId"));
        assertEquals(PreferenceData.getToken(), uri.getQueryParameter("token"));
        assertEquals(BuildConfig.LINK_URL + path, uri.getQueryParameter("returnUrl"));
        // Posts the same URL and form again to get the HTML the WebView would show.
        return fetchPage(web.postedUrl, web.postedForm);
    }

    private WebView webView() {
        return top(app).getView().findViewById(R.id.webview);
    }

    private View drawer() {
        return app.getSupportFragmentManager().findFragmentById(R.id.fragNavigation).getView();
    }

    private static String md5(String s) throws Exception {
        // Signum 1 reads the digest as positive, and %032x pads with zeros, so a digest whose
        // first byte is 0x0a still gives 32 digits, starting "0a".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    private static String read(InputStream in) {
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // stream as one token. An empty stream makes next() throw NoSuchElementException.
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
