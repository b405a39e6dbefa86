/*
 * Wraps the app's queries on its SQLite database behind the single instance from getInstance. Each
 * helper opens the database through DBAdapter, runs its SQL and closes it in a finally block, with
 * queryList and RowReader lambdas turning rows into models and small helpers turning stored text
 * into amounts, ints and flags. Screens write through savePendingRow, updatePendingRow and
 * setDeleted, which stamp rows pending. SyncService walks each queue by increasing _id with the
 * sync* readers and reports back through setSyncFlag and setServerId, which re-key uploaded rows
 * and their dependants in one transaction.
 */
package com.app.scc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.app.scc.model.ClsAccountJobParts;
import com.app.scc.model.ClsAppointment;
import com.app.scc.model.ClsBillingToOwner;
import com.app.scc.model.ClsCompany;
import com.app.scc.model.ClsCustomer;
import com.app.scc.model.ClsDocument;
import com.app.scc.model.ClsEmail;
import com.app.scc.model.ClsEquipment;
import com.app.scc.model.ClsHistoryLogs;
import com.app.scc.model.ClsInvoice;
import com.app.scc.model.ClsJobParts;
import com.app.scc.model.ClsJobPartsList;
import com.app.scc.model.ClsJobPartsOrder;
import com.app.scc.model.ClsJobs;
import com.app.scc.model.ClsMngAccInvoiceDetails;
import com.app.scc.model.ClsOtherDetails;
import com.app.scc.model.ClsQuickBillingInfo;
import com.app.scc.model.ClsReceivePayment;
import com.app.scc.model.ClsScheduleAppointment;
import com.app.scc.model.ClsSearchCall;
import com.app.scc.model.ClsServicePerformed;
import com.app.scc.model.ClsTransCheque;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Every query of the app on scc.db. A row the app writes waits for upload while is_sync = 0
 * (is_sync2 = 0 for the appointment report); SendEmail rows wait until they are sent and deleted.
 */
public class QueryDatabase implements DatabaseTables {

	/**
	 * Created lazily by getInstance while holding the class lock.
	 */
	private static QueryDatabase instance;
	/**
	 * Reassigned from DBAdapter.getDBAdapter() on every open(), and close() acts on whichever
	 * adapter was set last.
	 */
	private DBAdapter adapter;
	/**
	 * The _id of the last SendEmail row handed out by getInvoiceEmailRequest in the current pass.
	 * A value of -1 makes the next call start from the first row.
	 */
	private int lastEmailId = -1;

	// The upload queues of SyncService ("table WHERE pending"); checkForSync and the readers agree on them.
	private static final String[] PENDING = {"JobAppointments WHERE is_sync = 0 OR is_sync2 = 0",
			"CustomerEquipments WHERE is_sync = 0", "CallPadEquipments WHERE is_sync = 0",
			"PartOrdersQueue WHERE is_sync = 0", "JobPart WHERE is_sync = 0", "ReceivedPayments WHERE is_sync = 0",
			"Document WHERE is_sync = 0", "CallPadHistoryLogs WHERE is_sync = 0 AND IsStickyNote = 1",
			"JobInvoices WHERE is_sync = 0", "InvoiceEquipments WHERE is_sync = 0", "InvoiceParts WHERE is_sync = 0",
			"JobServicePerformed WHERE is_sync = 0", "SendEmail WHERE 1"};
	// Not filled by the download: the login's user and companies, queued mails, the day's part checks.
	private static final List<String> NOT_DOWNLOADED = Arrays.asList("Users", "Companies", "UserCompanies",
			"SendEmail", "PartListCheck");
	/**
	 * The HoldLocation value a part order gets when it is checked, and the value
	 * getAccountJobPartsDataFromPartOrdersQueue filters on.
	 */
	private static final String HOLD_LOCATION_INSTALLED = "Instld";

	/**
	 * Synchronized so that two threads calling it first cannot build two instances.
	 */
	public static synchronized QueryDatabase getInstance() {
		if (instance == null)
			instance = new QueryDatabase();
		return instance;
	}

	/** Reads the cursor's current row. */
	private interface RowReader<T> {
		T read(Cursor c);
	}

