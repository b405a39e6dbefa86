/*
 * Robolectric tests that go from a logged-in start, through today's appointment list, into a job's
 * details screen and each page it opens: site, bill-to, equipment, technical documents, schedule,
 * history, documents, parts and the report hub. The helpers share the activity field and wait for
 * each move. They click a view and poll until the expected fragment is on top, go back the same
 * way, fetch the dialog tagged "dialog", accept alerts and read the next started intent. The tests
 * also read the local database through db and check the exported server rows after
 * SyncService.syncAll. openJob must run first in each test because it sets the activity every
 * other instance helper reads.
 */
package com.app.scc;

import static com.app.scc.AppDriver.top;
import static com.app.scc.AppDriver.waitUntil;
import static com.app.scc.AppointmentsTest.db;
import static com.app.scc.AppointmentsTest.page;
import static com.app.scc.AppointmentsTest.rows;
import static com.app.scc.AppointmentsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.fragmanagereport.ManageReportDetailsFragment;
import com.app.scc.fragmanagereport.ManageReportEquipmentViewFragment;
import com.app.scc.fragment.BillToOwnerFragment;
import com.app.scc.fragment.DocumentFragment;
import com.app.scc.fragment.EquipmentFragment;
import com.app.scc.fragment.HistoryLogsFragment;
import com.app.scc.fragment.ImageViewFragment;
import com.app.scc.fragment.JobPartFragment;
import com.app.scc.fragment.JobPartsOrderFragment;
import com.app.scc.fragment.JobSiteTenantFragment;
import com.app.scc.fragment.ManageAppointmentFragment;
import com.app.scc.fragment.ManageJobDetailFragment;
import com.app.scc.fragment.NewAppointmentFragment;
import com.app.scc.fragment.OtherDetailsFragment;
import com.app.scc.fragment.PreviousHistoryFragment;
import com.app.scc.fragment.ScheduleAppointmentFragment;
import com.app.scc.fragment.TechnicalDocLinkFragment;
import com.app.scc.fragment.TechnicalDocumentsFragment;
import com.app.scc.service.SyncService;
import com.app.scc.ui.CustomTypefaceSpan;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

/** The job details screen and what it leads to. */
@RunWith(RobolectricTestRunner.class)
public class JobDetailsTest {

    /**
     * Set by openJob and replaced after recreate; open, back, dialog, okay and nextIntent
     * dereference it, so calling them before openJob throws NullPointerException.
     */
    private MainFragmentActivity activity;

    /** Logs in and opens the details of today's appointment in the given row. */
    private View openJob(int row) {
        activity = AppDriver.startLoggedIn();
        ListView list = top(activity).getView().findViewById(R.id.listManageApp);
        // performItemClick needs a row view, so one is built from the adapter; the item listener
        // receives position row and id 0.
        list.performItemClick(rows(list).getView(row, null, list), row, 0);
        // Navigation is not immediate, so the fragment check goes to waitUntil with a 5000 limit
        // instead of an assertion right after the click.
        waitUntil("job details", 5000, () -> top(activity) instanceof ManageJobDetailFragment);
        return top(activity).getView();
    }

    /**
     * Clicks the view with the given id inside from, then waits for screen to be the top fragment
     * and returns its view. If from lacks the id, findViewById gives null and performClick throws.
     */
    private View open(View from, int id, Class<? extends Fragment> screen) {
        from.findViewById(id).performClick();
        waitUntil(screen.getSimpleName(), 5000, () -> screen.isInstance(top(activity)));
        return top(activity).getView();
    }

    /**
     * The caller names the screen expected after the pop; the simple class name is the label
     * waitUntil reports.
     */
    private void back(Class<? extends Fragment> screen) {
        activity.onBackPressed();
        waitUntil(screen.getSimpleName(), 5000, () -> screen.isInstance(top(activity)));
    }

