/*
 * Robolectric tests of two QueryDatabase reads that screens use: the appointment list for a
 * technician and company, and the invoice totals of a job. Before each test, the DBAdapter
 * singleton and its helper are cleared and the database is opened anew for the Robolectric
 * application. Each test then inserts rows through the `row` helper and checks what the query
 * returns. After each test, the database is closed.
 */
package com.app.scc.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.app.scc.model.ClsAppointment;
import com.app.scc.prefs.PreferenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** What the screens read through QueryDatabase, on the real schema: the appointment list and invoice totals. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueryDatabaseScreensTest {
    private final QueryDatabase q = QueryDatabase.getInstance();
    private SQLiteDatabase db;

    @Before
    public void freshDatabase() {
        PreferenceData.init(RuntimeEnvironment.getApplication());
        // Clearing both statics makes getInstance build a new adapter and helper for this test's
        // application, instead of keeping those of an earlier test.
        DBAdapter.instance = null;
        DBAdapter.sqliteDatabaseHelper = null;
        DBAdapter.getInstance(RuntimeEnvironment.getApplication()).openDatabase();
        db = DBAdapter.getDBAdapter().getDatabase();
    }

    @After
    public void closeDatabase() {
        // Closing here pairs with the open in freshDatabase, so the next test's setup starts from
        // a closed adapter.
        DBAdapter.getDBAdapter().closeDatabase();
    }

    /**
     * keyValues alternates column name and value, and each value is stored as text through
     * String.valueOf (7 becomes "7"). An odd count throws on keyValues[i + 1]. A failed insert
     * returns -1, which is ignored here.
     */
    private void row(String table, Object... keyValues) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < keyValues.length; i += 2)
            cv.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        db.insert(table, null, cv);
    }

    @Test
    public void appointmentsAreTheTechniciansOfTheCompanyWithJobCustomerAndCounts() {
        row("Customers", "CustomerId", 7, "FirstName", "Jane", "LastName", "Miller", "Address", "12 Oak St", "CityState", "Springfield, IL");
        row("Jobs", "JobId", 70, "JobRefNo", "J-70", "CustomerId", 7);
        // Of the three appointments, only this one has technician 5 and company 1: appointment 2
        // is company 2, and appointment 3 is technician 6.
        row("JobAppointments", "JobAppointmentId", 1, "JobId", 70, "TechnicianId", 5, "CompanyId", 1, "IsConfirm", 1, "AppointmentDate", "2026-01-02");
        row("JobAppointments", "JobAppointmentId", 2, "JobId", 71, "TechnicianId", 5, "CompanyId", 2, "AppointmentDate", "2026-01-02");
        row("JobAppointments", "JobAppointmentId", 3, "JobId", 72, "TechnicianId", 6, "CompanyId", 1, "AppointmentDate", "2026-01-02");
        // Three part orders for job 70, one of them marked IsDeleted, so the expected count is 2.
        row("PartOrdersQueue", "PartOrderQueueId", 1, "JobId", 70, "IsDeleted", 0);
        row("PartOrdersQueue", "PartOrderQueueId", 2, "JobId", 70, "IsDeleted", 0);
        row("PartOrdersQueue", "PartOrderQueueId", 3, "JobId", 70, "IsDeleted", 1);

        // The arguments are technician id, company id, and a flag. When the flag is true, the
        // matching part orders are also loaded into each appointment.
        ArrayList<ClsAppointment> list = q.getAppointmentData("5", "1", true);

        assertEquals(1, list.size());
        ClsAppointment a = list.get(0);
        assertEquals("J-70", a.getJobRefNo());
        assertEquals("Jane Miller", a.getCustomerName());
        // The street and the city/state are joined with ", ".
        assertEquals("12 Oak St, Springfield, IL", a.getAddress());
        // The count is kept as a string, and the deleted part order is not counted.
        assertEquals("2", a.getPartCount());
        assertEquals(true, a.isConfirm());
        assertEquals(2, a.getJobPartsOrders().size());
        // With the flag false, the same appointment comes back with an empty part-order list.
        assertEquals(0, q.getAppointmentData("5", "1", false).get(0).getJobPartsOrders().size());
    }

    @Test
    public void invoiceTotalsAddTheJobsLiveInvoices() {
        // Live invoices of job 70 are 1 and 2. Invoice 3 is deleted and invoice 4 belongs to job
        // 71, so neither counts.
        row("JobInvoices", "InvoiceId", 1, "JobId", 70, "TotalInvoiceAmount", "100.50", "PaidAmount", "40", "IsDeleted", 0);
        row("JobInvoices", "InvoiceId", 2, "JobId", 70, "TotalInvoiceAmount", "20", "PaidAmount", "0", "IsDeleted", 0);
        row("JobInvoices", "InvoiceId", 3, "JobId", 70, "TotalInvoiceAmount", "999", "PaidAmount", "0", "IsDeleted", 1);
        row("JobInvoices", "InvoiceId", 4, "JobId", 71, "TotalInvoiceAmount", "55", "PaidAmount", "0", "IsDeleted", 0);

        // The result is total, paid and balance, each with two decimals: 100.50 + 20 = 120.50,
        // then 40 + 0 = 40.00, and 120.50 − 40.00 = 80.50.
        assertArrayEquals(new String[]{"120.50", "40.00", "80.50"}, q.getInvoiceTotalData("70"));
    }
}