	/**
	 * Copies every column of the current row into a ContentValues keyed by column name, for
	 * callers that need the whole row.
	 */
	private static final RowReader<ContentValues> ROW_VALUES = c -> {
		ContentValues cv = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, cv);
		return cv;
	};

	/**
	 * A NULL first column reads as "", so queryString cannot tell a NULL value from a missing row.
	 */
	private static final RowReader<String> FIRST_COLUMN = c -> c.isNull(0) ? "" : c.getString(0);

	/**
	 * Every caller pairs this with close() in a finally block, so the database is closed even when
	 * the query throws.
	 */
	private SQLiteDatabase open() {
		adapter = DBAdapter.getDBAdapter();
		adapter.openDatabase();
		return adapter.getDatabase();
	}

	private void close() {
		adapter.closeDatabase();
	}

	/**
	 * rawQuery does not accept null among its selection arguments, so a null binds as "" instead.
	 * For example, getAppointmentData(null, ...) matches TechnicianId = ''.
	 */
	private static String[] toSelectionArgs(String... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = values[i] == null ? "" : values[i];
		}
		return args;
	}

	/**
	 * Runs sql with the given arguments and maps each row with reader, in cursor order. The cursor
	 * and the database are closed even if reader throws. An empty result gives an empty list,
	 * never null.
	 */
	private <T> ArrayList<T> queryList(String sql, RowReader<T> reader, String... args) {
		ArrayList<T> list = new ArrayList<T>();
		SQLiteDatabase db = open();
		try {
			Cursor c = db.rawQuery(sql, toSelectionArgs(args));
			try {
				while (c.moveToNext()) {
					list.add(reader.read(c));
				}
			} finally {
				c.close();
			}
		} finally {
			close();
		}
		return list;
	}

	/* The first row read, or null when there is none. */
	private <T> T queryFirst(String sql, RowReader<T> reader, String... args) {
		// Appends " LIMIT 1", so sql must not already end in a LIMIT clause. Any ORDER BY in sql
		// decides which row counts as first.
		ArrayList<T> list = queryList(sql + " LIMIT 1", reader, args);
		return list.isEmpty() ? null : list.get(0);
	}

	/* The first column of the first row, "" when there is none. */
	private String queryString(String sql, String... args) {
		String value = queryFirst(sql, FIRST_COLUMN, args);
		return value == null ? "" : value;
	}

	/**
	 * Parses the first column through toAmount, so a COUNT(*) of "3" gives 3 and an empty result
	 * gives 0.
	 */
	private int queryCount(String sql, String... args) {
		return (int) toAmount(queryString(sql, args));
	}

	/* The distinct non-empty values of the first column, comma-joined. */
	private String getIdsString(String sql) {
		// The LinkedHashSet drops duplicates but keeps first-seen order, and removing "" drops
		// NULL and empty ids. For example, rows 7, NULL, 3, 7 give "7,3".
		Set<String> set = new LinkedHashSet<>(queryList(sql, FIRST_COLUMN));
		set.remove("");
		return TextUtils.join(",", set);
	}

	private ContentValues getNextPendingRow(String table, String pending, int lastId) {
		// The caller passes the _id of the row it last handled and gets the next pending one, so a
		// row that stays pending after a failed upload is not returned again in the same pass.
		// pending is wrapped in parentheses so that an OR inside it cannot bypass the _id
		// condition.
		return queryFirst("SELECT * FROM " + table + " WHERE (" + pending + ") AND _id > ? ORDER BY _id", ROW_VALUES,
				String.valueOf(lastId));
	}

	private static String getString(Cursor c, String column) {
		// A missing column (index -1) and a NULL value both read as "". This lets one mapper serve
		// queries with different column sets.
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? "" : c.getString(i);
	}

	private static boolean isTrue(Cursor c, String column) {
		String value = getString(c, column);
		// Booleans written through ContentValues are stored as 1 or 0, and the text "true" is also
		// accepted. Anything else, including "", is false.
		return value.equals("1") || value.equalsIgnoreCase("true");
	}

	/* An amount as stored (may hold "," grouping); empty or unreadable counts as 0. */
	private static double toAmount(String value) {
		try {
			// For example, "1,250.50" parses as 1250.5, while "abc" or "" give 0.
			return value == null || value.trim().length() == 0 ? 0 : Double.parseDouble(value.replace(",", "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int toInt(String value) {
		// Truncates toward zero, so "3.9" gives 3.
		return (int) toAmount(value);
	}

	private static String formatAmount(double value) {
		// Locale.US keeps "." as the decimal point whatever the device locale; for example, 1250.5
		// gives "1250.50".
		return String.format(Locale.US, "%.2f", value);
	}

	private static void markPending(ContentValues values) {
		// is_sync false puts the row in its upload queue. sync_date_millis is the value
		// setSyncFlag later compares, to notice an edit made while the row was uploading.
		values.put("is_sync", false);
		values.put("sync_date", Utility.getCurrentSyncDateTime());
		values.put("sync_date_millis", System.currentTimeMillis());
	}

	/* Upserts a row a screen wrote by its business id and marks it pending upload; a new row also gets IsNew (and IsDeleted false) unless the caller set them. */
	private void savePendingRow(String table, String idColumn, ContentValues values, boolean hasIsNew, boolean hasIsDeleted) {
		// Marks the row pending first, so the update and the insert both carry the new sync stamp.
		markPending(values);
		SQLiteDatabase db = open();
		try {
			String id = values.getAsString(idColumn);
			// A null id, or an id no row matches, falls through to an insert; a matching id
			// updates every row with that id. For example, a new invoice's first
			// updateJobInvoiceData inserts the row, and its later calls update it.
			if (id == null || db.update(table, values, idColumn + " = ?", new String[]{id}) == 0) {
				// The IsNew and IsDeleted defaults apply only to inserts and only where the flags
				// say the table has those columns. A value the caller set itself is kept.
				if (hasIsNew && !values.containsKey("IsNew")) {
					values.put("IsNew", true);
				}
				if (hasIsDeleted && !values.containsKey("IsDeleted")) {
					values.put("IsDeleted", false);
				}
				db.insert(table, null, values);
			}
		} finally {
			close();
		}
	}

	/* Updates one row by its id and marks it pending upload; returns the rows changed. */
	private int updatePendingRow(String table, String idColumn, String id, ContentValues values) {
		markPending(values);
		SQLiteDatabase db = open();
		try {
			// Returns 0 when no row has that id, and nothing is inserted in that case.
			return db.update(table, values, idColumn + " = ?", toSelectionArgs(id));
		} finally {
			close();
		}
	}

	/**
	 * A soft delete: the row stays with IsDeleted set and is queued for upload. The list readers
	 * filter it out with IFNULL(IsDeleted, 0) = 0.
	 */
	private int setDeleted(String table, String idColumn, String id, boolean isDeleted) {
		ContentValues values = new ContentValues();
		values.put("IsDeleted", isDeleted);
		return updatePendingRow(table, idColumn, id, values);
	}

	/* Report fields of an appointment travel with is_sync2 (syncJobAppointmentReport). */
	private void updateAppointmentReport(String appointmentId, ContentValues values) {
		markPending(values);
		// The is_sync that markPending put is removed, so the status-and-confirm queue is left
		// alone and only the report queue (is_sync2) is reopened.
		values.remove("is_sync");
		values.put("is_sync2", false);
		SQLiteDatabase db = open();
		try {
			db.update("JobAppointments", values, "JobAppointmentId = ?", toSelectionArgs(appointmentId));
		} finally {
			close();
		}
	}

	/**
	 * Takes an already open database so that setServerId can set the flag inside its own
	 * transaction. The overload below opens and closes the database around it for standalone
	 * calls.
	 */
	private static void setSyncFlag(SQLiteDatabase db, String table, String idColumn, String id, String column,
			boolean value, String syncMillis) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		// A row edited during its upload has a new sync_date_millis and stays pending.
		if (syncMillis == null || syncMillis.isEmpty())
			db.update(table, cv, idColumn + " = ?", new String[]{id});
		else
			db.update(table, cv, idColumn + " = ? AND sync_date_millis = ?", new String[]{id, syncMillis});
	}

	private void setSyncFlag(String table, String idColumn, String id, String column, boolean value, String syncMillis) {
		SQLiteDatabase db = open();
		try {
			setSyncFlag(db, table, idColumn, id, column, value, syncMillis);
		} finally {
			close();
		}
	}

	/**
	 * Moves every row of table whose column equals oldId to newId, re-pointing references after
	 * the server assigns an id.
	 */
	private static void replaceId(SQLiteDatabase db, String table, String column, String oldId, String newId) {
		ContentValues cv = new ContentValues();
		cv.put(column, newId);
		db.update(table, cv, column + " = ?", new String[]{oldId});
	}

	/** Flags the uploaded row, gives it the server's id and fields, and moves "Table.Column" dependants to that id. */
	private void setServerId(String table, String idColumn, String id, String serverId, boolean isSync,
			String syncMillis, ContentValues row, String... dependants) {
		// One transaction, so the flag, the new id and the dependants change together or not at
		// all.
		SQLiteDatabase db = open();
		db.beginTransaction();
		try {
			// The flag is set first, while the row still has its local id and the millis check can
			// still detect an edit made during the upload.
			setSyncFlag(db, table, idColumn, id, "is_sync", isSync, syncMillis);
			// is_sync is dropped from row so that the update below cannot overwrite the guarded
			// flag just set.
			row.remove("is_sync");
			row.put(idColumn, serverId);
			db.update(table, row, idColumn + " = ?", new String[]{id});
			// Each dependant is "Table.Column", split at the first dot. For example,
			// "PaymentLinkUp.InvoiceId" updates the PaymentLinkUp rows whose InvoiceId is the old
			// id.
			for (String d : dependants)
				replaceId(db, d.substring(0, d.indexOf('.')), d.substring(d.indexOf('.') + 1), id, serverId);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	/* IsNew false, and the server's value of column when it sent one. */
	private static ContentValues getNotNewValues(String column, String value) {
		ContentValues cv = new ContentValues();
		cv.put("IsNew", false);
		// A null or empty value from the server leaves the local column as it is.
		if (column != null && value != null && !value.isEmpty())
			cv.put(column, value);
		return cv;
	}

	private void deleteRows(String table, String column, String value) {
		SQLiteDatabase db = open();
		try {
			db.delete(table, column + " = ?", new String[]{value});
		} finally {
			close();
		}
	}

	private void deleteTablesExcept(List<String> kept) {
		// Lists the tables from sqlite_master, skipping Android's android_metadata and SQLite's
		// sqlite_sequence.
		List<String> tables = queryList("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name NOT IN ('android_metadata', 'sqlite_sequence')", FIRST_COLUMN);
		SQLiteDatabase db = open();
		try {
			// Deletes the rows but keeps each table and its schema.
			for (String t : tables)
				if (!kept.contains(t))
					db.delete(t, null, null);
		} finally {
			close();
		}
	}

	// ---- Infrastructure

	public void openDb() {
		// Opens without closing, so the caller must pair this with closeDb.
		open();
	}

	public void closeDb() {
		close();
	}

	public boolean checkIdExists(String table, String column, String value) {
		// Only value is bound; table and column are put into the SQL text, so they must be real
		// names.
		return !queryString("SELECT 1 FROM " + table + " WHERE " + column + " = ?", value).isEmpty();
	}

	public int getCount(String table, String column, String value) {
		// COUNT(*) always yields one row, so queryString returns a digit string for
		// Integer.parseInt.
		return Integer.parseInt(queryString("SELECT COUNT(*) FROM " + table + " WHERE " + column + " = ?", value));
	}

	public String getColumnFromTable(String column, String table, String where) {
		// where is put into the SQL as given and nothing is bound. An empty result or a NULL value
		// gives "".
		return queryString("SELECT " + column + " FROM " + table + " WHERE " + where);
	}

	public boolean checkForSync() {
		// Stops at the first queue with any row, and true means something still waits for upload.
		// With "SendEmail WHERE 1", any queued mail counts.
		for (String q : PENDING)
			if (!queryString("SELECT 1 FROM " + q).isEmpty())
				return true;
		return false;
	}

	public void deleteAllRecords() {
		// Clears the downloaded data while keeping the login's user and companies, the queued
		// mails and the part checks.
		deleteTablesExcept(NOT_DOWNLOADED);
	}

	public void onDelete() {
		// Also resets the mail cursor, so the next mail pass starts from the first row.
		lastEmailId = -1;
		deleteTablesExcept(Collections.<String>emptyList());
	}

	public void deletePartListCheckTable() {
		SQLiteDatabase db = open();
		try {
			db.delete("PartListCheck", null, null);
		} finally {
			close();
		}
	}

	// ---- Users, companies, technician

	public boolean checkUserExists(String email, String md5Password) {
		// The email matches case-insensitively; the password hash must match exactly.
		return !queryString("SELECT 1 FROM Users WHERE Email = ? COLLATE NOCASE AND Password = ?", email, md5Password)
				.isEmpty();
	}

	public ArrayList<ClsCompany> getCompanyData() {
		ArrayList<ClsCompany> list = new ArrayList<>();
		// Companies come back in the order they were stored.
		for (ContentValues cv : queryList("SELECT CompanyId, Name FROM Companies ORDER BY _id", ROW_VALUES)) {
			ClsCompany company = new ClsCompany();
			company.setCompanyId(Utility.filter(cv.getAsString("CompanyId")));
			company.setCompanyName(Utility.filter(cv.getAsString("Name")));
			list.add(company);
		}
		return list;
	}

	public String[] getEmailAndPassword(String userId) {
		ContentValues cv = queryFirst("SELECT Email, Password FROM Users WHERE UserId = ?", ROW_VALUES, userId);
		// An unknown user gives two empty strings rather than null.
		if (cv == null)
			return new String[]{"", ""};
		return new String[]{Utility.filter(cv.getAsString("Email")), Utility.filter(cv.getAsString("Password"))};
	}

	public String getNameFromUser(String userId) {
		return queryString("SELECT Name FROM Users WHERE UserId = ?", userId);
	}

	public String getProfilePictureFromUser(String userId) {
		return queryString("SELECT ProfilePicture FROM Users WHERE UserId = ?", userId);
	}

	public ArrayList<ClsKeyValue> getCustomerTechnicianList() {
		ArrayList<ClsKeyValue> list = new ArrayList<>();
		// Matches user types whose name contains "Technician". GROUP BY keeps one row per user,
		// sorted by name.
		for (ContentValues cv : queryList("SELECT u.UserId, u.Name FROM Users u JOIN UserTypes t ON t.UserTypeId = u.UserTypeId"
				+ " WHERE t.Name LIKE ? GROUP BY u.UserId ORDER BY u.Name", ROW_VALUES, "%Technician%"))
			list.add(new ClsKeyValue(cv.getAsString("UserId"), Utility.filter(cv.getAsString("Name"))));
		return list;
	}

	public String getLocationIdFromUserId(String userId) {
		// Only the first matching location is used, because queryString adds LIMIT 1. The result
		// is "" when the technician has no location.
		return queryString("SELECT LocationId FROM Locations WHERE TechnicianId = ?", userId);
	}

	public String getLocationNameFromUserId(String userId) {
		return queryString("SELECT Name FROM Locations WHERE TechnicianId = ?", userId);
	}

	// ---- Id lists for the download chain (comma-joined, distinct)

	public String getJobConcatStringFromJobAppointment() {
		// Each getter in this group returns distinct non-empty ids in first-seen order, for
		// example "12,15", or "" when there are none.
		return getIdsString("SELECT JobId FROM JobAppointments");
	}

	public String getCustomerConcatStringFromJobs() {
		return getIdsString("SELECT CustomerId FROM Jobs");
	}

	public String getTimeFrameIdsStringFromJobAppointment() {
		return getIdsString("SELECT TimeframeId FROM JobAppointments");
	}

	public String getTimeFrameRequestIdsStringFromJobAppointment() {
		return getIdsString("SELECT TimeframeRequestId FROM JobAppointments");
	}

	public String getCategoryIdsStringFromTimeFramePlusTimeFrameRequests() {
		// UNION ALL is enough here, because getIdsString removes duplicates while keeping the
		// order.
		return getIdsString("SELECT CategoryId FROM Timeframes UNION ALL SELECT CategoryId FROM TimeframeRequests");
	}

	public String getZoneIdsStringFromJobs() {
		return getIdsString("SELECT ZoneId FROM Jobs");
	}

	public String getOfficeIdsStringFromJobs() {
		return getIdsString("SELECT OfficeId FROM Jobs");
	}

	public String getDepartmentIdsStringFromJobs() {
		return getIdsString("SELECT DepartmentId FROM Jobs");
	}

	public String getUserIdsStringFromJobsLocationsReceivedPayments() {
		// Collects the user ids the data refers to: job owners, completers and creators, location
		// technicians and payment receivers.
		return getIdsString("SELECT OwnerId FROM Jobs UNION ALL SELECT JobCompletedBy FROM Jobs UNION ALL SELECT CreatedBy FROM Jobs"
				+ " UNION ALL SELECT TechnicianId FROM Locations UNION ALL SELECT ReceivedBy FROM ReceivedPayments");
	}

	public String getRolodexIdsStringFromJobs() {
		return getIdsString("SELECT QuickPayerId FROM Jobs");
	}

	public String getJobIdsStringFromJobs() {
		return getIdsString("SELECT JobId FROM Jobs");
	}

	public String getPartLocationIdsStringFromJobs() {
		// Only part locations of job parts and part orders whose job is present in Jobs.
		return getIdsString("SELECT p.PartLocationId FROM JobPart p JOIN Jobs j ON j.JobId = p.JobId"
				+ " UNION ALL SELECT q.PartLocationId FROM PartOrdersQueue q JOIN Jobs j ON j.JobId = q.JobId");
	}

	public String getLocationIdsStringFromPartLocations() {
		return getIdsString("SELECT LocationId FROM PartLocations");
	}

	public String getPartIdsStringFromPartLocations() {
		return getIdsString("SELECT PartId FROM PartLocations");
	}

	public String getUserTypeIdsStringFromUsers() {
		return getIdsString("SELECT UserTypeId FROM Users");
	}

	public String getBusinessSourceIdsStringFromJobs() {
		return getIdsString("SELECT SourceId FROM Jobs");
	}

	public String getCallPadEquipmentIdsStringFromJobs() {
		return getIdsString("SELECT CallPadId FROM Jobs");
	}

	public String getCustEquipmentIdsStringFromCallPadEquipment() {
		return getIdsString("SELECT CustomerEquipmentId FROM CallPadEquipments");
	}

	public String getCustIdsFromCallPadEquipment() {
		// The customer of an equipment link is found both through its job and through its call
		// pad.
		return getIdsString("SELECT j.CustomerId FROM CallPadEquipments e JOIN Jobs j ON j.JobId = e.JobId"
				+ " UNION ALL SELECT c.CustomerId FROM CallPadEquipments e JOIN CallPads c ON c.CallPadId = e.CallPadId");
	}

	/**
	 * These three return exactly what getJobIdsStringFromJobs and getCustomerConcatStringFromJobs
	 * return.
	 */
	public String getJobIdsFromJobs() {
		return getJobIdsStringFromJobs();
	}

	public String getJobIdFromJobs() {
		return getJobIdsStringFromJobs();
	}

	public String getCustomerIdFromJobs() {
		return getCustomerConcatStringFromJobs();
	}

	public String getInvoiceIdsFromJobInvoice() {
		return getIdsString("SELECT InvoiceId FROM JobInvoices");
	}

	// ---- Upload-queue readers: the next pending row after lastId, all columns, null at the end

	public ArrayList<ContentValues> syncJobAppointmentStatusAndConfirm() {
		// Unlike the other readers, this returns every appointment with a pending status at once,
		// in _id order, and takes no lastId.
		return queryList("SELECT * FROM JobAppointments WHERE is_sync = 0 ORDER BY _id", ROW_VALUES);
	}

	/** Carries the job's Status (as JobsStatus) and NextJobCount, which have no upload of their own. */
	public ContentValues syncJobAppointmentReport(int lastId) {
		// The LEFT JOIN keeps an appointment whose job is missing, with JobsStatus and
		// NextJobCount then NULL.
		return queryFirst("SELECT a.*, j.Status AS JobsStatus, j.NextJobCount FROM JobAppointments a"
				+ " LEFT JOIN Jobs j ON j.JobId = a.JobId WHERE a.is_sync2 = 0 AND a._id > ? ORDER BY a._id",
				ROW_VALUES, String.valueOf(lastId));
	}

	public ContentValues syncCustomerEquipmentAddUpdate(int lastId) {
		// Each reader below returns the next pending row of its table after lastId (see
		// getNextPendingRow), or null when the pass is finished.
		return getNextPendingRow("CustomerEquipments", "is_sync = 0", lastId);
	}

	public boolean syncCheckCustomerEquipments() {
		// Only reports whether any customer equipment is still pending.
		return !queryString("SELECT 1 FROM CustomerEquipments WHERE is_sync = 0").isEmpty();
	}

	public ContentValues syncCallPadEquipmentAddUpdate(int lastId) {
		return getNextPendingRow("CallPadEquipments", "is_sync = 0", lastId);
	}

	public ContentValues syncJobPartOrder(int lastId) {
		return getNextPendingRow("PartOrdersQueue", "is_sync = 0", lastId);
	}

	public ContentValues syncJobPart(int lastId) {
		return getNextPendingRow("JobPart", "is_sync = 0", lastId);
	}

	public ContentValues syncReceivepayment(int lastId) {
		return getNextPendingRow("ReceivedPayments", "is_sync = 0", lastId);
	}

	public ContentValues syncDocumentAdd(int lastId) {
		return getNextPendingRow("Document", "is_sync = 0", lastId);
	}

	public ContentValues syncStickyNoteAdd(int lastId) {
		// Among history logs, only sticky notes are read for upload.
		return getNextPendingRow("CallPadHistoryLogs", "is_sync = 0 AND IsStickyNote = 1", lastId);
	}

	public ContentValues syncJobInvoice(int lastId) {
		return getNextPendingRow("JobInvoices", "is_sync = 0", lastId);
	}

	public ContentValues syncInvoicePart(int lastId) {
		return getNextPendingRow("InvoiceParts", "is_sync = 0", lastId);
	}

	public ContentValues syncInvoiceServicePerf(int lastId) {
		return getNextPendingRow("JobServicePerformed", "is_sync = 0", lastId);
	}

	public ContentValues syncInvoiceEquip(int lastId) {
		return getNextPendingRow("InvoiceEquipments", "is_sync = 0", lastId);
	}

	/**
	 * The next queued mail of this pass whose invoice is on the server, or null at the end of the
	 * pass; a mail that fails to send comes again in the next pass.
	 */
	public synchronized ClsEmail getInvoiceEmailRequest() {
		// NOT EXISTS skips mails whose invoice still has is_sync = 0. Those mails are reached in a
		// later pass.
		ContentValues cv = queryFirst("SELECT * FROM SendEmail WHERE _id > ? AND NOT EXISTS (SELECT 1 FROM JobInvoices j"
				+ " WHERE j.InvoiceId = SendEmail.InvoiceId AND j.is_sync = 0) ORDER BY _id", ROW_VALUES,
				String.valueOf(lastEmailId));
		if (cv == null) {
			// End of the pass: the reset makes the next call start from the first row again, which
			// is how a mail that failed comes back.
			lastEmailId = -1;
			return null;
		}
		// Advanced before the mail is handed out, so the same row is not returned twice in one
		// pass while it stays queued.
		lastEmailId = cv.getAsInteger("_id");
		ClsEmail email = new ClsEmail();
		email.setRequest(Utility.filter(cv.getAsString("Request")));
		email.setInvoiceId(Utility.filter(cv.getAsString("InvoiceId")));
		email.setSyncMillis(Utility.filter(cv.getAsString("sync_date_millis")));
		return email;
	}

	/** The next attachment URL after lastId; the _id of each table is shifted so one cursor walks them all. */
	public ContentValues syncDownloadImageOrDocument(int lastId) {
		// For example, Document _id 7 becomes 1000000007 and CallPadHistoryLogs _id 7 becomes
		// 1500000007, so the tables follow one another. The offsets keep them apart only while
		// each _id stays below 500000000. Only values starting with "http" are returned.
		return queryFirst("SELECT id AS _id, url AS AttachmentUrl FROM (SELECT _id AS id, AttachmentUrl AS url FROM CustomerEquipments"
				+ " UNION ALL SELECT _id + 500000000, AttachmentUrl FROM InvoiceEquipments"
				+ " UNION ALL SELECT _id + 1000000000, Document FROM Document"
				+ " UNION ALL SELECT _id + 1500000000, DocumentUrl FROM CallPadHistoryLogs)"
				+ " WHERE id > ? AND url LIKE ? ORDER BY id", ROW_VALUES, String.valueOf(lastId), "http%");
	}

	// ---- Upload results (SyncService.parsingData)

	public void syncUpdateJobAppointmentStatusAndConfirm(String appointmentId, String syncMillis) {
		// Sets is_sync only if sync_date_millis still equals the value read for the upload.
		setSyncFlag("JobAppointments", "JobAppointmentId", appointmentId, "is_sync", true, syncMillis);
	}

	public void syncUpdateJobAppointmentSync2Flag(String appointmentId, boolean value, String syncMillis) {
		setSyncFlag("JobAppointments", "JobAppointmentId", appointmentId, "is_sync2", value, syncMillis);
	}

	public void syncUpdateCustEquipmentAddUpdate(String id, String serverId, String attachmentUrl, String syncMillis) {
		// The CallPadEquipments links to the old id move to the server's id within the same
		// transaction.
		setServerId("CustomerEquipments", "CustomerEquipmentId", id, serverId, true, syncMillis,
				getNotNewValues("AttachmentUrl", attachmentUrl), "CallPadEquipments.CustomerEquipmentId");
	}

	public void syncUpdateCustEquipmentSyncFlag(String id, boolean value, String syncMillis) {
		setSyncFlag("CustomerEquipments", "CustomerEquipmentId", id, "is_sync", value, syncMillis);
	}

	public void syncUpdateCallPadEquipmentAddUpdate(String oldCustEquipId, String newCustEquipId) {
		SQLiteDatabase db = open();
		try {
			replaceId(db, "CallPadEquipments", "CustomerEquipmentId", oldCustEquipId, newCustEquipId);
		} finally {
			close();
		}
	}

	public void syncDeleteCallPadEquipment(String id) {
		// Removes the row itself, unlike setDeleted, so it leaves both the database and the upload
		// queue.
		deleteRows("CallPadEquipments", "CallPadEquipmentId", id);
	}

	public void syncUpdateCallPadEquipment(String id, String serverId, String syncMillis) {
		setServerId("CallPadEquipments", "CallPadEquipmentId", id, serverId, true, syncMillis, getNotNewValues(null, null));
	}

	public void syncUpdateCallPadEquipmentSyncFlag(String id, boolean value, String syncMillis) {
		setSyncFlag("CallPadEquipments", "CallPadEquipmentId", id, "is_sync", value, syncMillis);
	}

	public void syncDeletePartOrderQueue(String id) {
		// Removes the order and every part-list check that points at it.
		deleteRows("PartOrdersQueue", "PartOrderQueueId", id);
		deleteRows("PartListCheck", "PartIdPartOrderQueueId", id);
	}

	public void syncUpdatePartOrderQueue(String id, String syncMillis, ContentValues details) {
		// The server's details become the row's fields, and their PartOrderQueueId becomes the new
		// id. They are copied because setServerId edits the values it receives.
		setServerId("PartOrdersQueue", "PartOrderQueueId", id, details.getAsString("PartOrderQueueId"), true,
				syncMillis, new ContentValues(details), "PartListCheck.PartIdPartOrderQueueId");
	}

	public void syncUpdatePartOrderQueueSyncFlag(String id, boolean value, String syncMillis) {
		setSyncFlag("PartOrdersQueue", "PartOrderQueueId", id, "is_sync", value, syncMillis);
	}

	public void syncDeleteJobPart(String id) {
		deleteRows("JobPart", "JobPartId", id);
	}

	public void syncUpdateJobPart(String id, String syncMillis, ContentValues details) {
		// Part orders that point at this job part follow it to the server's JobPartId.
		setServerId("JobPart", "JobPartId", id, details.getAsString("JobPartId"), true, syncMillis,
				new ContentValues(details), "PartOrdersQueue.JobPartId");
	}

	public void syncUpdateJobPartSyncFlag(String id, boolean value, String syncMillis) {
		setSyncFlag("JobPart", "JobPartId", id, "is_sync", value, syncMillis);
	}

	public void syncDeleteReceivedPayment(String id) {
		deleteRows("ReceivedPayments", "ReceivedPaymentId", id);
		// The payment's link-ups are removed with it.
		deleteRows("PaymentLinkUp", "ReceivedPaymentId", id);
	}

	public void syncUpdateReceivedPaymentId(String id, String serverId, boolean value, String syncMillis) {
		// value sets is_sync, so a caller can store the server id and still leave the payment
		// pending.
		setServerId("ReceivedPayments", "ReceivedPaymentId", id, serverId, value, syncMillis, new ContentValues(),
				"PaymentLinkUp.ReceivedPaymentId");
	}

	public void syncUpdateReceivedPaymentSyncFlag(String id, boolean value, String syncMillis) {
		setSyncFlag("ReceivedPayments", "ReceivedPaymentId", id, "is_sync", value, syncMillis);
	}

	public void syncDeleteDocument(String id) {
		// Documents use CallPadHistoryLogId as their id column.
		deleteRows("Document", "CallPadHistoryLogId", id);
	}

	public void syncUpdateDocument(String id, String serverId, String attachmentUrl, String syncMillis) {
		// The server's document URL replaces the Document column when the server sent one.
		setServerId("Document", "CallPadHistoryLogId", id, serverId, true, syncMillis, getNotNewValues("Document", attachmentUrl));
	}

	public void syncUpdateDocumentSyncFlag(String id, boolean value, String syncMillis) {
		setSyncFlag("Document", "CallPadHistoryLogId", id, "is_sync", value, syncMillis);
	}

	public void syncDeleteStickyNotes(String id) {
		deleteRows("CallPadHistoryLogs", "CallPadHistoryLogId", id);
	}

	public void syncUpdateStickyNotes(String id, String serverId, String syncMillis) {
		setServerId("CallPadHistoryLogs", "CallPadHistoryLogId", id, serverId, true, syncMillis, new ContentValues());
	}

	public void syncUpdateStickyNotesSyncFlag(String id, boolean value, String syncMillis) {
		setSyncFlag("CallPadHistoryLogs", "CallPadHistoryLogId", id, "is_sync", value, syncMillis);
	}

	public void syncDeleteJobInvoice(String invoiceId) {
		deleteRows("JobInvoices", "InvoiceId", invoiceId);
	}

	public void syncUpdateJobInvoice(String invoiceId, String serverId, String syncMillis) {
		// A re-keyed invoice takes its payments and link-ups with it. Its equipment, parts,
		// services and mails are moved by the separate syncUpdateInvoiceIdsTo* calls.
		setServerId("JobInvoices", "InvoiceId", invoiceId, serverId, true, syncMillis, getNotNewValues(null, null),
				"ReceivedPayments.InvoiceId", "PaymentLinkUp.InvoiceId");
	}

	public void syncUpdateJobInvoiceSyncFlag(String invoiceId, boolean value, String syncMillis) {
		setSyncFlag("JobInvoices", "InvoiceId", invoiceId, "is_sync", value, syncMillis);
	}

	public void syncUpdateInvoiceIdsToEquipmentPartsServicePerformed(String oldInvoiceId, String newInvoiceId) {
		SQLiteDatabase db = open();
		try {
			for (String table : new String[]{"InvoiceEquipments", "InvoiceParts", "JobServicePerformed"})
				replaceId(db, table, "InvoiceId", oldInvoiceId, newInvoiceId);
		} finally {
			close();
		}
	}

	/** Marks the invoice's equipment, parts and services deleted, to be uploaded as such. */
	public void syncUpdateInvoiceIdsToEquipmentPartsServicePerformed(String invoiceId, boolean isDeleted) {
		ContentValues cv = new ContentValues();
		cv.put("IsDeleted", isDeleted);
		// The whole set returns to pending, so each deletion is uploaded.
		markPending(cv);
		SQLiteDatabase db = open();
		try {
			for (String table : new String[]{"InvoiceEquipments", "InvoiceParts", "JobServicePerformed"})
				db.update(table, cv, "InvoiceId = ?", new String[]{invoiceId});
		} finally {
			close();
		}
	}

	public void syncUpdateInvoiceIdsToEmail(String oldInvoiceId, String newInvoiceId) {
		SQLiteDatabase db = open();
		try {
			replaceId(db, "SendEmail", "InvoiceId", oldInvoiceId, newInvoiceId);
		} finally {
			close();
		}
	}

	public void syncDeleteJobInvoiceEmailRaw(String invoiceId) {
		// Drops every queued mail for the invoice.
		deleteRows("SendEmail", "InvoiceId", invoiceId);
	}

	public void syncDeleteInvoicePart(String id) {
		// The column is written invoicePartId here; SQLite matches column names without regard to
		// case.
		deleteRows("InvoiceParts", "invoicePartId", id);
	}

	public void syncUpdateInvoicePart(String id, String serverId, String syncMillis) {
		setServerId("InvoiceParts", "invoicePartId", id, serverId, true, syncMillis, getNotNewValues(null, null));
	}

	public void syncUpdateInvoicePartSyncFlag(String id, boolean value, String syncMillis) {
		setSyncFlag("InvoiceParts", "invoicePartId", id, "is_sync", value, syncMillis);
	}

	public void syncDeleteServicePerformed(String id) {
		deleteRows("JobServicePerformed", "ServicePerformedId", id);
	}

	public void syncUpdateServicePerformed(String id, String serverId, String syncMillis) {
		setServerId("JobServicePerformed", "ServicePerformedId", id, serverId, true, syncMillis, getNotNewValues(null, null));
	}

	public void syncUpdateServicePerformedSyncFlag(String id, boolean value, String syncMillis) {
		setSyncFlag("JobServicePerformed", "ServicePerformedId", id, "is_sync", value, syncMillis);
	}

	public void syncDeleteInvoiceEqip(String id) {
		deleteRows("InvoiceEquipments", "InvoiceEquipmentId", id);
	}

	public void syncUpdateInvoiceEquip(String id, String serverId, String syncMillis) {
		setServerId("InvoiceEquipments", "InvoiceEquipmentId", id, serverId, true, syncMillis, getNotNewValues(null, null));
	}

	public void syncUpdateInvoiceEquipSyncFlag(String id, boolean value, String syncMillis) {
		setSyncFlag("InvoiceEquipments", "InvoiceEquipmentId", id, "is_sync", value, syncMillis);
	}

	// ---- Appointments, schedule, report

	private static final String APPOINTMENT_SQL = "SELECT a.JobAppointmentId, a.JobId, a.JobStatus, a.IsConfirm,"
			+ " a.IsQuasiAppointment, a.JobCount, a.ReportDescription, a.AppointmentDate,"
			+ " COALESCE(NULLIF(a.ApptTimeframe, ''), t.TimeSlot) AS TimeFrame, j.JobRefNo, j.CustomerId, j.InShop,"
			+ " j.VendorRef, j.ShopLocation, c.FirstName, c.LastName, c.Address, c.CityState, c.Zip,"
			+ " (SELECT COUNT(*) FROM PartOrdersQueue p WHERE p.JobId = a.JobId AND IFNULL(p.IsDeleted, 0) = 0) AS PartCount,"
			+ " EXISTS (SELECT 1 FROM CallPadHistoryLogs h WHERE h.JobId = a.JobId AND h.IsStickyNote = 1) AS HasStickyNote"
			+ " FROM JobAppointments a LEFT JOIN Jobs j ON j.JobId = a.JobId"
			+ " LEFT JOIN Customers c ON c.CustomerId = j.CustomerId"
			+ " LEFT JOIN Timeframes t ON t.TimeframeId = a.TimeframeId"
			+ " WHERE (a.TechnicianId = ? OR a.UserId = ?) AND a.CompanyId = ?";

	/**
	 * Sorts by date, then by the stored DisplayOrder, then by insertion order, so ties stay
	 * stable.
	 */
	private static final String APPOINTMENT_ORDER = " ORDER BY a.AppointmentDate, a.DisplayOrder, a._id";

	private static String getCustomerName(Cursor c) {
		// Trimmed so that a missing first or last name leaves no stray space. With both missing,
		// the result is "".
		return (getString(c, "FirstName") + " " + getString(c, "LastName")).trim();
	}

	private static String getCustomerAddress(Cursor c) {
		String address = "";
		// Joins the non-blank parts with ", ". For example, address "A", city "" and zip "Z" give
		// "A, Z".
		for (String part : new String[]{getString(c, "Address"), getString(c, "CityState"), getString(c, "Zip")}) {
			if (part.trim().length() > 0) {
				address += (address.length() > 0 ? ", " : "") + part.trim();
			}
		}
		return address;
	}

	/**
	 * Lists the user's appointments in the company, matching the user as either the technician or
	 * the appointment's user. The time frame falls back to the Timeframes slot when the
	 * appointment's own text is empty. PartCount counts undeleted part orders, and HasStickyNote
	 * checks the job's history. Part orders are loaded with one extra query per appointment, and
	 * only when withPartOrders is set.
	 */
	public ArrayList<ClsAppointment> getAppointmentData(String userId, String companyId, boolean withPartOrders) {
		ArrayList<ClsAppointment> list = queryList(APPOINTMENT_SQL + APPOINTMENT_ORDER, c -> {
			ClsAppointment a = new ClsAppointment();
			a.setAppointmentId(getString(c, "JobAppointmentId"));
			a.setJobId(getString(c, "JobId"));
			a.setCustId(getString(c, "CustomerId"));
			a.setJobRefNo(getString(c, "JobRefNo"));
			a.setCustomerName(getCustomerName(c));
			a.setAddress(getCustomerAddress(c));
			a.setApptTimeFrame(getString(c, "TimeFrame"));
			a.setJobCount(getString(c, "JobCount"));
			a.setPartCount(getString(c, "PartCount"));
			a.setVendorRef(getString(c, "VendorRef"));
			a.setShopLocation(getString(c, "ShopLocation"));
			// A missing or unreadable status becomes 0.
			a.setJobStatus(toInt(getString(c, "JobStatus")));
			a.setIsConfirm(isTrue(c, "IsConfirm"));
			a.setInShop(isTrue(c, "InShop"));
			a.setQuasi(isTrue(c, "IsQuasiAppointment"));
			// Reported means the report description is not blank.
			a.setReported(getString(c, "ReportDescription").trim().length() > 0);
			a.setStickyNote(isTrue(c, "HasStickyNote"));
			return a;
		}, userId, userId, companyId);
		for (ClsAppointment appointment : list) {
			appointment.setJobPartsOrders(withPartOrders ? getPartOrders(appointment.getJobId(), userId)
					: new ArrayList<ClsJobPartsOrder>());
		}
		return list;
	}

	public ArrayList<ClsSearchCall> getSearchCallData(String userId, String companyId) {
		// The same query, keeping only appointments whose job id is neither "" nor "0".
		return queryList(APPOINTMENT_SQL + " AND IFNULL(a.JobId, '') NOT IN ('', '0')" + APPOINTMENT_ORDER, c -> {
			ClsSearchCall s = new ClsSearchCall();
			s.setJobId(getString(c, "JobId"));
			s.setCustId(getString(c, "CustomerId"));
			s.setJobRefNo(getString(c, "JobRefNo"));
			s.setCustomerName(getCustomerName(c));
			s.setAddress(getCustomerAddress(c));
			s.setAppointmentDate(getString(c, "AppointmentDate"));
			s.setApptTimeFrame(getString(c, "TimeFrame"));
			return s;
		}, userId, userId, companyId);
	}

	public ArrayList<ClsScheduleAppointment> getScheduleAppointmentData(String jobId) {
		// All appointments of a job, for any technician, in date order. The LEFT JOIN to Users
		// makes an unknown technician read as "".
		return queryList("SELECT a.JobAppointmentRefNo, a.AppointmentDate, a.JobStatus,"
				+ " COALESCE(NULLIF(a.ApptTimeframe, ''), t.TimeSlot) AS TimeFrame, u.Name AS TechnicianName"
				+ " FROM JobAppointments a LEFT JOIN Timeframes t ON t.TimeframeId = a.TimeframeId"
				+ " LEFT JOIN Users u ON u.UserId = a.TechnicianId WHERE a.JobId = ? ORDER BY a.AppointmentDate, a._id", c -> {
			ClsScheduleAppointment s = new ClsScheduleAppointment();
			s.setAppointmentRefNo(getString(c, "JobAppointmentRefNo"));
			s.setAppointmentDate(getString(c, "AppointmentDate"));
			s.setApptTimeFrame(getString(c, "TimeFrame"));
			s.setTechnicianName(getString(c, "TechnicianName"));
			s.setJobStatus(getString(c, "JobStatus"));
			return s;
		}, jobId);
	}

	public void updateConfirmCheckBox(String appointmentId, boolean isConfirm) {
		ContentValues values = new ContentValues();
		values.put("IsConfirm", isConfirm);
		// Puts the appointment back in the is_sync queue, the status-and-confirm upload.
		updatePendingRow("JobAppointments", "JobAppointmentId", appointmentId, values);
	}

	/* [0] description, [1] start, [2] end, [3] status (the job's; "20" for a no-show appointment), [4] next job count. */
	public String[] getReportFromJobAppointment(String appointmentId) {
		String[] report = queryFirst("SELECT a.ReportDescription, a.JobStartTime, a.JobEndTime, a.JobStatus,"
				+ " j.Status, j.NextJobCount FROM JobAppointments a LEFT JOIN Jobs j ON j.JobId = a.JobId"
				+ " WHERE a.JobAppointmentId = ?", c -> new String[]{getString(c, "ReportDescription"),
				getString(c, "JobStartTime"), getString(c, "JobEndTime"),
				toInt(getString(c, "JobStatus")) == 20 ? "20" : getString(c, "Status"), getString(c, "NextJobCount")}, appointmentId);
		// An unknown appointment gives five empty strings.
		return report != null ? report : new String[]{"", "", "", "", ""};
	}

	public void updateJobReportStartTimeToJobAppointment(String appointmentId, String startTime) {
		ContentValues values = new ContentValues();
		values.put("JobStartTime", startTime);
		// Report edits reopen only is_sync2.
		updateAppointmentReport(appointmentId, values);
	}

	public void updateJobReportEndTimeToJobAppointment(String appointmentId, String endTime) {
		ContentValues values = new ContentValues();
		values.put("JobEndTime", endTime);
		updateAppointmentReport(appointmentId, values);
	}

	public void updateJobReportEndTimeReportDescAndStatusToJobAppointment(String appointmentId, String endTime,
			String description, String status) {
		ContentValues values = new ContentValues();
		values.put("JobEndTime", endTime);
		values.put("ReportDescription", description);
		values.put("JobStatus", status);
		// The status written here is the appointment's JobStatus. The job's own Status is written
		// by updateJobStatusAndNextJobCountToJob.
		updateAppointmentReport(appointmentId, values);
	}

	public void updateJobReportDataToJobAppointment(String appointmentId, String description, String startTime,
			String endTime, String status) {
		ContentValues values = new ContentValues();
		values.put("ReportDescription", description);
		values.put("JobStartTime", startTime);
		values.put("JobEndTime", endTime);
		// An empty status keeps the stored JobStatus.
		if (status != null && status.length() > 0) {
			values.put("JobStatus", status);
		}
		updateAppointmentReport(appointmentId, values);
	}

	/* An empty status or a null count leaves that column as it is. */
	public void updateJobStatusAndNextJobCountToJob(String jobId, String status, String nextJobCount) {
		ContentValues values = new ContentValues();
		if (status != null && status.length() > 0) {
			values.put("Status", status);
		}
		if (nextJobCount != null) {
			values.put("NextJobCount", nextJobCount);
		}
		// With both values skipped, only the columns set by markPending change.
		updatePendingRow("Jobs", "JobId", jobId, values);
	}

	public void updateJobStatusToJob(String jobId, String status) {
		updateJobStatusAndNextJobCountToJob(jobId, status, null);
	}

	public String getJobAppointmentCreatedDateFromJobId(String jobId) {
		// The first appointment by _id, that is, the one stored earliest for the job.
		return queryString("SELECT CreatedDate FROM JobAppointments WHERE JobId = ? ORDER BY _id", jobId);
	}

	// ---- Job, customer and office details

	public ClsCustomer getCustomerDetailsFromCustomerId(String custId) {
		// Null when no customer has that id.
		return queryFirst("SELECT * FROM Customers WHERE CustomerId = ?", c -> {
			ClsCustomer cust = new ClsCustomer();
			cust.setCustNo(getString(c, "CustomerNo"));
			cust.setFirstName(getString(c, "FirstName"));
			cust.setLastName(getString(c, "LastName"));
			cust.setAddress(getString(c, "Address"));
			cust.setAptNo(getString(c, "ApartmentNo"));
			cust.setCityState(getString(c, "CityState"));
			cust.setZip(getString(c, "Zip"));
			cust.setMobile(getString(c, "Mobile"));
			cust.setPrimaryPhone(getString(c, "Phone1"));
			cust.setOtherPhone(getString(c, "Phone2"));
			cust.setEmail(getString(c, "Email"));
			cust.setLatitude(getString(c, "Latitude"));
			cust.setLongitude(getString(c, "Longitude"));
			return cust;
		}, custId);
	}

	/* The job's billing address (its CustomerBillingAddressId, else one for the job) and billing notes. */
	public ClsBillingToOwner getBillToOwnerDetailsFromJobId(String jobId) {
		// The ORDER BY puts the row matching CustomerBillingAddressId first, since the comparison
		// is 1 for it, so a job-level address is used only without that one. With no address at
		// all, the LEFT JOIN still returns the job's billing notes with empty address fields.
		return queryFirst("SELECT b.*, j.BillingNotes AS JobBillingNotes FROM Jobs j"
				+ " LEFT JOIN CustomerBillingAddresses b ON b.CustomerBillingAddressId = j.CustomerBillingAddressId OR b.JobId = j.JobId"
				+ " WHERE j.JobId = ? ORDER BY b.CustomerBillingAddressId = j.CustomerBillingAddressId DESC", c -> {
			ClsBillingToOwner bill = new ClsBillingToOwner();
			bill.setFirstName(getString(c, "FirstName"));
			bill.setLastName(getString(c, "LastName"));
			bill.setAddress(getString(c, "Address"));
			bill.setAptNo(getString(c, "ApartmentNo"));
			bill.setCityState(getString(c, "CityState"));
			bill.setZip(getString(c, "Zip"));
			bill.setMobile(getString(c, "Mobile"));
			bill.setPrimaryPhone(getString(c, "Phone1"));
			bill.setOtherPhone(getString(c, "Phone2"));
			bill.setEmail(getString(c, "Email"));
			bill.setBillingNotes(getString(c, "JobBillingNotes"));
			return bill;
		}, jobId);
	}

	public ClsOtherDetails getOtherDetails(String jobId) {
		// Zone, source, department and office come from LEFT JOINs, so a missing lookup reads as
		// "". The office name prefers PhysicalName and falls back to BillingName when PhysicalName
		// is empty or NULL.
		return queryFirst("SELECT j.*, z.Name AS ZoneName, s.Name AS SourceName, d.Name AS DeptName, c.CustomerNote,"
				+ " COALESCE(NULLIF(o.PhysicalName, ''), o.BillingName) AS OfficeName FROM Jobs j"
				+ " LEFT JOIN Zones z ON z.ZoneId = j.ZoneId LEFT JOIN BusinessSources s ON s.BusinessSourceId = j.SourceId"
				+ " LEFT JOIN Offices o ON o.OfficeId = j.OfficeId LEFT JOIN Departments d ON d.DepartmentId = j.DepartmentId"
				+ " LEFT JOIN Customers c ON c.CustomerId = j.CustomerId WHERE j.JobId = ?", c -> {
			ClsOtherDetails o = new ClsOtherDetails();
			o.setZoneName(getString(c, "ZoneName"));
			o.setSourceName(getString(c, "SourceName"));
			o.setOfficeName(getString(c, "OfficeName"));
			o.setDeptName(getString(c, "DeptName"));
			o.setDispatchNo(getString(c, "DispatchNo"));
			o.setDispatchLimit(getString(c, "DispatchLimit"));
			o.setAuthNo(getString(c, "AuthNo"));
			o.setAuthAmount(getString(c, "AuthAmount"));
			o.setCustomerNote(getString(c, "CustomerNote"));
			o.setNextJobCount(getString(c, "NextJobCount"));
			o.setServiceRate(getString(c, "ServiceRate"));
			o.setCustomerComplaint(getString(c, "Complain"));
			o.setStatusId(getString(c, "Status"));
			o.setInShop(isTrue(c, "InShop"));
			return o;
		}, jobId);
	}

	/* Never null: an unknown job gives empty values. */
	public ClsJobs getJobDataUsingJobId(String jobId) {
		ClsJobs job = queryFirst("SELECT Complain, JobCompletedDate, ServiceRate, IsTaxExempt FROM Jobs WHERE JobId = ?", c -> {
			ClsJobs j = new ClsJobs();
			j.setComplain(getString(c, "Complain"));
			j.setJobCompletedDate(getString(c, "JobCompletedDate"));
			j.setServiceRate(getString(c, "ServiceRate"));
			j.setTaxExempt(isTrue(c, "IsTaxExempt"));
			return j;
		}, jobId);
		// The fallback sets the text fields to "" and leaves the tax-exempt flag unset.
		if (job == null) {
			job = new ClsJobs();
			job.setComplain("");
			job.setJobCompletedDate("");
			job.setServiceRate("");
		}
		return job;
	}

	public String getCallPadIdUsingJobIdFromJobs(String jobId) {
		return queryString("SELECT CallPadId FROM Jobs WHERE JobId = ?", jobId);
	}

	public String getCallPadCreatedDateFromJobId(String jobId) {
		// "" when the job has no matching call pad, because the inner JOIN drops the row.
		return queryString("SELECT cp.CreatedDate FROM Jobs j JOIN CallPads cp ON cp.CallPadId = j.CallPadId WHERE j.JobId = ?", jobId);
	}

	/* {TxbService, TaxSales, TxbFreight} of the job, "" when absent. */
	public Object[] getJobInVoiceTaxSalesAndTxbService(String jobId) {
		Object[] data = queryFirst("SELECT TxbService, TaxSales, TxbFreight FROM Jobs WHERE JobId = ?",
				c -> new Object[]{getString(c, "TxbService"), getString(c, "TaxSales"), getString(c, "TxbFreight")}, jobId);
		return data != null ? data : new Object[]{"", "", ""};
	}

	/* Never null: the Physical* fields of the job's office, or no keys when there is none. */
	public ContentValues getOfficeDetailsUsingJobIdFromOffices(String jobId) {
		// The aliases make the keys the plain Physical* names. Every value is read as text, with
		// NULL read as "".
		ContentValues values = queryFirst("SELECT o.PhysicalName AS PhysicalName, o.PhysicalAddress AS PhysicalAddress,"
				+ " o.PhysicalCityStateZip AS PhysicalCityStateZip, o.PhysicalZip AS PhysicalZip, o.PhysicalPhone AS PhysicalPhone FROM Jobs j JOIN Offices o ON o.OfficeId = j.OfficeId WHERE j.JobId = ?", c -> {
			ContentValues cv = new ContentValues();
			for (String column : c.getColumnNames()) {
				cv.put(column, getString(c, column));
			}
			return cv;
		}, jobId);
		return values != null ? values : new ContentValues();
	}

	public boolean getOfficesIsToTreatServiceCallAsLabor(String jobId) {
		Boolean value = queryFirst("SELECT o.IsToTreatServiceCallAsLabor FROM Jobs j JOIN Offices o ON o.OfficeId = j.OfficeId"
				+ " WHERE j.JobId = ?", c -> isTrue(c, "IsToTreatServiceCallAsLabor"), jobId);
		// False when the job or its office is missing, as well as when the flag is off.
		return value != null && value;
	}

	// ---- Equipment

	private static final String EQUIPMENT_NAMES = " b.Name AS BrandName, ap.Name AS ApplianceTypeName";
	/**
	 * LEFT JOINs, so equipment without a known brand or appliance type is still listed, with ""
	 * names.
	 */
	private static final String EQUIPMENT_JOINS = " LEFT JOIN Brands b ON b.BrandId = e.BrandId"
			+ " LEFT JOIN ApplianceTypes ap ON ap.ApplianceTypeId = e.ApplianceTypeId";

	/* A CustomerEquipments row, or an InvoiceEquipments row whose id goes into custEquipId. */
	private static ClsEquipment mapEquipment(Cursor c, String idColumn) {
		// Columns absent from a query, such as PkId and LinkId for invoice equipment or Linked
		// outside the customer list, read as "" or false through getString.
		ClsEquipment e = new ClsEquipment();
		e.setCustEquipId(getString(c, idColumn));
		e.setCallPadPkId(getString(c, "PkId"));
		e.setCallPadEqpId(getString(c, "LinkId"));
		e.setApplianceType(getString(c, "ApplianceTypeName"));
		e.setBrand(getString(c, "BrandName"));
		e.setApplianceTypeId(getString(c, "ApplianceTypeId"));
		e.setBrandId(getString(c, "BrandId"));
		e.setTypeId(getString(c, "TypeId"));
		e.setModel(getString(c, "Model"));
		e.setSerial(getString(c, "Serial"));
		e.setMfg(getString(c, "MFG"));
		e.setLocation(getString(c, "Location"));
		e.setFilterType(getString(c, "FilterType"));
		e.setSize(getString(c, "Size"));
		e.setQuantity(getString(c, "Quantity"));
		e.setDealer(getString(c, "Dealer"));
		e.setNote(getString(c, "Notes"));
		e.setEsaRefNo(getString(c, "ESARefNo"));
		e.setExpires(getString(c, "ExpiresDate"));
		e.setPurchase(getString(c, "PurchaseDate"));
		e.setAttachment(getString(c, "Attachment"));
		e.setAttachmentUrl(getString(c, "AttachmentUrl"));
		e.setInvoiceId(getString(c, "InvoiceId"));
		e.setCreatedBy(getString(c, "CreatedBy"));
		e.setCreatedDate(getString(c, "CreatedDate"));
		e.setModifiedBy(getString(c, "ModifiedBy"));
		e.setModifiedDate(getString(c, "ModifiedDate"));
		e.setSyncDate(getString(c, "sync_date"));
		e.setSyncMillis(getString(c, "sync_date_millis"));
		e.setHasESA(isTrue(c, "HasESA"));
		e.setMarkTransmit(isTrue(c, "MarkTransmit"));
		e.setNew(isTrue(c, "IsNew"));
		e.setRemoved(isTrue(c, "IsRemoved"));
		e.setSync(isTrue(c, "is_sync"));
		// Selection comes from the computed Linked column, which only getListCustEquipmentData
		// provides.
		e.setSelected(isTrue(c, "Linked"));
		return e;
	}

	/* The customer equipment linked to the job (CallPadEquipments not deleted). */
	public ArrayList<ClsEquipment> getEquipmentData(String jobId) {
		// PkId is the local _id, which stays the same when the server re-keys CustomerEquipmentId.
		// LinkId is the id of the link row.
		return queryList("SELECT e.*, e._id AS PkId, cpe.CallPadEquipmentId AS LinkId," + EQUIPMENT_NAMES
				+ " FROM CallPadEquipments cpe JOIN CustomerEquipments e ON e.CustomerEquipmentId = cpe.CustomerEquipmentId"
				+ EQUIPMENT_JOINS + " WHERE cpe.JobId = ? AND IFNULL(cpe.IsDeleted, 0) = 0 ORDER BY cpe._id",
				c -> mapEquipment(c, "CustomerEquipmentId"), jobId);
	}

	/* All equipment of the customer; selected when linked to the job, with the link's id (a deleted one too, for reuse). */
	public ArrayList<ClsEquipment> getListCustEquipmentData(String jobId, String custId) {
		// LinkId prefers an undeleted link, because IFNULL(IsDeleted, 0) sorts 0 first, and then
		// the oldest link. jobId is bound twice, once for LinkId and once for Linked.
		return queryList("SELECT e.*, e._id AS PkId," + EQUIPMENT_NAMES + ","
				+ " (SELECT cpe.CallPadEquipmentId FROM CallPadEquipments cpe WHERE cpe.CustomerEquipmentId = e.CustomerEquipmentId"
				+ " AND cpe.JobId = ? ORDER BY IFNULL(cpe.IsDeleted, 0), cpe._id LIMIT 1) AS LinkId,"
				+ " EXISTS (SELECT 1 FROM CallPadEquipments cpe WHERE cpe.CustomerEquipmentId = e.CustomerEquipmentId"
				+ " AND cpe.JobId = ? AND IFNULL(cpe.IsDeleted, 0) = 0) AS Linked"
				+ " FROM CustomerEquipments e" + EQUIPMENT_JOINS + " WHERE e.CustomerId = ? ORDER BY e._id",
				c -> mapEquipment(c, "CustomerEquipmentId"), jobId, jobId, custId);
	}

	public ClsEquipment getEquipmentDetailsData(String custEqpId) {
		return queryFirst("SELECT e.*, e._id AS PkId," + EQUIPMENT_NAMES + " FROM CustomerEquipments e" + EQUIPMENT_JOINS
				+ " WHERE e.CustomerEquipmentId = ?", c -> mapEquipment(c, "CustomerEquipmentId"), custEqpId);
	}

	/* The CustomerEquipmentId of the row with that _id (it survives a re-key by the server). */
	public String getCallPadEqpIdUsingPkIdFromCustEqp(String pkId) {
		return queryString("SELECT CustomerEquipmentId FROM CustomerEquipments WHERE _id = ?", pkId);
	}

	public ArrayList<ClsKeyValue> getAppliancesList() {
		return queryList("SELECT ApplianceTypeId, Name FROM ApplianceTypes ORDER BY Name",
				c -> new ClsKeyValue(getString(c, "ApplianceTypeId"), getString(c, "Name")));
	}

	public ArrayList<ClsKeyValue> getBrandList() {
		return queryList("SELECT BrandId, Name FROM Brands ORDER BY Name", c -> new ClsKeyValue(getString(c, "BrandId"), getString(c, "Name")));
	}

	public void insertToCustomerEquipmentsTable(ContentValues values) {
		// New customer equipment gets the IsNew default but no IsDeleted default.
		savePendingRow("CustomerEquipments", "CustomerEquipmentId", values, true, false);
	}

	public void insertToCallPadEquipmentsTableDirect(ContentValues values) {
		savePendingRow("CallPadEquipments", "CallPadEquipmentId", values, true, true);
	}

	/* Links or unlinks (IsDeleted) the customer equipment and the job. */
	public void updateCallPadEquipmentsTableDirect(boolean isDeleted, String callPadId, String jobId, String custEquipId) {
		// Matches links by job and customer equipment, and updates every link that matches both.
		ContentValues values = new ContentValues();
		values.put("IsDeleted", isDeleted);
		markPending(values);
		SQLiteDatabase db = open();
		try {
			db.update("CallPadEquipments", values, "JobId = ? AND CustomerEquipmentId = ?", toSelectionArgs(jobId, custEquipId));
		} finally {
			close();
		}
	}

	// ---- Parts and part orders

	/* The parts stocked at a location; all = false leaves out those with no stock. */
	public ArrayList<ClsJobPartsList> getJobPartList(String locationId, boolean all) {
		// CAST to REAL reads text stock as a number, so stock of "0" or "" is left out when all is
		// false.
		return queryList("SELECT pl.PartLocationId, pl.QuantityInstock, p.PartNumber FROM PartLocations pl"
				+ " JOIN Parts p ON p.PartId = pl.PartId WHERE pl.LocationId = ?"
				+ (all ? "" : " AND CAST(pl.QuantityInstock AS REAL) > 0") + " ORDER BY p.PartNumber", c -> {
			ClsJobPartsList part = new ClsJobPartsList();
			part.setPartNumber(getString(c, "PartNumber"));
			part.setPartLocationId(getString(c, "PartLocationId"));
			// Stock is truncated to an int; for example, "4.0" gives 4.
			part.setQuantityInStock(toInt(getString(c, "QuantityInstock")));
			return part;
		}, locationId);
	}

	public ArrayList<ClsJobParts> getJobPartsData(String jobId) {
		// A job part whose part location is unknown falls back to the Retail of any Parts row with
		// the same number. LocationName reads as "" when the location is unknown.
		return queryList("SELECT jp.JobPartId, jp.PartNumber, jp.Qty, jp.PartLocationId, p.PartNumber AS StockPartNumber,"
				+ " COALESCE(p.Retail, (SELECT Retail FROM Parts WHERE PartNumber = jp.PartNumber LIMIT 1)) AS Price,"
				+ " l.Name AS LocationName FROM JobPart jp LEFT JOIN PartLocations pl ON pl.PartLocationId = jp.PartLocationId"
				+ " LEFT JOIN Parts p ON p.PartId = pl.PartId LEFT JOIN Locations l ON l.LocationId = pl.LocationId"
				+ " WHERE jp.JobId = ? AND IFNULL(jp.IsDeleted, 0) = 0 ORDER BY jp._id", c -> {
			ClsJobParts part = new ClsJobParts();
			part.setJobPartId(getString(c, "JobPartId"));
			part.setJobPartNo(getString(c, "PartNumber"));
			part.setPartNo(getString(c, "StockPartNumber"));
			part.setQty(getString(c, "Qty"));
			part.setPrice(getString(c, "Price"));
			part.setLocation(getString(c, "LocationName"));
			part.setPartLocId(getString(c, "PartLocationId"));
			return part;
		}, jobId);
	}

	public int getJobPartsDataCount(String jobId) {
		// Counts only undeleted parts.
		return queryCount("SELECT COUNT(*) FROM JobPart WHERE JobId = ? AND IFNULL(IsDeleted, 0) = 0", jobId);
	}

	/* The stock is kept by the callers (updateQuantityInStockToJobPart). */
	public void insertToJobpartsTable(ContentValues values) {
		savePendingRow("JobPart", "JobPartId", values, true, true);
	}

	public int updateJobPart(boolean isDeleted, String jobPartId) {
		// Returns the number of rows changed, 0 for an unknown id.
		return setDeleted("JobPart", "JobPartId", jobPartId, isDeleted);
	}

	/* Writes the stock of a part location (PartLocations.QuantityInstock). */
	public void updateQuantityInStockToJobPart(String partLocationId, String quantity) {
		ContentValues values = new ContentValues();
		// Not marked pending, because PartLocations is in no upload queue.
		values.put("QuantityInstock", quantity);
		SQLiteDatabase db = open();
		try {
			db.update("PartLocations", values, "PartLocationId = ?", toSelectionArgs(partLocationId));
		} finally {
			close();
		}
	}

	/* The job's part orders with the user's part-list check state. */
	private ArrayList<ClsJobPartsOrder> getPartOrders(String jobId, String userId) {
		// The LEFT JOIN on the given user keeps orders without a check row, whose flags then read
		// false. GROUP BY p._id keeps one row per order, and the arguments bind userId for the
		// join first and then jobId.
		return queryList("SELECT p.*, k.IsChecked AS CheckIsChecked, k.IsGray AS CheckIsGray FROM PartOrdersQueue p"
				+ " LEFT JOIN PartListCheck k ON k.PartIdPartOrderQueueId = p.PartOrderQueueId AND k.UserId = ?"
				+ " WHERE p.JobId = ? AND IFNULL(p.IsDeleted, 0) = 0 GROUP BY p._id ORDER BY p._id", c -> {
			ClsJobPartsOrder order = new ClsJobPartsOrder();
			order.setPartOderQueueId(getString(c, "PartOrderQueueId"));
			order.setPartNo(getString(c, "PartNumber"));
			order.setQty(getString(c, "OrderQuantity"));
			order.setDesc(getString(c, "Description"));
			order.setPrice(getString(c, "Retail"));
			order.setStatus(getString(c, "OrderStatus"));
			order.setHoldLocation(getString(c, "HoldLocation"));
			order.setOldHoldLocation(getString(c, "PreviousHoldLocation"));
			order.setGray(isTrue(c, "CheckIsGray"));
			order.setChecked(isTrue(c, "CheckIsChecked"));
			order.setReceived(isTrue(c, "IsReceived"));
			return order;
		}, userId, jobId);
	}

	/* mode names the calling screen (3 part-order list, 2 report); both list the same orders. */
	public ArrayList<ClsJobPartsOrder> getJobPartsOrderData(String jobId, int mode) {
		// The check flags are read for the user id stored in PreferenceData.
		return getPartOrders(jobId, PreferenceData.getUserId());
	}

	public int getJobPartsOrderDataCount(String jobId) {
		return queryCount("SELECT COUNT(*) FROM PartOrdersQueue WHERE JobId = ? AND IFNULL(IsDeleted, 0) = 0", jobId);
	}

	public void insertToPartOrdersQueueTable(ContentValues values) {
		savePendingRow("PartOrdersQueue", "PartOrderQueueId", values, true, true);
	}

	public void updateJobPartOrder(boolean isDeleted, String partOrderQueueId) {
		setDeleted("PartOrdersQueue", "PartOrderQueueId", partOrderQueueId, isDeleted);
	}

	/* Checked: installed, keeping the hold location as the previous one; unchecked: back to the previous one. */
	public void updateJobPartOrderCheckBox(String partOrderQueueId, boolean isChecked, String holdLocation, String oldHoldLocation) {
		ContentValues values = new ContentValues();
		// For example, checking an order held at "Van" stores HoldLocation HOLD_LOCATION_INSTALLED
		// and PreviousHoldLocation "Van". Unchecking it with oldHoldLocation "Van" restores "Van"
		// and clears PreviousHoldLocation.
		values.put("HoldLocation", isChecked ? HOLD_LOCATION_INSTALLED : oldHoldLocation);
		values.put("PreviousHoldLocation", isChecked ? holdLocation : "");
		updatePendingRow("PartOrdersQueue", "PartOrderQueueId", partOrderQueueId, values);
	}

	/* column is "IsChecked" (part pull) or "IsGray" (report); one PartListCheck row per order and user. */
	public void updateConfirmPartListCheckBox(String partOrderQueueId, boolean value, String column) {
		String userId = PreferenceData.getUserId();
		ContentValues values = new ContentValues();
		values.put(column, value);
		SQLiteDatabase db = open();
		try {
			// Updates first and inserts only when no row exists for this order and user, so there
			// is at most one row per pair. Not marked pending, because PartListCheck is in no
			// upload queue.
			if (db.update("PartListCheck", values, "PartIdPartOrderQueueId = ? AND UserId = ?", toSelectionArgs(partOrderQueueId, userId)) == 0) {
				values.put("PartIdPartOrderQueueId", partOrderQueueId);
				values.put("UserId", userId);
				db.insert("PartListCheck", null, values);
			}
		} finally {
			close();
		}
	}

	// ---- Documents, history, sticky notes

	public ArrayList<ClsDocument> getDocumentData(String jobId) {
		// COALESCE shows the raw CreatedBy value when no user matches it.
		return queryList("SELECT d.*, COALESCE(u.Name, d.CreatedBy) AS CreatedByName FROM Document d"
				+ " LEFT JOIN Users u ON u.UserId = d.CreatedBy WHERE d.JobId = ? AND IFNULL(d.IsDeleted, 0) = 0"
				+ " GROUP BY d._id ORDER BY d.CreatedDate DESC, d._id DESC", c -> {
			ClsDocument doc = new ClsDocument();
			String document = getString(c, "Document");
			doc.setDocument(document);
			// The name is the text after the last "/", or the whole value when there is no "/".
			doc.setName(document.substring(document.lastIndexOf('/') + 1));
			doc.setNote(getString(c, "Note"));
			doc.setCreateBy(getString(c, "CreatedByName"));
			doc.setCreatedDate(getString(c, "CreatedDate"));
			doc.setCallPadHistoryLogId(getString(c, "CallPadHistoryLogId"));
			return doc;
		}, jobId);
	}

	public int getDocumentDataCount(String jobId) {
		return queryCount("SELECT COUNT(*) FROM Document WHERE JobId = ? AND IFNULL(IsDeleted, 0) = 0", jobId);
	}

	public void insertToDocumentTable(ContentValues values) {
		savePendingRow("Document", "CallPadHistoryLogId", values, true, true);
	}

	public void updateDocumentTableDirect(boolean isDeleted, String callPadHistoryLogId) {
		setDeleted("Document", "CallPadHistoryLogId", callPadHistoryLogId, isDeleted);
	}

	private static ClsHistoryLogs mapHistoryLog(Cursor c) {
		ClsHistoryLogs log = new ClsHistoryLogs();
		log.setDateTime(getString(c, "DateTime"));
		log.setCreatedByName(getString(c, "CreatedByName"));
		log.setNote(getString(c, "Note"));
		log.setDocument(getString(c, "Document"));
		log.setDocumentUrl(getString(c, "DocumentUrl"));
		log.setType(getString(c, "Type"));
		log.setStickeyNote(isTrue(c, "IsStickyNote"));
		return log;
	}

	public ArrayList<ClsHistoryLogs> getHistoryLogsData(String jobId) {
		// Newest first, with _id breaking ties.
		return queryList("SELECT * FROM CallPadHistoryLogs WHERE JobId = ? ORDER BY DateTime DESC, _id DESC",
				QueryDatabase::mapHistoryLog, jobId);
	}

	/* The logs of the job's call pad written for its other (earlier) jobs. */
	public ArrayList<ClsHistoryLogs> getPreviousHistoryLogsData(String jobId) {
		// Excludes this job's own logs. IFNULL keeps logs with no job in the result.
		return queryList("SELECT * FROM CallPadHistoryLogs WHERE CallPadId = (SELECT CallPadId FROM Jobs WHERE JobId = ?)"
				+ " AND IFNULL(JobId, '') <> ? ORDER BY DateTime DESC, _id DESC", QueryDatabase::mapHistoryLog, jobId, jobId);
	}

	public boolean isContainsStickyNotesFromHistoryLogData(String jobId) {
		return queryCount("SELECT COUNT(*) FROM CallPadHistoryLogs WHERE JobId = ? AND IsStickyNote = 1", jobId) > 0;
	}

	public void insertToCallPadHistoryLogsTable(ContentValues values) {
		// History rows get neither the IsNew nor the IsDeleted default.
		savePendingRow("CallPadHistoryLogs", "CallPadHistoryLogId", values, false, false);
	}

	// ---- Invoices

	/* The job id zero-padded to 6, "-", and the job's invoice count + 1. */
	public String generateInvoiceId(String jobId) {
		// For example, job 123 with two invoices already gives "000123-3". A job id of six or more
		// characters is kept whole, and the count includes soft-deleted invoices.
		String id = jobId == null ? "" : jobId;
		while (id.length() < 6) {
			id = "0" + id;
		}
		return id + "-" + (queryCount("SELECT COUNT(*) FROM JobInvoices WHERE JobId = ?", jobId) + 1);
	}

	/**
	 * A job's undeleted invoices, in insertion order.
	 */
	private static final String INVOICES_OF_JOB = "SELECT * FROM JobInvoices WHERE JobId = ? AND IFNULL(IsDeleted, 0) = 0 ORDER BY _id";

	public ArrayList<ClsInvoice> getInvoiceData(String jobId) {
		return queryList(INVOICES_OF_JOB, c -> {
			ClsInvoice invoice = new ClsInvoice();
			// Amounts are shown with two decimals, and due is total minus paid; for example, 100
			// and 40.5 give "59.50".
			double total = toAmount(getString(c, "TotalInvoiceAmount"));
			double paid = toAmount(getString(c, "PaidAmount"));
			invoice.setInvoiceId(getString(c, "InvoiceId"));
			invoice.setInvoiceNo(getString(c, "InvoiceNumber"));
			invoice.setType(getString(c, "InvoiceType"));
			invoice.setInvoice(formatAmount(total));
			invoice.setPaid(formatAmount(paid));
			invoice.setDue(formatAmount(total - paid));
			return invoice;
		}, jobId);
	}

	/* {total, paid, due} over the job's invoices. */
	public String[] getInvoiceTotalData(String jobId) {
		double total = 0, paid = 0;
		for (ClsInvoice invoice : getInvoiceData(jobId)) {
			// Sums the already formatted strings, so each invoice is rounded to cents before it is
			// added.
			total += toAmount(invoice.getInvoice());
			paid += toAmount(invoice.getPaid());
		}
		return new String[]{formatAmount(total), formatAmount(paid), formatAmount(total - paid)};
	}

	/* The JobInvoices row; isTaxExempt comes from the job (the invoice has no such column). */
	private static ClsMngAccInvoiceDetails mapInvoiceDetails(Cursor c) {
		ClsMngAccInvoiceDetails d = new ClsMngAccInvoiceDetails();
		d.setInvoiceId(getString(c, "InvoiceId"));
		d.setInvoiceNo(getString(c, "InvoiceNumber"));
		d.setType(getString(c, "InvoiceType"));
		d.setTechnicianId(getString(c, "TechnicianId"));
		d.setCompanyName(getString(c, "CompanyName"));
		d.setCompanyAddress(getString(c, "ComapnyAddress"));
		d.setCompanyCityState(getString(c, "CompanyCityState"));
		d.setCompanyZip(getString(c, "CompanyZip"));
		d.setCompanyPhone(getString(c, "CompanyPhone"));
		d.setBillingName(getString(c, "BillingName"));
		d.setBillingAddress(getString(c, "BillingAddress"));
		d.setBillingCityState(getString(c, "BillingCityState"));
		d.setBillingZip(getString(c, "BillingZip"));
		d.setBillingPhone(getString(c, "BillingPhone"));
		d.setBillingApartmentNo(getString(c, "BillingApartmentNo"));
		d.setLocationName(getString(c, "LocationName"));
		d.setLocationAddress(getString(c, "LocationAddress"));
		d.setLocationCityState(getString(c, "LocationCityState"));
		d.setLocationZip(getString(c, "LocationZip"));
		d.setLocationPhone(getString(c, "LocationPhone"));
		d.setLocationApartmentNo(getString(c, "LocationApartmentNo"));
		d.setDateCallTaken(getString(c, "CallTakenDate"));
		d.setDateCompleted(getString(c, "CompleteDate"));
		d.setDateServiceStarted(getString(c, "DateServiceStarted"));
		d.setCustomerComplaint(getString(c, "CustomerComplaint"));
		d.setAuthNo(getString(c, "AuthNo"));
		d.setClaimType(getString(c, "ClaimType"));
		d.setDispatchRefNo(getString(c, "DispatchRefNumber"));
		d.setContractNo(getString(c, "ContractNumber"));
		d.setServiceAccNo(getString(c, "ServicerAcctNUmberWithPayer"));
		d.setDistributorNo(getString(c, "DistributorNUmberForMfg"));
		d.setPartsTotalAmount(getString(c, "PartsTotalAmount"));
		d.setServiceCallRate(getString(c, "ServiceCallRate"));
		d.setLaborRate(getString(c, "LaborRate"));
		d.setOtherAmount(getString(c, "OtherAmount"));
		d.setShippingAmount(getString(c, "ShippingHandlingAmount"));
		d.setTax(getString(c, "Tax"));
		d.setTotalInvoiceAmount(getString(c, "TotalInvoiceAmount"));
		d.setPaidAmount(getString(c, "PaidAmount"));
		d.setApprovedBy(getString(c, "ApprovedBy"));
		d.setApproved(isTrue(c, "IsApproved"));
		d.setShowFund(isTrue(c, "IsShowFund"));
		d.setIsTaxExempt(isTrue(c, "JobIsTaxExempt"));
		d.setIsPartsTotalAmount(isTrue(c, "IsPartsTotalAmount"));
		d.setIsServiceCallRate(isTrue(c, "IsServiceCallRate"));
		d.setIsLaborRate(isTrue(c, "IsLaborRate"));
		d.setIsOtherAmount(isTrue(c, "IsOtherAmount"));
		d.setIsShippingHandlingAmount(isTrue(c, "IsShippingHandlingAmount"));
		return d;
	}

	/**
	 * The LEFT JOIN keeps an invoice whose job is missing, and its tax exemption then reads false.
	 */
	private static final String INVOICE_DETAILS = "SELECT i.*, j.IsTaxExempt AS JobIsTaxExempt FROM JobInvoices i"
			+ " LEFT JOIN Jobs j ON j.JobId = i.JobId WHERE i.InvoiceId = ?";

	public ClsMngAccInvoiceDetails getInvoiceDataFromJobInvoice(String invoiceId) {
		return queryFirst(INVOICE_DETAILS, QueryDatabase::mapInvoiceDetails, invoiceId);
	}

	/**
	 * The same query and mapping as getInvoiceDataFromJobInvoice.
	 */
	public ClsMngAccInvoiceDetails getCompanyDataFromJobInvoice(String invoiceId) {
		return queryFirst(INVOICE_DETAILS, QueryDatabase::mapInvoiceDetails, invoiceId);
	}

	public ClsQuickBillingInfo getQuickBillingIfoDataFromJobInvoice(String invoiceId) {
		return queryFirst("SELECT BillingName, BillingAddress, BillingCityState, BillingZip, BillingPhone FROM JobInvoices"
				+ " WHERE InvoiceId = ?", c -> {
			ClsQuickBillingInfo info = new ClsQuickBillingInfo();
			info.setName(getString(c, "BillingName"));
			info.setAddress(getString(c, "BillingAddress"));
			info.setCityState(getString(c, "BillingCityState"));
			info.setZip(getString(c, "BillingZip"));
			info.setPhone(getString(c, "BillingPhone"));
			return info;
		}, invoiceId);
	}

	/* Upserts the invoice by its id (a new invoice's first call inserts it) and marks it pending. */
	public void updateJobInvoiceData(String invoiceId, ContentValues values) {
		// Writes the id into values, so the caller's ContentValues is changed too.
		values.put("InvoiceId", invoiceId);
		savePendingRow("JobInvoices", "InvoiceId", values, true, true);
	}

	public void updateJobInvoiceDeleteFlag(String invoiceId, boolean isDeleted) {
		setDeleted("JobInvoices", "InvoiceId", invoiceId, isDeleted);
	}

	/* True when the invoice is on the server: uploaded and not new. */
	public boolean isInvoiceSync(String jobId, String invoiceId) {
		// is_sync = 1 with IsNew unset means the invoice is already uploaded. An invoice still
		// waiting for upload gives false.
		return queryCount("SELECT COUNT(*) FROM JobInvoices WHERE InvoiceId = ? AND JobId = ? AND is_sync = 1"
				+ " AND IFNULL(IsNew, 0) = 0", invoiceId, jobId) > 0;
	}

	public ArrayList<ClsEquipment> getInvoiceEquipmentData(String invoiceId) {
		// Each invoice equipment's own id lands in custEquipId through mapEquipment.
		return queryList("SELECT e.*," + EQUIPMENT_NAMES + " FROM InvoiceEquipments e" + EQUIPMENT_JOINS
				+ " WHERE e.InvoiceId = ? AND IFNULL(e.IsDeleted, 0) = 0 ORDER BY e._id",
				c -> mapEquipment(c, "InvoiceEquipmentId"), invoiceId);
	}

	public ClsEquipment getInvoiceEquipmentDetailsForAccountingData(String invoiceEquipmentId) {
		return queryFirst("SELECT e.*," + EQUIPMENT_NAMES + " FROM InvoiceEquipments e" + EQUIPMENT_JOINS
				+ " WHERE e.InvoiceEquipmentId = ?", c -> mapEquipment(c, "InvoiceEquipmentId"), invoiceEquipmentId);
	}

	public void insertToInvoiceEquipmentsTable(ContentValues values) {
		savePendingRow("InvoiceEquipments", "InvoiceEquipmentId", values, true, true);
	}

	public void updateInvoiceEquipmentsTableDirect(boolean isDeleted, String invoiceEquipmentId) {
		setDeleted("InvoiceEquipments", "InvoiceEquipmentId", invoiceEquipmentId, isDeleted);
	}

	public void updateConfirmCheckBoxInvoiceEquip(String invoiceEquipmentId, boolean markTransmit) {
		ContentValues values = new ContentValues();
		values.put("MarkTransmit", markTransmit);
		updatePendingRow("InvoiceEquipments", "InvoiceEquipmentId", invoiceEquipmentId, values);
	}

	public ArrayList<ClsAccountJobParts> getAccountJobPartsData(String invoiceId) {
		// The invoice's undeleted parts, in insertion order.
		return queryList("SELECT * FROM InvoiceParts WHERE InvoiceId = ? AND IFNULL(IsDeleted, 0) = 0 ORDER BY _id", c -> {
			ClsAccountJobParts part = new ClsAccountJobParts();
			part.setInvoicePartId(getString(c, "invoicePartId"));
			part.setPartNo(getString(c, "PartNumber"));
			part.setDesc(getString(c, "Description"));
			part.setQty(getString(c, "Quantity"));
			part.setPrice(getString(c, "Price"));
			part.setPartInvoice(getString(c, "PartInvoiceNumber"));
			part.setPartDistributor(getString(c, "PartsDistributorNumber"));
			part.setNew(isTrue(c, "IsNew"));
			return part;
		}, invoiceId);
	}

	/* A new invoice's default parts: the job's part orders installed on it, at their retail price (no invoice type prices differently here). */
	public ArrayList<ClsAccountJobParts> getAccountJobPartsDataFromPartOrdersQueue(String jobId, String invoiceType) {
		return queryList("SELECT * FROM PartOrdersQueue WHERE JobId = ? AND IFNULL(IsDeleted, 0) = 0 AND HoldLocation = ?"
				+ " ORDER BY _id", c -> {
			ClsAccountJobParts part = new ClsAccountJobParts();
			part.setPartNo(getString(c, "PartNumber"));
			part.setDesc(getString(c, "Description"));
			part.setQty(getString(c, "OrderQuantity"));
			part.setPrice(getString(c, "Retail"));
			// The ids are set to "" explicitly, because these parts are not stored yet.
			part.setInvoicePartId("");
			part.setPartInvoice("");
			part.setPartDistributor("");
			part.setDefault(true);
			return part;
		}, jobId, HOLD_LOCATION_INSTALLED);
	}

	public void insertToInvoicePartsTable(ContentValues values) {
		savePendingRow("InvoiceParts", "invoicePartId", values, true, true);
	}

	public void updateInvoicePartsTableDirect(boolean isDeleted, String invoicePartId) {
		setDeleted("InvoiceParts", "invoicePartId", invoicePartId, isDeleted);
	}

	public ArrayList<ClsServicePerformed> getServicePerformedList(String invoiceId) {
		// StartTime is compared as text, which sorts the stored ISO form in time order.
		return queryList("SELECT * FROM JobServicePerformed WHERE InvoiceId = ? AND IFNULL(IsDeleted, 0) = 0"
				+ " ORDER BY StartTime, _id", c -> {
			ClsServicePerformed service = new ClsServicePerformed();
			service.setServicePerformedId(getString(c, "ServicePerformedId"));
			service.setDesc(getString(c, "Description"));
			service.setStartTime(getString(c, "StartTime"));
			service.setEndTime(getString(c, "EndTime"));
			service.setNew(isTrue(c, "IsNew"));
			return service;
		}, invoiceId);
	}

	/* A new invoice's default services: the job's reported appointments, each with a fresh unused ServicePerformedId. */
	public ArrayList<ClsServicePerformed> getServicePerformedListFromJobAppointment(String jobId) {
		// An appointment counts as reported when it has a start time or a description.
		ArrayList<ClsServicePerformed> list = queryList("SELECT JobStartTime, JobEndTime, ReportDescription FROM JobAppointments"
				+ " WHERE JobId = ? AND (IFNULL(JobStartTime, '') <> '' OR IFNULL(ReportDescription, '') <> '')"
				+ " ORDER BY JobStartTime, _id", c -> {
			ClsServicePerformed service = new ClsServicePerformed();
			service.setDesc(getString(c, "ReportDescription"));
			service.setStartTime(getString(c, "JobStartTime"));
			service.setEndTime(getString(c, "JobEndTime"));
			service.setDefault(true);
			return service;
		}, jobId);
		// Draws ids from 0 to Integer.MAX_VALUE - 2 until one is unused in JobServicePerformed,
		// running one count query per draw.
		Random random = new Random();
		for (ClsServicePerformed service : list) {
			String id;
			do {
				id = String.valueOf(random.nextInt(Integer.MAX_VALUE - 1));
			} while (queryCount("SELECT COUNT(*) FROM JobServicePerformed WHERE ServicePerformedId = ?", id) > 0);
			service.setServicePerformedId(id);
		}
		return list;
	}

	/* Upserts JobServicePerformed by ServicePerformedId. */
	public void updateServicePerformedDataToJobAppointment(ContentValues values) {
		savePendingRow("JobServicePerformed", "ServicePerformedId", values, true, true);
	}

	/* Queued invoice e-mail, stored as the caller gives it (getInvoiceEmailRequest reads it whatever is_sync says). */
	public void insertToSendEmailTable(ContentValues values) {
		// Inserted as given, with no pending stamp and no defaults.
		SQLiteDatabase db = open();
		try {
			db.insert("SendEmail", null, values);
		} finally {
			close();
		}
	}

	// ---- Payments (unapplied = received amount - linked-up amount)

	public void addReceivedPayment(ContentValues values) {
		// Payments get neither the IsNew nor the IsDeleted default.
		savePendingRow("ReceivedPayments", "ReceivedPaymentId", values, false, false);
	}

	/**
	 * The LEFT JOIN keeps payments whose receiver is not in Users.
	 */
	private static final String PAYMENTS_SQL = "SELECT r.*, u.Name AS ReceivedByName FROM ReceivedPayments r"
			+ " LEFT JOIN Users u ON u.UserId = r.ReceivedBy";

	private static ClsReceivePayment mapReceivePayment(Cursor c) {
		ClsReceivePayment payment = new ClsReceivePayment();
		// For example, 200 received with 150 linked up leaves "50.00".
		double received = toAmount(getString(c, "ReceivedAmount"));
		double linked = toAmount(getString(c, "LinkUpAmount"));
		payment.setRecvAmount(formatAmount(received));
		payment.setLinkUpAmount(formatAmount(linked));
		payment.setRemAmount(formatAmount(received - linked));
		payment.setTransCheque(getString(c, "TransactionNumber"));
		payment.setDateReceived(getString(c, "ReceivedDate"));
		payment.setReceivedByName(getString(c, "ReceivedByName"));
		payment.setFundType(getString(c, "FundTypeId"));
		return payment;
	}

	public ArrayList<ClsReceivePayment> getReceivePaymentInvoiceData(String jobId) {
		// GROUP BY r._id keeps one row per payment, newest date first.
		return queryList(PAYMENTS_SQL + " WHERE r.JobId = ? GROUP BY r._id ORDER BY r.ReceivedDate DESC, r._id DESC",
				QueryDatabase::mapReceivePayment, jobId);
	}

	/* {received, linked up, unapplied} over the customer's payments. */
	public String[] getReceivePaymentInvoiceTotalData(String custId) {
		double received = 0, linked = 0;
		// Covers the customer's payments across all of their jobs.
		for (ClsReceivePayment payment : queryList(PAYMENTS_SQL + " WHERE r.CustomerId = ? GROUP BY r._id",
				QueryDatabase::mapReceivePayment, custId)) {
			received += toAmount(payment.getRecvAmount());
			linked += toAmount(payment.getLinkUpAmount());
		}
		return new String[]{formatAmount(received), formatAmount(linked), formatAmount(received - linked)};
	}

	/* The payments linked to the invoice, with the amount each linked (PaymentLinkUp). */
	public ArrayList<ClsReceivePayment> getAttachPaymentHistoryData(String invoiceId) {
		// One row per link-up, so a payment linked to the invoice twice appears twice.
		return queryList("SELECT r.*, u.Name AS ReceivedByName, l.LinkUpAmount AS InvoiceLinkUpAmount FROM PaymentLinkUp l"
				+ " JOIN ReceivedPayments r ON r.ReceivedPaymentId = l.ReceivedPaymentId"
				+ " LEFT JOIN Users u ON u.UserId = r.ReceivedBy WHERE l.InvoiceId = ? GROUP BY l._id ORDER BY l._id", c -> {
			ClsReceivePayment payment = mapReceivePayment(c);
			// Replaces the payment-wide link-up with the amount linked to this invoice. The
			// remaining amount still comes from the payment's own totals.
			payment.setLinkUpAmount(formatAmount(toAmount(getString(c, "InvoiceLinkUpAmount"))));
			return payment;
		}, invoiceId);
	}

	/* The job's payments that still have an unlinked amount. */
	public ArrayList<ClsTransCheque> getTranChequeListFromJobIdFromReceivedPayment(String jobId) {
		ArrayList<ClsTransCheque> list = new ArrayList<ClsTransCheque>();
		for (ClsTransCheque cheque : queryList("SELECT * FROM ReceivedPayments WHERE JobId = ? ORDER BY _id", c -> {
			ClsTransCheque t = new ClsTransCheque();
			double received = toAmount(getString(c, "ReceivedAmount"));
			t.setReceivedPaymentId(getString(c, "ReceivedPaymentId"));
			t.setTransNumber(getString(c, "TransactionNumber"));
			t.setUniqueNo(getString(c, "UniqueNumber"));
			t.setRecvAmount(formatAmount(received));
			t.setUnlinkAmount(formatAmount(received - toAmount(getString(c, "LinkUpAmount"))));
			return t;
		}, jobId)) {
			// Keeps only payments with a positive unlinked amount; fully linked or over-linked
			// payments are left out.
			if (toAmount(cheque.getUnlinkAmount()) > 0) {
				list.add(cheque);
			}
		}
		return list;
	}

	/* The customer's unapplied funds. */
	public String getPaidAmount(String custId) {
		// Index 2 of the totals holds the unapplied amount.
		return getReceivePaymentInvoiceTotalData(custId)[2];
	}

	/* The invoice's due (total - paid). */
	public String getManageAccountDueData(String invoiceId) {
		ClsMngAccInvoiceDetails invoice = getInvoiceDataFromJobInvoice(invoiceId);
		// An unknown invoice gives "0.00".
		return invoice == null ? formatAmount(0)
				: formatAmount(toAmount(invoice.getTotalInvoiceAmount()) - toAmount(invoice.getPaidAmount()));
	}
}