    private DialogFragment dialog() {
        // Dialogs are located only by the tag "dialog"; the cast on the next line throws
        // ClassCastException if that fragment is not a DialogFragment.
        waitUntil("the dialog", 5000, () -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Answers OK to the alert the app shows. */
    private void okay() {
        // Waits longer than navigation does, up to 20000, and requires an AlertDialog that is
        // showing and has a positive button before clicking it.
        waitUntil("an alert", 20000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, so toasts, list changes and
        // navigation are in place for the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String nextIntent() {
        // Each call consumes one recorded intent. If none was started the result is null and the
        // next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns the action, a space and the decoded data URI. Uri.decode turns %20 into a space,
        // so the geo query can be compared as plain words.
        return intent.getAction() + " " + Uri.decode(intent.getDataString());
    }

    /**
     * Gets the export named by export for the job id and scans its Data array for the first row
     * whose idColumn string equals id. getString throws JSONException when a row lacks that
     * column.
     */
    private static JSONObject serverRow(String export, String jobId, String idColumn, String id) throws Exception {
        JSONArray rows = AppDriver.standIn("PointOfService/" + export, "Ids", jobId).getJSONArray("Data");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(idColumn).equals(id)) {
                return rows.getJSONObject(i);
            }
        }
        // null lets callers check that a row is no longer exported.
        return null;
    }

    @Test
    public void detailsOfAJobAndTheirPages() throws Exception {
        // Row 0 of today's list is expected to hold job J-5001.
        View details = openJob(0);
        assertEquals("J-5001", text(details, R.id.txtJobRefNo));
        assertEquals("Jane Miller", text(details, R.id.txtJobSiteValue));
        assertEquals("Acme Home Warranty", text(details, R.id.txtBillToValue));
        assertEquals("Refrigerator making a loud noise, ice maker not working", text(details, R.id.txtCustomerComplaintValue));
        assertEquals(View.VISIBLE, details.findViewById(R.id.txtStickeyNotes).getVisibility());
        // the notes' regular face reaches their last character
        Spanned notes = (Spanned) ((TextView) details.findViewById(R.id.txtBillingNotes)).getText();
        assertEquals("Billing Note: Bill Acme Home Warranty, claim 55-1200", notes.toString());
        CustomTypefaceSpan[] faces = notes.getSpans(0, notes.length(), CustomTypefaceSpan.class);
        // The last span returned is the one checked. An empty array would make the index -1 and
        // throw rather than fail the assertion.
        assertEquals(notes.length(), notes.getSpanEnd(faces[faces.length - 1]));
        // The three counts are kept as shown, in the form "(n)", and compared later with the size
        // of each page's list.
        String documents = text(details, R.id.txtDocumentCount);
        String parts = text(details, R.id.txtJobPartCount), orders = text(details, R.id.txtJobPartOrderCount);

        View site = open(details, R.id.relJobSite, JobSiteTenantFragment.class);
        assertEquals("12 Oak Street", text(site, R.id.txtCustomerAddress));
        site.findViewById(R.id.imgEmailAddress).performClick();
        assertEquals(Intent.ACTION_SENDTO + " mailto:jane.miller@mail.example", nextIntent());
        site.findViewById(R.id.imgAddress).performClick();
        assertTrue(nextIntent().startsWith(Intent.ACTION_VIEW + " geo:0,0?q=12 Oak Street"));
        // CALL_PHONE is granted before the click; the assertion below expects ACTION_CALL as the
        // next started activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        site.findViewById(R.id.imgMobile).performClick();
        assertEquals(Intent.ACTION_CALL + " tel:555-1001", nextIntent());
        back(ManageJobDetailFragment.class);

        // The details view is looked up again from the top fragment after each back instead of
        // reusing details.
        View bill = open(top(activity).getView(), R.id.relBillTo, BillToOwnerFragment.class);
        assertEquals("PO Box 1200", text(bill, R.id.txtCustomerAddress));
        assertEquals("claims@acme.example", text(bill, R.id.txtEmailAddress));
        back(ManageJobDetailFragment.class);

        // Equipment and the technical documents of one of it
        View equipment = open(top(activity).getView(), R.id.relEquipment, EquipmentFragment.class);
        ListView eqList = equipment.findViewById(R.id.listEquipment);
        // At least two equipment rows are required. Row 0 is built from the adapter, and open
        // clicks the document link inside that built row.
        assertTrue(eqList.getAdapter().getCount() >= 2);
        View fridge = eqList.getAdapter().getView(0, null, eqList);
        assertEquals("Whirlpool", text(fridge, R.id.txtBrand));
        View techDoc = open(fridge, R.id.txtTechnicalDoc, TechnicalDocLinkFragment.class);
        assertEquals("Model: WRF555SDFZ", text(techDoc, R.id.txtModel));
        ListView common = techDoc.findViewById(R.id.listManageInvoice);
        // The common parts fill in after the screen opens, so their count of 3 is polled for up to
        // 20000.
        waitUntil("the common parts", 20000, () -> common.getAdapter().getCount() == 3);
        assertEquals("W10295370A", text(common.getAdapter().getView(0, null, common), R.id.txtPartNo));
        techDoc.findViewById(R.id.txtService).performClick();
        // The service link is URL_SERVICE followed directly by the model.
        assertEquals(Intent.ACTION_VIEW + " " + TechnicalDocLinkFragment.URL_SERVICE + "WRF555SDFZ", nextIntent());
        techDoc.findViewById(R.id.txtWarrantity).performClick();
        // The warranty link must end with the model and a Serial query value.
        assertTrue(nextIntent().endsWith("WRF555SDFZ&Serial=K12345678"));
        back(EquipmentFragment.class);
        // Clicking the built row with position 0 opens the equipment view, and back returns to the
        // list.
        eqList.performItemClick(fridge, 0, 0);
        waitUntil("the equipment", 5000, () -> top(activity) instanceof ManageReportEquipmentViewFragment);
        back(EquipmentFragment.class);
        back(ManageJobDetailFragment.class);

        View schedule = open(top(activity).getView(), R.id.relSchApp, ScheduleAppointmentFragment.class);
        ListView appointments = schedule.findViewById(R.id.listSchEquip);
        // The first scheduled appointment's reference is shown with a leading "#".
        assertEquals("#A-6001", text(appointments.getAdapter().getView(0, null, appointments), R.id.txtRefNo));
        back(ManageJobDetailFragment.class);

        View other = open(top(activity).getView(), R.id.relOtherDetails, OtherDetailsFragment.class);
        assertEquals("D-88121", text(other, R.id.txtDispatchNo));
        assertEquals("A-4411", text(other, R.id.txtAuth));
        back(ManageJobDetailFragment.class);

        View calls = open(top(activity).getView(), R.id.relHistoryLogs, HistoryLogsFragment.class);
        String history = notes(calls);
        // Job history must hold the job's notes but not the "start relay" note, which belongs to
        // previous history.
        assertTrue(history.contains("Dog in backyard") && history.contains("Warranty card") && !history.contains("start relay"));
        back(ManageJobDetailFragment.class);
        View previous = open(top(activity).getView(), R.id.relPreviousHistory, PreviousHistoryFragment.class);
        // notes() puts '|' after each row, so a single row ends with one '|'.
        assertEquals("Replaced start relay; fan is noisy, customer to call back|", notes(previous));
        back(ManageJobDetailFragment.class);

        View docs = open(top(activity).getView(), R.id.relDocument, DocumentFragment.class);
        ListView docList = docs.findViewById(R.id.listEquipment);
        // The count shown on the details screen must equal the document list's size, wrapped in
        // parentheses.
        assertEquals("(" + docList.getAdapter().getCount() + ")", documents);
        back(ManageJobDetailFragment.class);
        ListView used = open(top(activity).getView(), R.id.relJobParts, JobPartFragment.class).findViewById(R.id.listJobPart);
        assertEquals("(" + rows(used).getCount() + ")", parts);
        back(ManageJobDetailFragment.class);
        ListView ordered = open(top(activity).getView(), R.id.relJobPartsOrder, JobPartsOrderFragment.class)
                .findViewById(R.id.listJobPartOrder);
        assertEquals("(" + rows(ordered).getCount() + ")", orders);
        // Besides matching the label, at least two ordered parts must exist.
        assertTrue(rows(ordered).getCount() >= 2);
        back(ManageJobDetailFragment.class);

        // Technical documents for all the job's equipment, from the report hub: exact and similar models
        View report = open(top(activity).getView(), R.id.relTabReport, ManageReportDetailsFragment.class);
        View lookup = open(report, R.id.relTechnicalDocuments, TechnicalDocumentsFragment.class);
        ListView exact = lookup.findViewById(R.id.listManageInvoice);
        ListView similar = lookup.findViewById(R.id.listManageInvoiceSimilar);
        // The exact-model parts load after opening; 3 are expected for the first model and 2
        // similar models.
        waitUntil("the parts of the models", 20000, () -> exact.getAdapter().getCount() == 3);
        assertEquals(2, similar.getAdapter().getCount());
        assertEquals("WRF555SDFZ09", text(similar.getAdapter().getView(0, null, similar), R.id.txtModel));
        ListView models = lookup.findViewById(R.id.listTechDocLink);
        // Selecting model row 1 switches the screen to the second model.
        models.performItemClick(models.getAdapter().getView(1, null, models), 1, 0);
        // the screen's own model line (the list rows hold views of the same id)
        assertEquals("Model: MDB4949SHZ", ((TextView) ((android.view.ViewGroup) lookup).getChildAt(3)).getText().toString());
        // Right after the switch the exact-parts list is empty.
        assertEquals(0, exact.getAdapter().getCount());
    }

    /**
     * Both history screens use listHistoryLogs. Each row is built from the adapter and its txtNote
     * is followed by '|'. An empty list gives "".
     */
    private static String notes(View screen) {
        ListView list = screen.findViewById(R.id.listHistoryLogs);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.append(text(list.getAdapter().getView(i, null, list), R.id.txtNote)).append('|');
        }
        return all.toString();
    }

