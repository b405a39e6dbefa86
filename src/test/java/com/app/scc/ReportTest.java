/*
 * Drives the report hub opened from today's appointments and the equipment and report screens
 * behind it. The class also holds the UI helpers that PaymentTest and ReportPartsTest import.
 * Screens are reached by tapping a view and calling waitUntil, with up to 5000 ms, until the top
 * fragment is of the wanted class and has a view. Each step is checked by its toast, by the local
 * database through db, and, after SyncService.syncAll, by the server's export rows found with row.
 * Lookups that find nothing throw AssertionError, except row on an export reply, which returns
 * null so callers can assert that a row is absent.
 */
package com.app.scc;

import static com.app.scc.AppDriver.*;
import static com.app.scc.AppointmentsTest.db;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.fragmanagereport.ManageReportDetailsFragment;
import com.app.scc.fragmanagereport.ManageReportEquipmentViewFragment;
import com.app.scc.fragmanagereport.ReportEquipmentFragment;
import com.app.scc.fragmanagereport.ReportFragment;
import com.app.scc.fragmanagereport.ReportListCustEquipmentFragment;
import com.app.scc.model.ClsAppointment;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.service.SyncService;
import com.app.scc.ui.CustomSpinner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The report hub, equipment and report (fragmanagereport), from today's appointments to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /** Check in, check out and no-show on the hub; the appointment report upload carries them. */
    @Test
    public void hubChecksInOutAndMarksNoShow() throws Exception {
        MainFragmentActivity a = startLoggedIn();
        // Appointment 6003 belongs to job 5003; the hub shows its reference and job-site line.
        View hub = openHub(a, "6003");
        assertEquals("J-5003", text(hub, R.id.txtJobRefNo));
        assertEquals("Job Site / Tenant - ", text(hub, R.id.txtJobSite));
        assertEquals("Linda Garcia", text(hub, R.id.txtJobSiteValue));

        click(hub, R.id.relChqIn, "Successfully checked In");
        String in = db("SELECT JobStartTime FROM JobAppointments WHERE JobAppointmentId = ?", "6003");
        // Characters 11 to 15 of the stored start time are HH:mm in the date-T-time form (as in
        // "T00:00:00" checked below), e.g. "09:30", which the check-in label must show.
        assertTrue(text(hub, R.id.txtChqIn).contains(in.substring(11, 16)));
        click(hub, R.id.relChqOut, "Successfully checked Out");
        // Marking no-show stores appointment status 20 and sets the job's Status to 1.
        click(hub, R.id.relMarkAsNoShow, a.getString(R.string.appointment_marked_as_no_show_saved_successfully));
        assertEquals("20", db("SELECT JobStatus FROM JobAppointments WHERE JobAppointmentId = ?", "6003"));
        assertEquals("1", db("SELECT Status FROM Jobs WHERE JobId = ?", "5003"));

        SyncService.syncAll(a);
        // is_sync2 set to 1 marks the appointment's report as uploaded.
        assertEquals("1", db("SELECT is_sync2 FROM JobAppointments WHERE JobAppointmentId = ?", "6003"));
        // The appointment export nests its rows under Data.JobAppointments, so row is given that
        // table name.
        JSONObject appt = row(standIn("PointOfService/export-technician-schedule-appointment-data",
                "CompanyId", "1"), "JobAppointments", "JobAppointmentId", "6003");
        assertEquals(in, appt.getString("JobStartTime"));
        assertEquals("20", appt.getString("JobStatus"));
        // With no description typed, the default no-show text is what goes up as
        // ReportDescription.
        assertEquals(a.getString(R.string.mark_as_no_show_default_description), appt.getString("ReportDescription"));
        assertEquals("1", row(standIn("PointOfService/export-technician-schedule-job-data", "Ids", "5003"),
                null, "JobId", "5003").getString("Status"));
    }

    /** The job's equipment, adding the customer's other equipment, creating and editing equipment. */
    @Test
    public void equipmentIsLinkedCreatedEditedAndUploaded() throws Exception {
        MainFragmentActivity a = startLoggedIn();
        View hub = openHub(a, "6002");
        ListView list = open(a, hub, R.id.relEquipments, ReportEquipmentFragment.class).findViewById(R.id.listEquipment);
        int n = list.getAdapter().getCount();
        // The dryer's position is taken now, while the list shows only the job's original
        // equipment, and reused after two rows are added.
        int dryer = at(list, R.id.txtModel, "WED4815EW");

        // On the job's equipment screen imgAddEqp opens the customer's other equipment; checking a
        // row there links it to the job.
        ListView cust = open(a, top(a).getView(), R.id.imgAddEqp, ReportListCustEquipmentFragment.class)
                .findViewById(R.id.listEquipment);
        assertTrue(cust.getAdapter().getCount() >= 2);
        click(row(cust, at(cust, R.id.txtModel, "JB645RKSS")), R.id.checkConfirm, "Equipment added successfully");

        // On the customer's list imgAddEqp opens an empty equipment form.
        View form = open(a, top(a).getView(), R.id.imgAddEqp, ManageReportEquipmentViewFragment.class);
        // A picked image whose path cannot be resolved leaves the form as it was
        top(a).onActivityResult(ManageReportEquipmentViewFragment.PICKFILE_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.gone/images/1")));
        // Appliance type is the first field a save requires.
        click(form, R.id.btnSave, "Please select appliance type");
        pick(form.findViewById(R.id.spinnerApplianceType), "Washer");
        pick(form.findViewById(R.id.spinnerBrand), "GE");
        type(form, R.id.edtModel, "GTW465ASNWW");
        type(form, R.id.edtSerial, "N123");
        click(form, R.id.btnSave, "Equipment saved successfully");
        // Saving returns to the customer's list and Back to the job's list, which now has n + 2
        // rows: the linked one and the created one.
        waitUntil("the customer's equipment", 5000, () -> top(a) instanceof ReportListCustEquipmentFragment);
        a.onBackPressed();
        waitUntil("the job's equipment", 5000, () -> top(a) instanceof ReportEquipmentFragment);
        list = top(a).getView().findViewById(R.id.listEquipment);
        assertEquals(n + 2, list.getAdapter().getCount());

        // Passing a null view with the dryer's position opens its filled-in form, as the serial
        // number shows.
        list.performItemClick(null, dryer, 0);
        waitUntil("the equipment form", 5000, () -> top(a) instanceof ManageReportEquipmentViewFragment);
        form = top(a).getView();
        assertEquals("M99887766", ((TextView) form.findViewById(R.id.edtSerial)).getText().toString());
        type(form, R.id.edtLocation, "Basement");
        click(form, R.id.btnSave, "Equipment saved successfully");

        SyncService.syncAll(a);
        // After the upload, neither the equipment table nor the job-equipment links have unsent
        // rows.
        assertEquals("0", db("SELECT COUNT(*) FROM CustomerEquipments WHERE is_sync = 0"));
        assertEquals("0", db("SELECT COUNT(*) FROM CallPadEquipments WHERE is_sync = 0"));
        String newId = db("SELECT CustomerEquipmentId FROM CustomerEquipments WHERE Model = ?", "GTW465ASNWW");
        JSONObject eqp = standIn("PointOfService/export-customer-equipment-data", "CustomerIds", "3002");
        // The server holds the edited dryer (14003) with its new location and the new washer as
        // ApplianceTypeId 4.
        assertEquals("Basement", row(eqp, null, "CustomerEquipmentId", "14003").getString("Location"));
        assertEquals("4", row(eqp, null, "CustomerEquipmentId", newId).getString("ApplianceTypeId"));
        JSONObject links = standIn("PointOfService/export-callpad-equipment-data", "Ids", "5002");
        // Both the linked equipment (14006) and the new one are tied to the job on the server, the
        // new one to CallPad 4002.
        assertNotNull(row(links, null, "CustomerEquipmentId", "14006"));
        assertEquals("4002", row(links, null, "CustomerEquipmentId", newId).getString("CallPadId"));

        // A row shown before the upload re-keyed its equipment opens an empty form, which saves as new equipment
        waitUntil("the job's equipment", 5000, () -> top(a) instanceof ReportEquipmentFragment && top(a).getView() != null);
        list = top(a).getView().findViewById(R.id.listEquipment);
        list.performItemClick(null, at(list, R.id.txtModel, "GTW465ASNWW"), 0);
        waitUntil("the equipment form", 5000, () -> top(a) instanceof ManageReportEquipmentViewFragment);
        form = top(a).getView();
        pick(form.findViewById(R.id.spinnerApplianceType), "Washer");
        pick(form.findViewById(R.id.spinnerBrand), "GE");
        click(form, R.id.btnSave, "Equipment saved successfully");
        // The form saved from the stale row ends as one new, unsent equipment row flagged IsNew.
        assertEquals("1", db("SELECT COUNT(*) FROM CustomerEquipments WHERE is_sync = 0 AND IsNew = 1"));
    }

    /** The report: times, status, description, next job count, parts used; the upload carries the job status. */
    @Test
    public void reportIsWrittenSavedAndUploaded() throws Exception {
        MainFragmentActivity a = startLoggedIn();
        View report = open(a, openHub(a, "6002"), R.id.relReport, ReportFragment.class);
        // txtIcon opens the start-time list and txtEndTime the end-time list; pickShown taps the
        // entries shown as 00:00 and 23:45.
        report.findViewById(R.id.txtIcon).performClick();
        pickShown("00:00");
        report.findViewById(R.id.txtEndTime).performClick();
        pickShown("23:45");
        type(report, R.id.edtDesc, "Replaced the heating element");
        // A save before a status is chosen is refused.
        click(report, R.id.btnSave, "Status is required while reporting");
        report.findViewById(R.id.radioComplete).performClick();
        // imgUp raises the next-job count by exactly one.
        int next = Integer.parseInt(text(report, R.id.txtNextJobCount)) + 1;
        report.findViewById(R.id.imgUp).performClick();
        assertEquals("" + next, text(report, R.id.txtNextJobCount));
        LinearLayout used = report.findViewById(R.id.linearJobPartOrder);
        assertTrue(used.getChildCount() >= 1);
        // This save raises an alert, which confirm answers before the parts are marked.
        report.findViewById(R.id.btnSave).performClick();
        confirm();
        // A long press marks the part (on the warehouse's hold) not used
        used.getChildAt(0).findViewById(R.id.linearMain).performLongClick();
        // The long press stores IsGray 1 for order 9203 in PartListCheck.
        assertEquals("1", db("SELECT IsGray FROM PartListCheck WHERE PartIdPartOrderQueueId = ?", "9203"));
        // Each unchecked part box is checked, and each check raises its own alert, answered before
        // the next box.
        for (int i = 0; i < used.getChildCount(); i++) {
            CheckBox box = used.getChildAt(i).findViewById(R.id.checkConfirm);
            if (!box.isChecked()) {
                box.performClick();
                confirm();
            }
        }
        click(report, R.id.btnSave, "Report saved successfully");
        waitUntil("the hub", 5000, () -> top(a) instanceof ManageReportDetailsFragment);
        // Saving returns to the hub and sets job 5002's Status to 8.
        assertEquals("8", db("SELECT Status FROM Jobs WHERE JobId = ?", "5002"));

        SyncService.syncAll(a);
        assertEquals("1", db("SELECT is_sync2 FROM JobAppointments WHERE JobAppointmentId = ?", "6002"));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        JSONObject appt = row(standIn("PointOfService/export-technician-schedule-appointment-data",
                "CompanyId", "1"), "JobAppointments", "JobAppointmentId", "6002");
        assertEquals("Replaced the heating element", appt.getString("ReportDescription"));
        // The picked times go up as today's date joined by T to the time with seconds.
        assertEquals(today + "T00:00:00", appt.getString("JobStartTime"));
        assertEquals(today + "T23:45:00", appt.getString("JobEndTime"));
        // The appointment goes up with JobStatus 3, while the job carries Status 8 and the raised
        // next-job count.
        assertEquals("3", appt.getString("JobStatus"));
        JSONObject job = row(standIn("PointOfService/export-technician-schedule-job-data", "Ids", "5002"), null, "JobId", "5002");
        assertEquals("8", job.getString("Status"));
        assertEquals("" + next, job.getString("NextJobCount"));
        // Checking the part marks order 9203 installed on the server.
        assertEquals("Instld", row(standIn("PointOfService/export-technician-schedule-part-order-queue-data",
                "Ids", "5002"), null, "PartOrderQueueId", "9203").getString("HoldLocation"));
    }

    // ---- helpers

    /** Taps "Report" on the appointment's row of today's list and waits for the report hub. */
    static View openHub(MainFragmentActivity a, String appointmentId) {
        // The list of today's appointments on the top fragment; matching by adapter item finds a
        // row whether or not it is laid out on screen.
        ListView list = top(a).getView().findViewById(R.id.listManageApp);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ClsAppointment && appointmentId.equals(((ClsAppointment) item).getAppointmentId())) {
                // A new row view is built with adapter.getView and its Report button tapped.
                adapter.getView(i, null, list).findViewById(R.id.txtReport).performClick();
                waitUntil("the report hub", 5000, () -> top(a) instanceof ManageReportDetailsFragment);
                return top(a).getView();
            }
        }
        throw new AssertionError("no appointment " + appointmentId + " in today's list");
    }

    /** Taps a row of the hub (or an add button) and waits for the screen it opens. */
    static View open(MainFragmentActivity a, View root, int id, Class<? extends Fragment> screen) {
        // Waits for both the fragment class and its view, so callers can look up child views at
        // once.
        root.findViewById(id).performClick();
        waitUntil(screen.getSimpleName(), 5000, () -> screen.isInstance(top(a)) && top(a).getView() != null);
        return top(a).getView();
    }

    /** The dialog fragment shown (tag "dialog"), once its view is up. */
    static View dialog(MainFragmentActivity a) {
        waitUntil("the dialog", 5000, () -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag("dialog");
            // The fragment tagged "dialog" must exist, have its view and have a showing Dialog;
            // the tag is the only thing that identifies it.
            return f != null && f.getView() != null && ((DialogFragment) f).getDialog().isShowing();
        });
        return a.getSupportFragmentManager().findFragmentByTag("dialog").getView();
    }

    /** Answers the latest alert (a confirmation) with OK / Yes. */
    static void confirm() {
        // Waits until the newest dialog is a showing AlertDialog, then taps its positive button.
        waitUntil("the alert", 5000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the answer", 5000, () -> true);
    }

    /** Chooses a value in a CustomSpinner as the user does: open its list and tap the entry. */
    static void pick(CustomSpinner spinner, String value) {
        // performClick opens the spinner's popup list; pickShown then taps the matching entry.
        spinner.performClick();
        pickShown(value);
    }

    static void pickShown(String value) {
        waitUntil("the list", 5000, () -> true);
        // Takes the most recent ListPopupWindow of the application, so it must be the list just
        // opened.
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        ListAdapter adapter = popup.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Entries are ClsKeyValue items matched on the string form of getValue, e.g. "Washer"
            // or "23:45"; the first match is tapped.
            if (value.equals(String.valueOf(((ClsKeyValue) adapter.getItem(i)).getValue()))) {
                popup.performItemClick(i);
                waitUntil("the choice", 5000, () -> true);
                return;
            }
        }
        throw new AssertionError("no " + value + " in the list");
    }

    /** The position of the row whose view shows the text. */
    static int at(ListView list, int id, String text) {
        // Rebuilds each row view and returns the first position whose view with that id shows
        // exactly the text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(text(row(list, i), id))) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static View row(ListView list, int position) {
        // Builds a new view for the position with no view to reuse, so reading it or tapping in it
        // does not depend on what is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a view and waits for the toast it shows. */
    static void click(View root, int id, String toast) {
        // The toast count taken before the tap makes the wait require a new toast, even when the
        // previous one had the same text.
        int shown = ShadowToast.shownToastCount();
        root.findViewById(id).performClick();
        waitUntil("toast " + toast, 5000, () -> ShadowToast.shownToastCount() > shown
                && toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of an export reply (Data, or Data[table]) whose column holds the value. */
    static JSONObject row(JSONObject reply, String table, String column, String value) throws Exception {
        // With table null, the rows are the Data array; otherwise they are the named array inside
        // the Data object. A missing column reads as an empty string through optString, and the
        // first matching row is returned.
        JSONArray rows = table == null ? reply.getJSONArray("Data") : reply.getJSONObject("Data").getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).optString(column))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }
}
