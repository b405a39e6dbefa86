/*
 * Drives the receive-payment screens of a logged-in app through AppDriver and the InvoiceTest
 * helpers. It checks the validation toasts, the local ReceivedPayments table, and the server's
 * export after SyncService.syncAll. The first test moves a stored card payment to late yesterday,
 * then compares the shown day and the footer totals with sums built from the export for customer
 * 3002. It then records two cash payments within one second and one check, uploads them, and has
 * the server answer a re-sent check as deleted. The second test takes a card payment through the
 * processor's web page by handing its WebViewClient an approval URL.
 */
package com.app.scc;

import static com.app.scc.AppDriver.type;
import static com.app.scc.AppointmentsTest.db;
import static com.app.scc.AppointmentsTest.dbExec;
import static com.app.scc.InvoiceTest.click;
import static com.app.scc.InvoiceTest.count;
import static com.app.scc.InvoiceTest.find;
import static com.app.scc.InvoiceTest.pick;
import static com.app.scc.InvoiceTest.screen;
import static com.app.scc.InvoiceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.app.scc.database.QueryDatabase;
import com.app.scc.service.SyncService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The payments of a job, receiving cash, check and card, their upload and a deletion on the server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void cashAndCheckChecksListUploadAndServerDeletion() throws Exception {
        MainFragmentActivity a = AppDriver.startLoggedIn();
        // job 5002's card payment was taken late last evening, its time with milliseconds
        Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
        // Storing yesterday at 23:59:30.900 (date, then a T, then a time with milliseconds) makes
        // the day assertions below require the lists to show yesterday's calendar day for a time
        // this close to midnight; 24 * 3600 stays an int (86400) and the final 1000L makes the
        // product a long.
        dbExec("UPDATE ReceivedPayments SET ReceivedDate = ? WHERE ReceivedPaymentId = ?",
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday) + "T23:59:30.900", "20003");
        String day = new SimpleDateFormat("dd MMM yyyy", Locale.US).format(yesterday);
        InvoiceTest.choose(a, "5002", 1);
        View list = screen(a, "ManageReceivePaymentFragment");
        assertEquals(day, shownDay(list, R.id.listManageInvoice, "AUTH-77812"));
        // The list must start with one row per payment of job 5002 in the server export, so later
        // counts can be given as before plus the rows added.
        int before = count(list, R.id.listManageInvoice);
        assertEquals(payments("5002").length(), before);
        // The footer totals cover every payment of customer 3002, so they are summed from an
        // export filtered by CustomerIds, not by job; e.g. received 100 and linked 40 give
        // "100.00|40.00|60.00".
        double received = 0, linked = 0; // the customer's payments, on any job
        JSONArray all = AppDriver.standIn("PointOfService/export-received-payment-data", "UserId", "101", "CompanyId", "1",
                "CustomerIds", "3002").getJSONArray("Data");
        for (int i = 0; i < all.length(); i++) {
            received += all.getJSONObject(i).getDouble("ReceivedAmount");
            linked += all.getJSONObject(i).getDouble("LinkUpAmount");
        }
        assertEquals(String.format(Locale.US, "%.2f|%.2f|%.2f", received, linked, received - linked), totals(list));
        click(list, R.id.imgReceivePayment);
        View r = screen(a, "ReceivePaymentPopupFragment");
        assertEquals(day, shownDay(r, R.id.listRecvPaymentHistory, "AUTH-77812"));
        click(r, R.id.imgSave);
        // An empty form is refused in a fixed order: fund type first, then a missing amount, then
        // an amount of zero.
        assertEquals("Please select fund type", ShadowToast.getTextOfLatestToast());
        pick(r.findViewById(R.id.spinnerFundType), 2); // Cash: no trans/check number
        assertEquals(View.GONE, r.findViewById(R.id.linearTransCheque).getVisibility());
        click(r, R.id.imgSave);
        assertEquals("Please enter receive amount", ShadowToast.getTextOfLatestToast());
        type(r, R.id.edtRecvAmount, "0");
        click(r, R.id.imgSave);
        assertEquals("Receive amount should not be zero!", ShadowToast.getTextOfLatestToast());
        // Busy-waits until the wall clock is within the first 50 ms of a second, so the 25 and 15
        // cash payments saved next are likely to get ReceivedDate values in the same second.
        while (System.currentTimeMillis() % 1000 > 50) {
            Thread.sleep(5); // the start of a second, so that the next two payments fall in it
        }
        receive(r, 2, "25", null);
        assertEquals("Payment received successfully", ShadowToast.getTextOfLatestToast());
        receive(r, 2, "15", null);
        // Fund type 3 shows the trans/check row, and saving without a number is refused before the
        // full check payment is entered.
        pick(r.findViewById(R.id.spinnerFundType), 3);
        type(r, R.id.edtRecvAmount, "30");
        click(r, R.id.imgSave);
        assertEquals("Please enter trans/check number", ShadowToast.getTextOfLatestToast());
        receive(r, 3, "30", "1077");
        // The history list gains exactly the three payments of 25, 15 and 30.
        assertEquals(before + 3, count(r, R.id.listRecvPaymentHistory));
        // Shared SQL tail: the not-yet-uploaded payments of one fund type on one job.
        String cash = " FROM ReceivedPayments WHERE FundTypeId = ? AND JobId = ? AND is_sync = 0";
        // The two cash payments must get distinct UniqueNumber and TransactionNumber keys even
        // though the next assertion shows both fall in the same second of ReceivedDate (its first
        // 19 characters).
        assertEquals("2", db("SELECT COUNT(DISTINCT UniqueNumber || TransactionNumber)" + cash, "2", "5002"));
        assertEquals("1", db("SELECT COUNT(DISTINCT substr(ReceivedDate, 1, 19))" + cash, "2", "5002"));

        a.onBackPressed();
        // Back on the list, received and due each grow by 25 + 15 + 30 = 70, while the linked
        // total stays as it was.
        assertEquals(String.format(Locale.US, "%.2f|%.2f|%.2f", received + 70, linked, received + 70 - linked),
                totals(screen(a, "ManageReceivePaymentFragment")));
        SyncService.syncAll(a);
        assertEquals("0", db("SELECT COUNT(*) FROM ReceivedPayments WHERE is_sync = 0"));
        String id = db("SELECT ReceivedPaymentId FROM ReceivedPayments WHERE TransactionNumber = ?", "1077");
        // The uploaded check reaches the server with amount 30.00 and with the job's customer 3002
        // filled in.
        assertEquals("30.00|CustomerId 3002", find(payments("5002"), "ReceivedPaymentId", id).getString("ReceivedAmount")
                + "|CustomerId " + find(payments("5002"), "ReceivedPaymentId", id).getString("CustomerId"));

        // the office deletes the check; the next upload of it is answered "deleted" and the payment goes
        AppDriver.standIn("PointOfService/import-received-payment-data", "ReceivedPaymentId", id, "IsDeleted", "true");
        // Marking the check not synced makes the next syncAll send it again, which is when the
        // deleted answer comes back.
        QueryDatabase.getInstance().syncUpdateReceivedPaymentSyncFlag(id, false, "");
        SyncService.syncAll(a);
        assertEquals("0", db("SELECT COUNT(*) FROM ReceivedPayments WHERE ReceivedPaymentId = ?", id));
        // Only the two cash payments remain added to job 5002 locally, so the count is before + 2.
        assertEquals(String.valueOf(before + 2), db("SELECT COUNT(*) FROM ReceivedPayments WHERE JobId = ?", "5002"));
    }

    @Test
    public void cardPaymentThroughTheProcessor() throws Exception {
        MainFragmentActivity a = AppDriver.startLoggedIn();
        InvoiceTest.choose(a, "5001", 1);
        click(screen(a, "ManageReceivePaymentFragment"), R.id.imgReceivePayment);
        // Fund type 1 (Credit Card) opens an amount dialog tagged "dialog" instead of using the
        // inline form.
        pick(screen(a, "ReceivePaymentPopupFragment").findViewById(R.id.spinnerFundType), 1); // Credit Card
        View pay = screen(a, "dialog");
        // The amount is typed into the view with id edtEmail; an amount of 0 is refused.
        type(pay, R.id.edtEmail, "0");
        click(pay, R.id.btnSave);
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.edtEmail, "45.5");
        click(pay, R.id.btnSave);
        WebView web = screen(a, "PaymentWebviewFragment").findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://transport.merchantware.net/v4/transportmobile.aspx?transportKey="));
        assertFalse(web.getSettings().getAllowFileAccess()); // the remote card page reads no local files
        // Hands the WebViewClient the processor's return URL with Status=APPROVED; the AuthCode it
        // carries becomes the payment's TransactionNumber, which the queries below look up.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://transport.merchantware.net/v4/transportmobile.aspx?Status=APPROVED&AuthCode=AUTH-555");
        assertEquals("Transaction was approved", ShadowToast.getTextOfLatestToast());
        View r = screen(a, "ReceivePaymentPopupFragment");
        assertEquals(payments("5001").length() + 1, count(r, R.id.listRecvPaymentHistory));
        String order = db("SELECT OrderNumber FROM ReceivedPayments WHERE TransactionNumber = ?", "AUTH-555");
        // The generated order number starts with the job id and a dash; the assertion message
        // shows the actual value if it does not.
        assertTrue(order, order.startsWith("5001-"));
        // The card payment is stored as fund type 1 with the amount formatted to two decimals
        // (45.5 becomes 45.50).
        assertEquals("1|45.50", db("SELECT FundTypeId || '|' || ReceivedAmount FROM ReceivedPayments WHERE TransactionNumber = ?", "AUTH-555"));
        SyncService.syncAll(a);
        String id = db("SELECT ReceivedPaymentId FROM ReceivedPayments WHERE TransactionNumber = ?", "AUTH-555");
        assertEquals(order, find(payments("5001"), "ReceivedPaymentId", id).getString("OrderNumber"));
    }

    /**
     * Fills the fund type and amount, and the trans/check number only when one is given (null for
     * cash), then taps save.
     */
    private static void receive(View r, int fundType, String amount, String number) {
        pick(r.findViewById(R.id.spinnerFundType), fundType);
        type(r, R.id.edtRecvAmount, amount);
        if (number != null) {
            type(r, R.id.edtTransaction, number);
        }
        click(r, R.id.imgSave);
    }

    /** The received day a payment list shows for the payment with this trans/check number. */
    private static String shownDay(View root, int listId, String number) {
        // Finds the first row whose txtTransCheque text equals the number, rebuilds that row's
        // view, and reads its received date; if no row matches, ReportTest.at throws
        // AssertionError.
        ListView list = root.findViewById(listId);
        return text(ReportTest.row(list, ReportTest.at(list, R.id.txtTransCheque, number)), R.id.txtDateReceived);
    }

    private static String totals(View list) {
        // Joins the three footer values with "|" so they can be compared in one assertion with a
        // String.format of the expected totals.
        return text(list, R.id.txtTotalInvoice) + "|" + text(list, R.id.txtTotalPaid) + "|" + text(list, R.id.txtTotalDue);
    }

    /**
     * The export for user 101 and company 1, filtered to one job; its Data array holds one object
     * per payment.
     */
    private static JSONArray payments(String jobId) throws Exception {
        return AppDriver.standIn("PointOfService/export-received-payment-data", "UserId", "101", "CompanyId", "1",
                "JobIds", jobId).getJSONArray("Data");
    }
}
