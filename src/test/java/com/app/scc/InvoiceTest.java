/*
 * Drives the invoice screens of a job from end to end. openInvoices reaches a job's invoice list
 * through the choice dialog on its appointment row. The accounting hub fragment and its
 * sub-screens are found by fragment tag through waitFor and screen. Tests type, pick and click,
 * then check toasts, the totals on screen, the local rows read with AppointmentsTest.db and, after
 * SyncService.syncAll, the rows that export returns for the same job or invoice. Every helper that
 * waits goes through AppDriver.waitUntil, so each step has settled before the next one reads the
 * views.
 */
package com.app.scc;

import static com.app.scc.AppDriver.top;
import static com.app.scc.AppDriver.waitUntil;
import static com.app.scc.AppointmentsTest.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.adapter.ManageAppointmentAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.fragmanageaccount.ManageAccountingDetailsFragment;
import com.app.scc.fragment.ManageAppointmentFragment;
import com.app.scc.fragment.ManageInvoiceFragment;
import com.app.scc.service.SyncService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.Locale;

/** The invoices of a job, the accounting hub and its sub-screens, present, sign, e-mail. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    /**
     * The invoice count is read from the server rather than fixed, because other tests add
     * invoices to the same job.
     */
    @Test
    public void manageInvoicesListsTotalsBillingInfoAndDeletes() throws Exception {
        MainFragmentActivity a = AppDriver.startLoggedIn();
        ManageInvoiceFragment invoices = openInvoices(a, "5001");
        ListView list = invoices.getView().findViewById(R.id.listManageInvoice);
        JSONArray server = export("export-job-invoice-data", "5001"); // 005001-1 and -2, and any added since
        double total = 0, paid = 0;
        for (int i = 0; i < server.length(); i++) {
            total += server.getJSONObject(i).getDouble("TotalInvoiceAmount");
            paid += server.getJSONObject(i).getDouble("PaidAmount");
        }
        // At least two rows are needed, since row 1 is deleted below.
        assertTrue(server.length() > 1);
        assertEquals(server.length(), list.getAdapter().getCount());
        // Locale.US fixes the decimal point. For example, a total of 250.5 and 100 paid expect
        // "250.50|100.00|150.50".
        assertEquals(String.format(Locale.US, "%.2f|%.2f|%.2f", total, paid, total - paid), text(invoices.getView(),
                R.id.txtTotalInvoice) + "|" + text(invoices.getView(), R.id.txtTotalPaid) + "|" + text(invoices.getView(), R.id.txtTotalDue));
        // Builds row 0 straight from the adapter, so no layout pass is needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("005001-1", text(row, R.id.txtInvoiceNo));
        assertEquals("158.05", text(row, R.id.txtDue));

        // The row's billing link opens a fragment tagged "dialog", with the billing name filled
        // in.
        row.findViewById(R.id.txtQuickBillingInfo).performClick();
        DialogFragment billing = (DialogFragment) waitFor(a, "dialog");
        assertEquals("Acme Home Warranty", text(billing.getView(), R.id.edtBillingName));
        billing.dismiss();

        int rows = list.getAdapter().getCount();
        list.getAdapter().getView(1, null, list).findViewById(R.id.txtDelete).performClick();
        // Cancelling the confirmation keeps every row.
        clickDialog(Dialog.BUTTON_NEGATIVE);
        assertEquals(rows, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).findViewById(R.id.txtDelete).performClick(); // 005001-2
        // Confirming removes the invoice from the list and from getInvoiceData.
        clickDialog(Dialog.BUTTON_POSITIVE);
        assertEquals("Invoice removed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(rows - 1, list.getAdapter().getCount());
        assertEquals(rows - 1, QueryDatabase.getInstance().getInvoiceData("5001").size());
        // The row stays in JobInvoices with IsDeleted 1 and is_sync 0, so the delete waits for the
        // next upload.
        assertEquals("1|0", db("SELECT IsDeleted || '|' || is_sync FROM JobInvoices WHERE InvoiceId = ?", "16002"));
    }

    @Test
    public void newInvoiceTypeTaxesAmountsAccountAndBackPrompt() throws Exception {
        MainFragmentActivity a = AppDriver.startLoggedIn();
        openInvoices(a, "5002").getView().findViewById(R.id.imgAddEqp).performClick();
        ManageAccountingDetailsFragment hub = hub(a);
        View v = hub.getView();
        // Saving with no invoice type chosen is refused with a toast.
        click(v, R.id.imgSave);
        assertEquals("Please select invoice type", ShadowToast.getTextOfLatestToast());

        pick(v.findViewById(R.id.spinnerType), 1); // C.O.D.
        // 89.00 × 1.0825 = 96.3425, shown as 96.34.
        assertEquals("96.34", text(v, R.id.txtTotal)); // service call 89.00 + 8.25 % tax
        AppDriver.type(v, R.id.edtLabor, "."); // an amount's first key counts as 0 until it parses
        assertEquals("96.34", text(v, R.id.txtTotal));
        AppDriver.type(v, R.id.edtLabor, "100");
        // (89 + 100) × 1.0825 = 204.5925, shown as 204.59.
        assertEquals("204.59", text(v, R.id.txtTotal));
        click(v, R.id.imgServiceCall); // untaxed service call
        // The untaxed 89 plus 100 × 1.0825 gives 89 + 108.25 = 197.25.
        assertEquals("197.25", text(v, R.id.txtTotal));
        click(v, R.id.imgLabor); // untaxed labour: its own tick counts, not the service call's
        // With neither amount taxed the total is 189, shown as 189.0 rather than with two
        // decimals.
        assertEquals("189.0", text(v, R.id.txtTotal));
        click(v, R.id.imgLabor);
        assertEquals("197.25", text(v, R.id.txtTotal));
        // Unticking Show funds hides the account row. The box is ticked again so the row can be
        // clicked below.
        click(v, R.id.checkShowFunds);
        assertEquals(View.GONE, v.findViewById(R.id.relAccount).getVisibility());
        click(v, R.id.checkShowFunds);

        click(v, R.id.relAccount);
        View acc = ((Fragment) waitFor(a, "ManageAccountFragment")).getView();
        AppDriver.type(acc, R.id.edtOther, "x");
        click(acc, R.id.imgSave);
        // A non-numeric other amount is rejected on save.
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());
        AppDriver.type(acc, R.id.edtOther, "10");
        AppDriver.type(acc, R.id.edtShipping, "5");
        click(acc, R.id.checkApproved);
        click(acc, R.id.imgSave);
        v = hub(a).getView();
        // 89 + (100 + 10 + 5) × 1.0825 = 89 + 124.4875 = 213.4875, shown as 213.49.
        assertEquals("213.49", text(v, R.id.txtTotal)); // + other 10 and shipping 5, both taxed

        // Pressing back on an unsaved invoice asks whether to save. The positive button saves and
        // returns to the list.
        a.onBackPressed();
        clickDialog(Dialog.BUTTON_POSITIVE);
        assertEquals("Invoice created successfully", ShadowToast.getTextOfLatestToast());
        waitUntil("the invoice list", 5000, () -> top(a) instanceof ManageInvoiceFragment);
        ContentValues row = QueryDatabase.getInstance().syncJobInvoice(-1);
        // Spinner position 1 is stored as InvoiceType 2. Labour, clicked twice, is back to 1, and
        // the service call, clicked once, is 0. is_sync 0 means the row still waits for upload.
        assertEquals("5002|2|100|1|0|0", row.getAsString("JobId") + "|" + row.getAsString("InvoiceType") + "|"
                + row.getAsString("LaborRate") + "|" + row.getAsString("IsLaborRate") + "|" + row.getAsString("IsServiceCallRate")
                + "|" + row.getAsString("is_sync"));
        SyncService.syncAll(a);
        // Matched by invoice number, which the local row and the server share.
        JSONObject inv = find(export("export-job-invoice-data", "5002"), "InvoiceNumber", row.getAsString("InvoiceNumber"));
        // The server holds the account screen's amounts, the approval tick and the same total the
        // hub showed.
        assertEquals("10|5|1|213.49", inv.getString("OtherAmount") + "|" + inv.getString("ShippingHandlingAmount") + "|"
                + inv.getString("IsApproved") + "|" + inv.getString("TotalInvoiceAmount"));
    }

    @Test
    public void invoiceSubScreensSaveAndUpload() throws Exception {
        MainFragmentActivity a = AppDriver.startLoggedIn();
        openInvoices(a, "5002").getView().findViewById(R.id.imgAddEqp).performClick();
        // Position 2 of the type spinner, which is uploaded as InvoiceType 4.
        pick(hub(a).getView().findViewById(R.id.spinnerType), 2); // Customer Account
        // Read while the hub is open, so the later export can be searched for this invoice's
        // number.
        String number = QueryDatabase.getInstance().generateInvoiceId("5002");

        click(hub(a).getView(), R.id.relManageAccounting);
        View d = screen(a, "ManageAccDetailsViewFragment");
        // the company comes from the job's office
        assertEquals("Sunrise North Branch", ((TextView) d.findViewById(R.id.edtCompanyName)).getText().toString());
        // A single space counts as no company name.
        AppDriver.type(d, R.id.edtCompanyName, " ");
        click(d, R.id.imgSave);
        assertEquals("Please enter company name", ShadowToast.getTextOfLatestToast());
        AppDriver.type(d, R.id.edtCompanyName, "Sunrise North");
        click(d, R.id.imgSave);
        // Each sub-screen saves on its own, before the invoice itself is saved on the hub.
        assertEquals("Invoice saved successfully", ShadowToast.getTextOfLatestToast());

        click(hub(a).getView(), R.id.relBillingLocation);
        View b = screen(a, "ManageAccDetailsBillingLocationFragment");
        assertEquals("Robert Chen", text(b, R.id.edtLocationName));
        AppDriver.type(b, R.id.edtBillingName, "Coastal Claims Dept");
        click(b, R.id.imgSave);
        click(hub(a).getView(), R.id.relOtherDetails);
        View o = screen(a, "ManageAccDetailsOtherFragment");
        AppDriver.type(o, R.id.edtAuthNo, "A-9001");
        click(o, R.id.imgSave);
        assertEquals("Other details updated successfully", ShadowToast.getTextOfLatestToast());

        click(hub(a).getView(), R.id.relEquipments);
        // The equipment count is taken before adding, so the check below compares against it
        // rather than a fixed number.
        int equipment = count(screen(a, "ManageEquipmentInvoiceFragment"), R.id.listEquipment);
        click(screen(a, "ManageEquipmentInvoiceFragment"), R.id.imgAddEqp);
        View e = screen(a, "ManageAccountEquipmentInvoiceViewFragment");
        click(e, R.id.linearImage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0); // Choose Image
        // The picker's result comes back as RESULT_OK with a content URI that nothing serves, so
        // no attachment name is set.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.gallery.example/1"))); // an image it can't read: ignored
        assertEquals("", text(e, R.id.txtAttachmentName));
        click(e, R.id.btnSave);
        // Appliance type is checked before brand and model, which are filled only afterwards.
        assertEquals("Please select appliance type", ShadowToast.getTextOfLatestToast());
        pick(e.findViewById(R.id.spinnerApplianceType), 1);
        pick(e.findViewById(R.id.spinnerBrand), 1);
        AppDriver.type(e, R.id.edtModel, "GX-100");
        click(e, R.id.btnSave);
        assertEquals("Equipment saved successfully", ShadowToast.getTextOfLatestToast());
        // The equipment list has exactly one more row.
        assertEquals(equipment + 1, count(screen(a, "ManageEquipmentInvoiceFragment"), R.id.listEquipment));
        a.onBackPressed();

        // Adds part DG-1, quantity 2 at 20 each, as a tentative order.
        addInvoicePart(a, "DG-1", "Door gasket", "2", "20");
        ((ListView) screen(a, "AccountPartFragment").findViewById(R.id.listJobPart)).performItemClick(null, 0, 0);
        click(screen(a, "ManageAccountPartsDialogFragment"), R.id.btnSave); // opened again: saved with no second order
        // Saving the reopened part edits it, so the list still has one row.
        assertEquals(1, count(screen(a, "AccountPartFragment"), R.id.listJobPart));
        a.onBackPressed();
        // The hub's parts line starts with the quantity total in parentheses.
        assertTrue(text(hub(a).getView(), R.id.txtPartQtyTotal).startsWith("(2)"));

        click(hub(a).getView(), R.id.relServicePerformed);
        click(screen(a, "ServicePerformedFragment"), R.id.imgAddEqp);
        View sp = screen(a, "ManageServicePerformedDetailsFragment");
        // The time list steps by 15 minutes from 00:00, so position 36 is 36 × 15 min = 09:00,
        // position 40 is 10:00 and position 56 is 14:00.
        pick(sp.findViewById(R.id.txtIcon), 36); // 09:00
        click(sp, R.id.btnSave);
        // A start time alone is refused.
        assertEquals("Please enter end time", ShadowToast.getTextOfLatestToast());
        pick(sp.findViewById(R.id.txtEndTime), 40); // 10:00
        AppDriver.type(sp, R.id.edtDesc, "Replaced door gasket");
        click(sp, R.id.btnSave);
        assertEquals("Service saved successfully", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();

        // Saving on the hub creates the invoice. Its sub-screen rows were already saved locally.
        click(hub(a).getView(), R.id.imgSave);
        assertEquals("Invoice created successfully", ShadowToast.getTextOfLatestToast());
        SyncService.syncAll(a);
        JSONObject inv = find(export("export-job-invoice-data", "5002"), "InvoiceNumber", number);
        // A PartsTotalAmount of 40.0 is 2 × 20, and type 4 is spinner position 2.
        assertEquals("Sunrise North|Coastal Claims Dept|Robert Chen|A-9001|4|40.0", inv.getString("CompanyName") + "|"
                + inv.getString("BillingName") + "|" + inv.getString("LocationName") + "|" + inv.getString("AuthNo") + "|"
                + inv.getString("InvoiceType") + "|" + inv.getString("PartsTotalAmount"));
        // The server's id for the invoice, used to read its child rows and its local row.
        String id = inv.getString("InvoiceId");
        assertEquals("1", db("SELECT is_sync FROM JobInvoices WHERE InvoiceId = ?", id));
        assertEquals("GX-100", find(export("export-invoice-equipment-data", id), "Model", "GX-100").getString("Model"));
        assertEquals("2", find(export("export-invoice-part-data", id), "PartNumber", "DG-1").getString("Quantity"));
        assertTrue(find(export("export-job-service-performed-data", id), "Description", "Replaced door gasket")
                .getString("StartTime").endsWith("T09:00:00"));
        // The tentative order made with the part appears in the job's part order queue.
        assertEquals("2", find(export("export-technician-schedule-part-order-queue-data", "5002"), "PartNumber", "DG-1")
                .getString("OrderStatus"));
        // No child row of these three tables is left waiting for upload after the sync.
        for (String t : new String[]{"InvoiceEquipments", "InvoiceParts", "JobServicePerformed"}) {
            assertEquals(t, "0", db("SELECT COUNT(*) FROM " + t + " WHERE is_sync = 0"));
        }

        // an existing invoice's parts total follows its parts: shown, stored and uploaded
        ((ListView) screen(a, "ManageInvoiceFragment").findViewById(R.id.listManageInvoice)).performItemClick(null, 0, 0); // 005002-1
        // Adds a second part, DG-2 at 1 × 10, to the existing invoice opened from row 0.
        addInvoicePart(a, "DG-2", "Door switch", "1", "10");
        assertEquals(2, count(screen(a, "AccountPartFragment"), R.id.listJobPart));
        a.onBackPressed();
        String sql = "SELECT PartsTotalAmount || '|' || ROUND(TotalInvoiceAmount, 2) || '|' || is_sync FROM JobInvoices WHERE InvoiceId = ?";
        assertEquals("239.76", text(hub(a).getView(), R.id.txtTotal)); // parts 74.99, the rest as stored, 8.25 % tax
        // The local row already holds the new parts total and invoice total, with is_sync 0 until
        // the next upload.
        assertEquals("74.99|239.76|0", AppointmentsTest.db(sql, "16003"));
        click(hub(a).getView(), R.id.relServicePerformed); // a service started yesterday, no end stored: it ends that day
        ((ListView) screen(a, "ServicePerformedFragment").findViewById(R.id.listEquipment)).performItemClick(null, 1, 0);
        // Position 56 is 14:00, by the same 15-minute steps.
        pick(screen(a, "ManageServicePerformedDetailsFragment").findViewById(R.id.txtEndTime), 56); // 14:00
        click(screen(a, "ManageServicePerformedDetailsFragment"), R.id.btnSave);
        // The end time takes the date of the start, yesterday, not today.
        assertEquals(LocalDate.now().minusDays(1) + "T14:00:00", db("SELECT EndTime FROM JobServicePerformed WHERE ServicePerformedId = ?", "2018004"));
        a.onBackPressed();
        SyncService.syncAll(a);
        // After the sync the server holds the new parts total.
        assertEquals("74.99", find(export("export-job-invoice-data", "5002"), "InvoiceId", "16003").getString("PartsTotalAmount"));
        a.onBackPressed();

        a.onBackPressed(); // a warranty invoice, read only
        waitUntil("the appointments", 5000, () -> top(a) instanceof ManageAppointmentFragment && top(a).isResumed());
        ((ListView) openInvoices(a, "5003").getView().findViewById(R.id.listManageInvoice)).performItemClick(null, 0, 0);
        // A read-only invoice shows its stored total, printed as 95.0.
        assertEquals("95.0", text(hub(a).getView(), R.id.txtTotal)); // its stored total, 95.00
        click(hub(a).getView(), R.id.relWarranty);
        View w = screen(a, "ManageWarrantyFragment");
        // The warranty screen shows the type and the contract number, with the number field
        // disabled.
        assertEquals("Extended Warranty|GEW-3300-17|false", text(w, R.id.spinnerType) + "|" + text(w, R.id.edtContractNo)
                + "|" + w.findViewById(R.id.edtContractNo).isEnabled());
    }

    @Test
    public void emailAtOnceOrQueuedThenPresentAndSign() throws Exception {
        MainFragmentActivity a = AppDriver.startLoggedIn();
        ListView list = openInvoices(a, "5001").getView().findViewById(R.id.listManageInvoice);
        list.getAdapter().getView(0, null, list).findViewById(R.id.txtEmail).performClick(); // 005001-1, on the server
        View mail = screen(a, "dialog");
        // The dialog starts with the job customer's address.
        assertEquals("jane.miller@mail.example", text(mail, R.id.edtEmail));
        AppDriver.type(mail, R.id.edtEmail, "jane.miller@");
        click(mail, R.id.btnSave);
        // An address with nothing after the @ is refused.
        assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());
        AppDriver.type(mail, R.id.edtEmail, "billing@acme.example");
        click(mail, R.id.btnSave);
        // The dialog closes once the mail is sent, which may take up to 10 s.
        waitUntil("the mail", 10000, () -> a.getFragmentFromTag("dialog") == null);
        assertEquals("Invoice e-mailed to billing@acme.example", ShadowToast.getTextOfLatestToast());
        // outbox() lists "To|Subject" lines, and the subject names the invoice number.
        assertTrue(outbox().contains("billing@acme.example|Invoice 005001-1"));
        list.performItemClick(null, 0, 0); // opened with Show funds ticked, it is changed here: its e-mail is queued
        click(hub(a).getView(), R.id.txtSendAndEmail); // "Email"
        click(screen(a, "dialog"), R.id.btnSave);
        // The queued send still reports success at once.
        assertEquals("Email sent successfully", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();

        click(screen(a, "ManageInvoiceFragment"), R.id.imgAddEqp);
        ManageAccountingDetailsFragment hub = hub(a);
        pick(hub.getView().findViewById(R.id.spinnerType), 1);
        // The number is read before saving, so the outbox and the database can be searched for it.
        String number = hub.clsAccDetails.getInvoiceNo();
        click(hub.getView(), R.id.txtSendAndEmail); // "Save"
        clickDialog(Dialog.BUTTON_NEGATIVE); // no presenting now
        clickDialog(Dialog.BUTTON_POSITIVE); // but e-mail it
        click(screen(a, "dialog"), R.id.btnSave);
        waitUntil("the invoice list", 5000, () -> top(a) instanceof ManageInvoiceFragment && top(a).isResumed());
        // Saving with e-mail queues one SendEmail row under the new invoice's local id.
        assertEquals("1", db("SELECT COUNT(*) FROM SendEmail WHERE InvoiceId = ?", hub.getInvoiceId()));
        SyncService.syncAll(a);
        // The sync sends the queued mail and leaves the table empty.
        assertEquals("0", db("SELECT COUNT(*) FROM SendEmail"));
        assertTrue(outbox().contains("jane.miller@mail.example|Invoice " + number));
        assertTrue(outbox().contains("jane.miller@mail.example|Invoice 005001-1")); // sent once its invoice is uploaded

        a.onBackPressed(); // the list again, with the invoice's server id
        waitUntil("the appointments", 5000, () -> top(a) instanceof ManageAppointmentFragment && top(a).isResumed());
        list = openInvoices(a, "5001").getView().findViewById(R.id.listManageInvoice);
        // The new invoice is the last row.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        String total = text(hub(a).getView(), R.id.txtTotal);
        click(hub(a).getView(), R.id.txtPresent);
        View present = screen(a, "ManageAccountingPresentDetailsFragment");
        // The present screen shows the same total as the hub.
        assertEquals(total, text(present, R.id.txtInvoice));
        click(present, R.id.txtSign);
        View sign = screen(a, "SignatureFragment");
        // Storage permissions are granted so the save can reach its write step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        click(sign, R.id.txtSave);
        assertEquals("", ShadowToast.getTextOfLatestToast()); // nothing signed yet
        View pad = sign.findViewById(R.id.signatureView);
        long t = SystemClock.uptimeMillis();
        // One stroke: down at (20, 30), a move to (80, 60), and up at (140, 25).
        int[][] stroke = {{MotionEvent.ACTION_DOWN, 20, 30}, {MotionEvent.ACTION_MOVE, 80, 60}, {MotionEvent.ACTION_UP, 140, 25}};
        for (int[] e : stroke) {
            // Arguments are downTime, eventTime, action, x, y and metaState, with the same time
            // for all three events.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], e[2], 0));
        }
        File storage = Environment.getExternalStorageDirectory(), full = new File(storage, "full");
        assertTrue(full.createNewFile()); // storage the signature can't be written to: nothing stored, no success
        // A directory cannot be created under a plain file, so full/sd cannot take the signature.
        ShadowEnvironment.setExternalStorageDirectory(new File(full, "sd").toPath());
        // Runs AsyncTask work on the calling thread, so the failing save has finished when the
        // click returns. The executor and the storage are restored right after.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(sign, R.id.txtSave);
        ShadowPausedAsyncTask.overrideExecutor(null);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // No signature is stored, and the signature screen is still on top.
        assertEquals("|SignatureFragment", db("SELECT IFNULL(Signature, '') FROM JobInvoices WHERE InvoiceNumber = ?", number)
                + "|" + top(a).getTag());
        // With the real storage back, the same strokes are saved.
        click(sign, R.id.txtSave);
        waitUntil("the signed invoice", 10000, () -> top(a) instanceof ManageInvoiceFragment);
        assertEquals("Invoice created successfully", ShadowToast.getTextOfLatestToast());
        String id = db("SELECT InvoiceId FROM JobInvoices WHERE InvoiceNumber = ?", number);
        // Signature holds the path of a non-empty file.
        assertTrue(new File(db("SELECT Signature FROM JobInvoices WHERE InvoiceId = ?", id)).length() > 0);
        SyncService.syncAll(a);
        assertEquals("1", db("SELECT is_sync FROM JobInvoices WHERE InvoiceId = ?", id));
        // After upload, the server's Signature is a .png URL under the Uploads folder of BASE_URL.
        String url = find(export("export-job-invoice-data", "5001"), "InvoiceId", id).getString("Signature");
        assertTrue(url, url.startsWith(BuildConfig.BASE_URL + "Uploads/") && url.endsWith(".png"));
    }

    // ---- helpers

    static ManageInvoiceFragment openInvoices(MainFragmentActivity a, String jobId) {
        // Choice 0 is Manage Invoice.
        choose(a, jobId, 0);
        waitUntil("manage invoice", 5000, () -> top(a) instanceof ManageInvoiceFragment);
        return (ManageInvoiceFragment) top(a);
    }

    /** The appointment row's Invoice choice: 0 = Manage Invoice, 1 = Receive Payment. */
    static void choose(MainFragmentActivity a, String jobId, int which) {
        ListView appointments = top(a).getView().findViewById(R.id.listManageApp);
        // Unwraps the header adapter, so positions count items only and not header rows.
        ManageAppointmentAdapter adapter = (ManageAppointmentAdapter) ((HeaderViewListAdapter) appointments.getAdapter())
                .getWrappedAdapter();
        int pos = 0;
        // Scans from the first item until the job id matches, so the job must be in the list.
        while (!adapter.getItem(pos).getJobId().equals(jobId)) {
            pos++;
        }
        // Clicks the row's Invoice link on a row built straight from the adapter.
        adapter.getView(pos, null, appointments).findViewById(R.id.txtInvoice).performClick();
        waitUntil("the invoice choice", 5000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, 0);
    }

    /** From the hub, adds a part on the invoice's Parts screen (as a tentative order). */
    static void addInvoicePart(MainFragmentActivity a, String number, String description, String qty, String price) {
        click(hub(a).getView(), R.id.relParts);
        click(screen(a, "AccountPartFragment"), R.id.imgAddEqp);
        View p = screen(a, "ManageAccountPartsDialogFragment");
        AppDriver.type(p, R.id.edtPartNo, number);
        AppDriver.type(p, R.id.edtDesc, description);
        AppDriver.type(p, R.id.edtQty, qty);
        AppDriver.type(p, R.id.edtPrice, price);
        click(p, R.id.btnSave);
        // Saving the part raises a dialog, whose tentative-order choice is clicked to finish
        // adding it.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtTentativeOrder).performClick();
    }

    static ManageAccountingDetailsFragment hub(MainFragmentActivity a) {
        return (ManageAccountingDetailsFragment) waitFor(a, "ManageAccountingDetailsFragment");
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // The condition is always true, so this returns at the first check waitUntil makes.
        waitUntil("the click", 5000, () -> true);
    }

    static void pick(View spinner, int pos) {
        spinner.performClick();
        // Waits up to 5 s for the spinner's popup list to be showing.
        waitUntil("the list", 5000, () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().isShowing());
        // Picks by position in the popup list.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(pos);
        waitUntil("the pick", 5000, () -> true);
    }

    static View screen(MainFragmentActivity a, String tag) {
        return ((Fragment) waitFor(a, tag)).getView();
    }

    static int count(View root, int listId) {
        return ((ListView) root.findViewById(listId)).getAdapter().getCount();
    }

    static JSONArray export(String name, String ids) throws Exception {
        // UserId 101 and CompanyId 1 are fixed. The rows come from the reply's Data array.
        return AppDriver.standIn("PointOfService/" + name, "UserId", "101", "CompanyId", "1", "Ids", ids).getJSONArray("Data");
    }

    static JSONObject find(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            // optString gives "" for a missing key, so a row without the key never matches a
            // non-empty value.
            if (value.equals(rows.getJSONObject(i).optString(key))) {
                return rows.getJSONObject(i);
            }
        }
        // Fails with the key, the value and all the rows searched.
        throw new AssertionError(key + " " + value + " not in " + rows);
    }

    static String outbox() throws Exception {
        JSONArray mails = AppDriver.standIn("PointOfService/export-outbox-data").getJSONArray("Data");
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < mails.length(); i++) {
            // Writes one "To|Subject" line per mail, so tests can match with contains.
            all.append(mails.getJSONObject(i).getString("To")).append('|').append(mails.getJSONObject(i).getString("Subject")).append('\n');
        }
        return all.toString();
    }

    static Object waitFor(MainFragmentActivity a, String tag) {
        // Waits up to 5 s for the tagged fragment to exist and be resumed, so its view is ready.
        waitUntil(tag, 5000, () -> a.getFragmentFromTag(tag) != null && a.getFragmentFromTag(tag).isResumed());
        return a.getFragmentFromTag(tag);
    }

    static void clickDialog(int button) {
        // Only a showing AlertDialog counts, so an earlier dialog that was dismissed is not
        // clicked.
        waitUntil("a dialog", 5000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        waitUntil("the dialog to close", 5000, () -> true);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