    @Test
    public void createAppointmentAndAddOn() throws Exception {
        // Row 2 is expected to be job J-5003.
        View details = openJob(2);
        assertEquals("J-5003", text(details, R.id.txtJobRefNo));

        // The portal's form for the job; a wrong date is refused, then the appointment is made
        View create = open(details, R.id.relTabCreateAppt, NewAppointmentFragment.class);
        // page() reads the web view's content, which must name the job.
        assertTrue(page(create.findViewById(R.id.webview)).contains("New appointment for J-5003"));
        // The form request is built by hand and sent through AppDriver.fetchPage rather than the
        // web view. The date is appended last so each attempt varies only the date.
        String form = BuildConfig.LINK_URL + "mobile/appointment/create?jobId=5003&timeframeId=2&technicianId=102&notes=Second+visit&date=";
        assertTrue(AppDriver.fetchPage(form + "next+week").contains("Please choose a date"));
        // LocalDate.toString gives ISO yyyy-MM-dd, two days after the test runs, and the reply
        // must echo it.
        String day = LocalDate.now().plusDays(2).toString();
        assertTrue(AppDriver.fetchPage(form + day).contains("created for J-5003 on " + day));
        back(ManageJobDetailFragment.class);

        // The add-on job, then the sync it offers brings it into today's list
        top(activity).getView().findViewById(R.id.relAddOn).performClick();
        DialogFragment addOn = dialog();
        addOn.getView().findViewById(R.id.btnSave).performClick();
        // Saving with an empty description is refused with a toast and the dialog stays open for
        // the next steps.
        assertEquals("Please enter problem description", ShadowToast.getTextOfLatestToast());
        // The nanoTime suffix makes the description unique per run, so the Complain lookups find
        // only this run's job.
        String problem = "Ice maker leaking " + System.nanoTime();
        AppDriver.type(addOn.getView(), R.id.edtProblemDescription, problem);
        AppDriver.type(addOn.getView(), R.id.edtBillingNotes, "Customer pays");
        addOn.getView().findViewById(R.id.btnSave).performClick();
        okay();
        // Waits up to 120000 for both the list screen to be on top and the job row to exist; db
        // returns the count as a string, hence the comparison with "0".
        waitUntil("the new job downloaded", 120000, () -> top(activity) instanceof ManageAppointmentFragment
                && !db("SELECT COUNT(*) FROM Jobs WHERE Complain = ?", problem).equals("0"));
        String jobId = db("SELECT JobId FROM Jobs WHERE Complain = ?", problem);
        assertEquals("Customer pays", db("SELECT BillingNotes FROM Jobs WHERE JobId = ?", jobId));
        // The add-on carries customer 3003 over from J-5003.
        assertEquals("3003", db("SELECT CustomerId FROM Jobs WHERE JobId = ?", jobId));
        ListView list = top(activity).getView().findViewById(R.id.listManageApp);
        String refs = "";
        // Each reference is followed by a space, so the check for "#J-" + jobId + " " cannot match
        // a longer id. For jobId 12, "#J-123 " does not match.
        for (int i = 0; i < rows(list).getCount(); i++) {
            refs += text(rows(list).getView(i, null, list), R.id.txtJobRefNo) + " ";
        }
        assertTrue(refs.contains("#J-" + jobId + " "));
    }

