/*
 * Robolectric tests of the upload queue in QueryDatabase, with the same fresh-database setup as
 * the screens test. Pending rows (is_sync 0, or is_sync2 0 for the appointment report) are read
 * one at a time, each read starting after the _id of the last row handed out. A row is marked
 * synced only when the stamp passed back equals its stored sync_date_millis. Local ids are
 * replaced by server ids in the row and in the tables that point at it. deleteAllRecords and
 * onDelete differ in which tables they spare, and checkForSync reports whether anything still
 * waits.
 */
package com.app.scc.database;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.app.scc.model.ClsEmail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The upload queue of QueryDatabase on the real schema: pending rows, flags, re-keying, clearing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueryDatabaseSyncTest {
    private final QueryDatabase q = QueryDatabase.getInstance();
    private SQLiteDatabase db;

    @Before
    public void freshDatabase() {
        com.app.scc.prefs.PreferenceData.init(RuntimeEnvironment.getApplication());
        DBAdapter.instance = null;
        DBAdapter.sqliteDatabaseHelper = null;
        DBAdapter.getInstance(RuntimeEnvironment.getApplication()).openDatabase();
        db = DBAdapter.getDBAdapter().getDatabase();
    }

    @After
    public void closeDatabase() {
        DBAdapter.getDBAdapter().closeDatabase();
    }

    /**
     * Returns the insert's rowid, which is the _id that the sync readers use to step through
     * pending rows.
     */
    private long row(String table, Object... keyValues) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < keyValues.length; i += 2)
            cv.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        return db.insert(table, null, cv);
    }

    /**
     * Gives the first column of the first row; stringForQuery throws if the query yields no row.
     */
    private String get(String sql, String... args) {
        return android.database.DatabaseUtils.stringForQuery(db, sql, args);
    }

    // ---- pending detection and flagging after an upload reply

    @Test
    public void pendingRowsAreReadInTurnAndFlaggedByTheReply() {
        // Already synced, so the reader skips it even though it has the lowest _id.
        row("JobPart", "JobPartId", "11", "is_sync", 1, "sync_date_millis", 100);
        long first = row("JobPart", "JobPartId", "12", "is_sync", 0, "IsNew", 1, "sync_date_millis", 200);
        long second = row("JobPart", "JobPartId", "13", "is_sync", 0, "sync_date_millis", 300);

        // -1 starts from the beginning. The next call passes the _id just read (first, then
        // second), and null means no pending row lies beyond that _id.
        ContentValues cv = q.syncJobPart(-1);
        assertEquals(first, (long) cv.getAsInteger("_id"));
        assertEquals("12", cv.getAsString("JobPartId"));
        assertEquals("200", cv.getAsString("sync_date_millis"));
        assertEquals(second, (long) q.syncJobPart((int) first).getAsInteger("_id"));
        assertNull(q.syncJobPart((int) second));

        // The stamp "200" equals the stored 200, so part 12 becomes synced.
        q.syncUpdateJobPartSyncFlag("12", true, "200");
        // The stamp "299" differs from the stored 300, so part 13 stays pending.
        q.syncUpdateJobPartSyncFlag("13", true, "299");
        assertEquals("1", get("SELECT is_sync FROM JobPart WHERE JobPartId = ?", "12"));
        assertEquals("0", get("SELECT is_sync FROM JobPart WHERE JobPartId = ?", "13"));
    }

    @Test
    public void appointmentReportWaitsOnIsSync2AndCarriesTheJobStatus() {
        row("Jobs", "JobId", "7", "Status", "8", "NextJobCount", "2");
        // This appointment is already synced for status and confirm (is_sync 1), but its report is
        // not (is_sync2 0).
        row("JobAppointments", "JobAppointmentId", "70", "JobId", "7", "is_sync", 1, "is_sync2", 0,
                "sync_date_millis", 5);

        // The status/confirm queue is empty, yet the report reader finds the row. The report
        // carries the job's Status, renamed JobsStatus, and its NextJobCount.
        assertTrue(q.syncJobAppointmentStatusAndConfirm().isEmpty());
        ContentValues report = q.syncJobAppointmentReport(-1);
        assertEquals("8", report.getAsString("JobsStatus"));
        assertEquals("2", report.getAsString("NextJobCount"));

        // With the matching stamp "5", is_sync2 becomes 1. After that, no reader finds the row and
        // checkForSync sees nothing pending.
        q.syncUpdateJobAppointmentSync2Flag("70", true, "5");
        assertNull(q.syncJobAppointmentReport(-1));
        assertFalse(q.checkForSync());
    }

    // ---- re-keying a row and its dependants to a server id

    @Test
    public void partOrderTakesTheServerIdWithItsPartListCheck() {
        // A locally created order with a negative id, plus a PartListCheck row that points at it
        // by that id.
        row("PartOrdersQueue", "PartOrderQueueId", "-5", "IsNew", 1, "is_sync", 0, "sync_date_millis", 9);
        row("PartListCheck", "PartIdPartOrderQueueId", "-5", "IsChecked", 1);
        ContentValues details = new ContentValues();
        details.put("PartOrderQueueId", "501");
        details.put("Avability", "In stock");
        details.put("is_sync", true);
        details.put("IsNew", false);

        // The update is keyed by the old id and the stamp. The details supply the server id and
        // fields, and the booleans are stored as 1 and 0, as the concatenated result below shows.
        q.syncUpdatePartOrderQueue("-5", "9", details);

        assertEquals("1|0|In stock", get("SELECT is_sync || '|' || IsNew || '|' || Avability FROM PartOrdersQueue"
                + " WHERE PartOrderQueueId = ?", "501"));
        // The dependent check row now points at 501 instead of -5.
        assertEquals("501", get("SELECT PartIdPartOrderQueueId FROM PartListCheck"));
    }

    @Test
    public void invoiceTakesTheServerIdWithItsPartsEquipmentServicesAndMail() {
        row("JobInvoices", "InvoiceId", "-1", "IsNew", 1, "is_sync", 0, "sync_date_millis", 4);
        row("InvoiceParts", "invoicePartId", "1", "InvoiceId", "-1", "is_sync", 0);
        row("InvoiceEquipments", "InvoiceEquipmentId", "2", "InvoiceId", "-1", "is_sync", 0);
        row("JobServicePerformed", "ServicePerformedId", "3", "InvoiceId", "-1", "is_sync", 0);
        // The mail row is stored with is_sync 1, yet it is not handed out while its InvoiceId is
        // still the local -1.
        row("SendEmail", "InvoiceId", "-1", "Request", "[]", "is_sync", 1);
        assertNull("mail waits for its invoice", q.getInvoiceEmailRequest());

        // These three calls, in turn, re-key the invoice row itself, then its parts, equipment and
        // services, and then its mail, all from -1 to 900.
        q.syncUpdateJobInvoice("-1", "900", "4");
        q.syncUpdateInvoiceIdsToEquipmentPartsServicePerformed("-1", "900");
        q.syncUpdateInvoiceIdsToEmail("-1", "900");

        assertEquals("1|0", get("SELECT is_sync || '|' || IsNew FROM JobInvoices WHERE InvoiceId = ?", "900"));
        assertEquals("900", get("SELECT InvoiceId FROM InvoiceParts"));
        assertEquals("900", get("SELECT InvoiceId FROM InvoiceEquipments"));
        assertEquals("900", get("SELECT InvoiceId FROM JobServicePerformed"));
        // Re-keying leaves the dependants' is_sync at 0, so they are still pending upload.
        assertEquals("0", get("SELECT is_sync FROM InvoiceParts"));
        assertEquals("900", q.getInvoiceEmailRequest().getInvoiceId());
    }

    @Test
    public void paymentTakesTheServerIdWithItsLinkUps() {
        row("ReceivedPayments", "ReceivedPaymentId", "77", "is_sync", 0, "sync_date_millis", 1);
        row("PaymentLinkUp", "PaymentLinkUpId", "1", "ReceivedPaymentId", "77");

        // The payment takes id 4001 and is flagged synced (stamp "1" matches), and its
        // PaymentLinkUp row follows it to the new id.
        q.syncUpdateReceivedPaymentId("77", "4001", true, "1");

        assertEquals("1", get("SELECT is_sync FROM ReceivedPayments WHERE ReceivedPaymentId = ?", "4001"));
        assertEquals("4001", get("SELECT ReceivedPaymentId FROM PaymentLinkUp"));
    }

    // ---- deleteAllRecords keeps Users and Companies

    @Test
    public void deleteAllRecordsKeepsTheLoginButOnDeleteEmptiesAll() {
        row("Users", "UserId", "5", "MasterUserId", "50");
        row("Companies", "CompanyId", "1", "Name", "Acme");
        row("UserCompanies", "CompanyId", "1", "UserId", "5");
        row("Jobs", "JobId", "7");
        row("UserDetails", "UserId", "5");

        // Jobs and UserDetails are emptied, but Users, Companies and UserCompanies survive.
        q.deleteAllRecords();
        assertEquals("50", q.getColumnFromTable("MasterUserId", "Users", "UserId = 5"));
        assertEquals("Acme", q.getCompanyData().get(0).getCompanyName());
        assertEquals(1, q.getCount("UserCompanies", "UserId", "5"));
        // An empty Jobs table gives an empty string rather than null.
        assertEquals("", q.getJobIdsFromJobs());
        assertEquals(0, q.getCount("UserDetails", "UserId", "5"));

        // onDelete also empties the login tables that deleteAllRecords kept.
        q.onDelete();
        assertEquals(0, q.getCount("Users", "UserId", "5"));
        assertTrue(q.getCompanyData().isEmpty());
    }

    // ---- checkForSync

    @Test
    public void checkForSyncIsTrueExactlyWhileARowWaits() {
        // Neither of these two rows counts as waiting: this log has is_sync 0 but IsStickyNote 0,
        // and the document already has is_sync 1.
        row("CallPadHistoryLogs", "CallPadHistoryLogId", "3", "IsStickyNote", 0, "is_sync", 0);
        row("Document", "CallPadHistoryLogId", "4", "is_sync", 1);
        assertFalse(q.checkForSync());

        row("CallPadHistoryLogs", "CallPadHistoryLogId", "8", "IsStickyNote", 1, "is_sync", 0, "sync_date_millis", 2);
        assertTrue(q.checkForSync());
        // The note is re-keyed from 8 to 80 and, with stamp "2" matching, flagged synced.
        q.syncUpdateStickyNotes("8", "80", "2");
        assertFalse(q.checkForSync());

        row("SendEmail", "InvoiceId", "900", "Request", "[]", "is_sync", 1);
        assertTrue("a queued mail is stored with is_sync 1 and still waits", q.checkForSync());
        ClsEmail mail = q.getInvoiceEmailRequest();
        assertEquals("900", mail.getInvoiceId());
        // A second call in the same pass returns nothing, so each mail is handed out once. The
        // mail waits until its row is deleted.
        assertNull("each mail once per pass", q.getInvoiceEmailRequest());
        q.syncDeleteJobInvoiceEmailRaw("900");
        assertFalse(q.checkForSync());
    }
}