    @Test
    public void stickyNoteAndDocumentsUploaded() throws Exception {
        // Row 1 is job 5002, the id later used to read the server exports.
        View details = openJob(1);

        // A sticky note from the report hub, uploaded by the background sync
        View report = open(details, R.id.relTabReport, ManageReportDetailsFragment.class);
        report.findViewById(R.id.relStickyNote).performClick();
        DialogFragment sticky = dialog();
        sticky.getView().findViewById(R.id.btnSave).performClick();
        // An empty note is refused before anything is stored.
        assertEquals("Please enter sticky note", ShadowToast.getTextOfLatestToast());
        String note = "Side door sticks " + System.nanoTime();
        AppDriver.type(sticky.getView(), R.id.edtDesc, note);
        sticky.getView().findViewById(R.id.btnSave).performClick();
        assertEquals("Sticky note added successfully", ShadowToast.getTextOfLatestToast());
        // is_sync is 0 until syncAll, which runs on the test thread, and 1 once the note is
        // uploaded.
        assertEquals("0", db("SELECT is_sync FROM CallPadHistoryLogs WHERE Note = ?", note));
        SyncService.syncAll(activity);
        assertEquals("1", db("SELECT is_sync FROM CallPadHistoryLogs WHERE Note = ?", note));
        String noteId = db("SELECT CallPadHistoryLogId FROM CallPadHistoryLogs WHERE Note = ?", note);
        // The server copy is found in the job's export by the local CallPadHistoryLogId.
        JSONObject held = serverRow("export-callpad-history-log-data", "5002", "CallPadHistoryLogId", noteId);
        assertEquals(note, held.getString("Note"));
        assertEquals(1, held.getInt("IsStickyNote"));
        assertEquals("Tom Technician", held.getString("CreatedByName"));
        back(ManageJobDetailFragment.class);
        // After the note, the details screen shows its sticky-note marker.
        assertEquals(View.VISIBLE, top(activity).getView().findViewById(R.id.txtStickeyNotes).getVisibility());

        // Documents: a picture from the gallery added, viewed, uploaded with its file, deleted
        View docs = open(top(activity).getView(), R.id.relDocument, DocumentFragment.class);
        ListView list = docs.findViewById(R.id.listEquipment);
        int before = list.getAdapter().getCount();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        docs.findViewById(R.id.imgCamera).performClick();
        // AppointmentsTest.choose picks index 1 of the chooser, which the following steps treat as
        // the gallery pick.
        AppointmentsTest.choose(activity, 1);
        File picture = new File(activity.getCacheDir(), "dryer-label.jpg");
        // A small text file with a .jpg name stands for the picture; its bytes are compared with
        // the uploaded file later.
        Files.write(picture.toPath(), "label of the dryer".getBytes(StandardCharsets.UTF_8));
        // The result is delivered to the intent the app started for a result, carrying the file
        // URI.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        DialogFragment add = dialog();
        assertEquals("dryer-label.jpg", text(add.getView(), R.id.txtImageName));
        add.getView().findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter description", ShadowToast.getTextOfLatestToast());
        AppDriver.type(add.getView(), R.id.edtDesc, "Dryer rating label");
        add.getView().findViewById(R.id.btnSave).performClick();
        assertEquals("Document added successfully", ShadowToast.getTextOfLatestToast());
        // The list grows by exactly one row.
        assertEquals(before + 1, list.getAdapter().getCount());
        SyncService.syncAll(activity);
        // The document's id is kept in its CallPadHistoryLogId column and is found by its
        // description.
        String docId = db("SELECT CallPadHistoryLogId FROM Document WHERE Note = ?", "Dryer rating label");
        assertEquals("1", db("SELECT is_sync FROM Document WHERE CallPadHistoryLogId = ?", docId));
        JSONObject doc = serverRow("export-document-data", "5002", "CallPadHistoryLogId", docId);
        assertEquals("Dryer rating label", doc.getString("Note"));
        // The export's Document value is fetched as a page and must return the bytes written
        // earlier.
        assertEquals("label of the dryer", AppDriver.fetchPage(doc.getString("Document")));
        // The same id must also appear in the history log export.
        assertNotNull(serverRow("export-callpad-history-log-data", "5002", "CallPadHistoryLogId", docId));

        // The new document is expected in position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dryer rating label", text(row, R.id.txtDesc));
        list.performItemClick(row, 0, 0);
        waitUntil("the document", 5000, () -> top(activity) instanceof ImageViewFragment);
        back(DocumentFragment.class);
        // The list is looked up again after back instead of reusing the earlier reference.
        list = top(activity).getView().findViewById(R.id.listEquipment);
        list.getAdapter().getView(0, null, list).findViewById(R.id.txtDelete).performClick();
        okay();
        assertEquals("Document removed successfully", ShadowToast.getTextOfLatestToast());
        // Deleting brings the count back to the value before the add.
        assertEquals(before, list.getAdapter().getCount());
        SyncService.syncAll(activity);
        // After the next sync the local row is gone and the server export no longer has it.
        assertEquals("0", db("SELECT COUNT(*) FROM Document WHERE CallPadHistoryLogId = ?", docId));
        assertFalse(serverRow("export-document-data", "5002", "CallPadHistoryLogId", docId) != null);
    }

    /** In landscape the job's read-only details show beside; re-created (e.g. rotated), that pane keeps its job. */
    @Test
    @Config(qualifiers = "land")
    public void detailsPaneKeepsItsJobWhenRecreated() {
        // Job J-5002 is opened before the activity is re-created.
        openJob(1);
        // The controller returns the new activity and the field is replaced, so top() and the
        // helpers read it.
        activity = AppDriver.controller.recreate().get();
        waitUntil("today's appointments", 5000, () -> top(activity) instanceof ManageAppointmentFragment);
        // frmContainer holds the details pane beside the appointment list.
        View pane = activity.getSupportFragmentManager().findFragmentById(R.id.frmContainer).getView();
        assertEquals("J-5002", text(pane, R.id.txtJobRefNo));
        // The pane's bottom bar is hidden, so the pane offers no actions.
        assertEquals(View.GONE, pane.findViewById(R.id.linBottom).getVisibility());
    }
}
