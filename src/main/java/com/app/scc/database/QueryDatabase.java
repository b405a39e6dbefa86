package com.app.scc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.app.scc.model.*;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.utility.Utility;

import java.util.*;

/**
 * Every query of the app on scc.db. A row the app writes waits for upload while is_sync = 0
 * (is_sync2 = 0 for the appointment report); SendEmail rows wait until they are sent and deleted.
 */
public class QueryDatabase implements DatabaseTables {

	private static QueryDatabase instance;
	private DBAdapter adapter;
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

	public static synchronized QueryDatabase getInstance() {
		if (instance == null)
			instance = new QueryDatabase();
		return instance;
	}

	private SQLiteDatabase open() {
		adapter = DBAdapter.getDBAdapter();
		adapter.openDatabase();
		return adapter.getDatabase();
	}

	private void close() {
		adapter.closeDatabase();
	}

	private void upsert(SQLiteDatabase db, String table, String idColumn, ContentValues values) {
		String id = values.getAsString(idColumn);
		if (id == null || db.update(table, values, idColumn + " = ?", new String[]{id}) == 0)
			db.insert(table, null, values);
	}

	private static void markPending(ContentValues values) {
		values.put("is_sync", false);
		values.put("sync_date", Utility.getCurrentSyncDateTime());
		values.put("sync_date_millis", System.currentTimeMillis());
	}

	private static String str(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? "" : c.getString(i);
	}

	private ArrayList<ContentValues> rows(String sql, String... args) {
		ArrayList<ContentValues> list = new ArrayList<>();
		SQLiteDatabase db = open();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			while (c.moveToNext()) {
				ContentValues cv = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, cv);
				list.add(cv);
			}
		} finally {
			if (c != null)
				c.close();
			close();
		}
		return list;
	}

	private ContentValues first(String sql, String... args) {
		ArrayList<ContentValues> list = rows(sql + " LIMIT 1", args);
		return list.isEmpty() ? null : list.get(0);
	}

	private List<String> strings(String sql, String... args) {
		List<String> list = new ArrayList<>();
		SQLiteDatabase db = open();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			while (c.moveToNext())
				list.add(c.isNull(0) ? "" : c.getString(0));
		} finally {
			if (c != null)
				c.close();
			close();
		}
		return list;
	}

	private String value(String sql, String... args) {
		List<String> list = strings(sql + " LIMIT 1", args);
		return list.isEmpty() ? "" : list.get(0);
	}

	private String ids(String sql) {
		Set<String> set = new LinkedHashSet<>(strings(sql));
		set.remove("");
		return TextUtils.join(",", set);
	}

	private ContentValues nextPending(String table, String pending, int lastId) {
		return first("SELECT * FROM " + table + " WHERE (" + pending + ") AND _id > ? ORDER BY _id",
				String.valueOf(lastId));
	}

	private static void flag(SQLiteDatabase db, String table, String idColumn, String id, String column,
			boolean value, String syncMillis) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		// A row edited during its upload has a new sync_date_millis and stays pending.
		if (syncMillis == null || syncMillis.isEmpty())
			db.update(table, cv, idColumn + " = ?", new String[]{id});
		else
			db.update(table, cv, idColumn + " = ? AND sync_date_millis = ?", new String[]{id, syncMillis});
	}

	private void flag(String table, String idColumn, String id, String column, boolean value, String syncMillis) {
		SQLiteDatabase db = open();
		try {
			flag(db, table, idColumn, id, column, value, syncMillis);
		} finally {
			close();
		}
	}

	private static void rekey(SQLiteDatabase db, String table, String column, String oldId, String newId) {
		ContentValues cv = new ContentValues();
		cv.put(column, newId);
		db.update(table, cv, column + " = ?", new String[]{oldId});
	}

	/** Flags the uploaded row, gives it the server's id and fields, and moves "Table.Column" dependants to that id. */
	private void toServerId(String table, String idColumn, String id, String serverId, boolean isSync,
			String syncMillis, ContentValues row, String... dependants) {
		SQLiteDatabase db = open();
		db.beginTransaction();
		try {
			flag(db, table, idColumn, id, "is_sync", isSync, syncMillis);
			row.remove("is_sync");
			row.put(idColumn, serverId);
			db.update(table, row, idColumn + " = ?", new String[]{id});
			for (String d : dependants)
				rekey(db, d.substring(0, d.indexOf('.')), d.substring(d.indexOf('.') + 1), id, serverId);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	private static ContentValues notNew(String column, String value) {
		ContentValues cv = new ContentValues();
		cv.put("IsNew", false);
		if (column != null && value != null && !value.isEmpty())
			cv.put(column, value);
		return cv;
	}

	private void delete(String table, String column, String value) {
		SQLiteDatabase db = open();
		try {
			db.delete(table, column + " = ?", new String[]{value});
		} finally {
			close();
		}
	}

	private void deleteTables(List<String> kept) {
		List<String> tables = strings("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name NOT IN ('android_metadata', 'sqlite_sequence')");
		SQLiteDatabase db = open();
		try {
			for (String t : tables)
				if (!kept.contains(t))
					db.delete(t, null, null);
		} finally {
			close();
		}
	}

	// ---- A. Infrastructure

	public void openDb() {
		open();
	}

	public void closeDb() {
		close();
	}

	public boolean checkIdExists(String table, String column, String value) {
		return !value("SELECT 1 FROM " + table + " WHERE " + column + " = ?", value).isEmpty();
	}

	public int getCount(String table, String column, String value) {
		return Integer.parseInt(value("SELECT COUNT(*) FROM " + table + " WHERE " + column + " = ?", value));
	}

	public String getColumnFromTable(String column, String table, String where) {
		return value("SELECT " + column + " FROM " + table + " WHERE " + where);
	}

	public boolean checkForSync() {
		for (String q : PENDING)
			if (!value("SELECT 1 FROM " + q).isEmpty())
				return true;
		return false;
	}

	public void deleteAllRecords() {
		deleteTables(NOT_DOWNLOADED);
	}

	public void onDelete() {
		lastEmailId = -1;
		deleteTables(Collections.<String>emptyList());
	}

	public void deletePartListCheckTable() {
		SQLiteDatabase db = open();
		try {
			db.delete("PartListCheck", null, null);
		} finally {
			close();
		}
	}

	// ---- B. Users, companies, technician

	public boolean checkUserExists(String email, String md5Password) {
		return !value("SELECT 1 FROM Users WHERE Email = ? COLLATE NOCASE AND Password = ?", email, md5Password)
				.isEmpty();
	}

	public ArrayList<ClsCompany> getCompanyData() {
		ArrayList<ClsCompany> list = new ArrayList<>();
		for (ContentValues cv : rows("SELECT CompanyId, Name FROM Companies ORDER BY _id")) {
			ClsCompany company = new ClsCompany();
			company.setCompanyId(Utility.filter(cv.getAsString("CompanyId")));
			company.setCompanyName(Utility.filter(cv.getAsString("Name")));
			list.add(company);
		}
		return list;
	}

	public String[] getEmailAndPassword(String userId) {
		ContentValues cv = first("SELECT Email, Password FROM Users WHERE UserId = ?", userId);
		if (cv == null)
			return new String[]{"", ""};
		return new String[]{Utility.filter(cv.getAsString("Email")), Utility.filter(cv.getAsString("Password"))};
	}

	public String getNameFromUser(String userId) {
		return value("SELECT Name FROM Users WHERE UserId = ?", userId);
	}

	public String getProfilePictureFromUser(String userId) {
		return value("SELECT ProfilePicture FROM Users WHERE UserId = ?", userId);
	}

	public ArrayList<ClsKeyValue> getCustomerTechnicianList() {
		ArrayList<ClsKeyValue> list = new ArrayList<>();
		for (ContentValues cv : rows("SELECT u.UserId, u.Name FROM Users u JOIN UserTypes t ON t.UserTypeId = u.UserTypeId"
				+ " WHERE t.Name LIKE ? GROUP BY u.UserId ORDER BY u.Name", "%Technician%"))
			list.add(new ClsKeyValue(cv.getAsString("UserId"), Utility.filter(cv.getAsString("Name"))));
		return list;
	}

	public String getLocationIdFromUserId(String userId) {
		return value("SELECT LocationId FROM Locations WHERE TechnicianId = ?", userId);
	}

	public String getLocationNameFromUserId(String userId) {
		return value("SELECT Name FROM Locations WHERE TechnicianId = ?", userId);
	}

	// ---- C. Id lists for the download chain (comma-joined, distinct)

	public String getJobConcatStringFromJobAppointment() {
		return ids("SELECT JobId FROM JobAppointments");
	}

	public String getCustomerConcatStringFromJobs() {
		return ids("SELECT CustomerId FROM Jobs");
	}

	public String getTimeFrameIdsStringFromJobAppointment() {
		return ids("SELECT TimeframeId FROM JobAppointments");
	}

	public String getTimeFrameRequestIdsStringFromJobAppointment() {
		return ids("SELECT TimeframeRequestId FROM JobAppointments");
	}

	public String getCategoryIdsStringFromTimeFramePlusTimeFrameRequests() {
		return ids("SELECT CategoryId FROM Timeframes UNION ALL SELECT CategoryId FROM TimeframeRequests");
	}

	public String getZoneIdsStringFromJobs() {
		return ids("SELECT ZoneId FROM Jobs");
	}

	public String getOfficeIdsStringFromJobs() {
		return ids("SELECT OfficeId FROM Jobs");
	}

	public String getDepartmentIdsStringFromJobs() {
		return ids("SELECT DepartmentId FROM Jobs");
	}

	public String getUserIdsStringFromJobsLocationsReceivedPayments() {
		return ids("SELECT OwnerId FROM Jobs UNION ALL SELECT JobCompletedBy FROM Jobs UNION ALL SELECT CreatedBy FROM Jobs"
				+ " UNION ALL SELECT TechnicianId FROM Locations UNION ALL SELECT ReceivedBy FROM ReceivedPayments");
	}

	public String getRolodexIdsStringFromJobs() {
		return ids("SELECT QuickPayerId FROM Jobs");
	}

	public String getJobIdsStringFromJobs() {
		return ids("SELECT JobId FROM Jobs");
	}

	public String getPartLocationIdsStringFromJobs() {
		return ids("SELECT p.PartLocationId FROM JobPart p JOIN Jobs j ON j.JobId = p.JobId"
				+ " UNION ALL SELECT q.PartLocationId FROM PartOrdersQueue q JOIN Jobs j ON j.JobId = q.JobId");
	}

	public String getLocationIdsStringFromPartLocations() {
		return ids("SELECT LocationId FROM PartLocations");
	}

	public String getPartIdsStringFromPartLocations() {
		return ids("SELECT PartId FROM PartLocations");
	}

	public String getUserTypeIdsStringFromUsers() {
		return ids("SELECT UserTypeId FROM Users");
	}

	public String getBusinessSourceIdsStringFromJobs() {
		return ids("SELECT SourceId FROM Jobs");
	}

	public String getCallPadEquipmentIdsStringFromJobs() {
		return ids("SELECT CallPadId FROM Jobs");
	}

	public String getCustEquipmentIdsStringFromCallPadEquipment() {
		return ids("SELECT CustomerEquipmentId FROM CallPadEquipments");
	}

	public String getCustIdsFromCallPadEquipment() {
		return ids("SELECT j.CustomerId FROM CallPadEquipments e JOIN Jobs j ON j.JobId = e.JobId"
				+ " UNION ALL SELECT c.CustomerId FROM CallPadEquipments e JOIN CallPads c ON c.CallPadId = e.CallPadId");
	}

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
		return ids("SELECT InvoiceId FROM JobInvoices");
	}

	// ---- K. Upload-queue readers: the next pending row after lastId, all columns, null at the end

	public ArrayList<ContentValues> syncJobAppointmentStatusAndConfirm() {
		return rows("SELECT * FROM JobAppointments WHERE is_sync = 0 ORDER BY _id");
	}

	/** Carries the job's Status (as JobsStatus) and NextJobCount, which have no upload of their own. */
	public ContentValues syncJobAppointmentReport(int lastId) {
		return first("SELECT a.*, j.Status AS JobsStatus, j.NextJobCount FROM JobAppointments a"
				+ " LEFT JOIN Jobs j ON j.JobId = a.JobId WHERE a.is_sync2 = 0 AND a._id > ? ORDER BY a._id",
				String.valueOf(lastId));
	}

	public ContentValues syncCustomerEquipmentAddUpdate(int lastId) {
		return nextPending("CustomerEquipments", "is_sync = 0", lastId);
	}

	public boolean syncCheckCustomerEquipments() {
		return !value("SELECT 1 FROM CustomerEquipments WHERE is_sync = 0").isEmpty();
	}

	public ContentValues syncCallPadEquipmentAddUpdate(int lastId) {
		return nextPending("CallPadEquipments", "is_sync = 0", lastId);
	}

	public ContentValues syncJobPartOrder(int lastId) {
		return nextPending("PartOrdersQueue", "is_sync = 0", lastId);
	}

	public ContentValues syncJobPart(int lastId) {
		return nextPending("JobPart", "is_sync = 0", lastId);
	}

	public ContentValues syncReceivepayment(int lastId) {
		return nextPending("ReceivedPayments", "is_sync = 0", lastId);
	}

	public ContentValues syncDocumentAdd(int lastId) {
		return nextPending("Document", "is_sync = 0", lastId);
	}

	public ContentValues syncStickyNoteAdd(int lastId) {
		return nextPending("CallPadHistoryLogs", "is_sync = 0 AND IsStickyNote = 1", lastId);
	}

	public ContentValues syncJobInvoice(int lastId) {
		return nextPending("JobInvoices", "is_sync = 0", lastId);
	}

	public ContentValues syncInvoicePart(int lastId) {
		return nextPending("InvoiceParts", "is_sync = 0", lastId);
	}

	public ContentValues syncInvoiceServicePerf(int lastId) {
		return nextPending("JobServicePerformed", "is_sync = 0", lastId);
	}

	public ContentValues syncInvoiceEquip(int lastId) {
		return nextPending("InvoiceEquipments", "is_sync = 0", lastId);
	}

	/**
	 * The next queued mail of this pass whose invoice is on the server, or null at the end of the
	 * pass; a mail that fails to send comes again in the next pass.
	 */
	public synchronized ClsEmail getInvoiceEmailRequest() {
		ContentValues cv = first("SELECT * FROM SendEmail WHERE _id > ? AND NOT EXISTS (SELECT 1 FROM JobInvoices j"
				+ " WHERE j.InvoiceId = SendEmail.InvoiceId AND j.is_sync = 0) ORDER BY _id", String.valueOf(lastEmailId));
		if (cv == null) {
			lastEmailId = -1;
			return null;
		}
		lastEmailId = cv.getAsInteger("_id");
		ClsEmail email = new ClsEmail();
		email.setRequest(Utility.filter(cv.getAsString("Request")));
		email.setInvoiceId(Utility.filter(cv.getAsString("InvoiceId")));
		email.setSyncMillis(Utility.filter(cv.getAsString("sync_date_millis")));
		return email;
	}

	/** The next attachment URL after lastId; the _id of each table is shifted so one cursor walks them all. */
	public ContentValues syncDownloadImageOrDocument(int lastId) {
		return first("SELECT id AS _id, url AS AttachmentUrl FROM (SELECT _id AS id, AttachmentUrl AS url FROM CustomerEquipments"
				+ " UNION ALL SELECT _id + 500000000, AttachmentUrl FROM InvoiceEquipments"
				+ " UNION ALL SELECT _id + 1000000000, Document FROM Document"
				+ " UNION ALL SELECT _id + 1500000000, DocumentUrl FROM CallPadHistoryLogs)"
				+ " WHERE id > ? AND url LIKE ? ORDER BY id", String.valueOf(lastId), "http%");
	}

	// ---- L. Upload results (SyncService.parsingData)

	public void syncUpdateJobAppointmentStatusAndConfirm(String appointmentId, String syncMillis) {
		flag("JobAppointments", "JobAppointmentId", appointmentId, "is_sync", true, syncMillis);
	}

	public void syncUpdateJobAppointmentSync2Flag(String appointmentId, boolean value, String syncMillis) {
		flag("JobAppointments", "JobAppointmentId", appointmentId, "is_sync2", value, syncMillis);
	}

	public void syncUpdateCustEquipmentAddUpdate(String id, String serverId, String attachmentUrl, String syncMillis) {
		toServerId("CustomerEquipments", "CustomerEquipmentId", id, serverId, true, syncMillis,
				notNew("AttachmentUrl", attachmentUrl), "CallPadEquipments.CustomerEquipmentId");
	}

	public void syncUpdateCustEquipmentSyncFlag(String id, boolean value, String syncMillis) {
		flag("CustomerEquipments", "CustomerEquipmentId", id, "is_sync", value, syncMillis);
	}

	public void syncUpdateCallPadEquipmentAddUpdate(String oldCustEquipId, String newCustEquipId) {
		SQLiteDatabase db = open();
		try {
			rekey(db, "CallPadEquipments", "CustomerEquipmentId", oldCustEquipId, newCustEquipId);
		} finally {
			close();
		}
	}

	public void syncDeleteCallPadEquipment(String id) {
		delete("CallPadEquipments", "CallPadEquipmentId", id);
	}

	public void syncUpdateCallPadEquipment(String id, String serverId, String syncMillis) {
		toServerId("CallPadEquipments", "CallPadEquipmentId", id, serverId, true, syncMillis, notNew(null, null));
	}

	public void syncUpdateCallPadEquipmentSyncFlag(String id, boolean value, String syncMillis) {
		flag("CallPadEquipments", "CallPadEquipmentId", id, "is_sync", value, syncMillis);
	}

	public void syncDeletePartOrderQueue(String id) {
		delete("PartOrdersQueue", "PartOrderQueueId", id);
		delete("PartListCheck", "PartIdPartOrderQueueId", id);
	}

	public void syncUpdatePartOrderQueue(String id, String syncMillis, ContentValues details) {
		toServerId("PartOrdersQueue", "PartOrderQueueId", id, details.getAsString("PartOrderQueueId"), true,
				syncMillis, new ContentValues(details), "PartListCheck.PartIdPartOrderQueueId");
	}

	public void syncUpdatePartOrderQueueSyncFlag(String id, boolean value, String syncMillis) {
		flag("PartOrdersQueue", "PartOrderQueueId", id, "is_sync", value, syncMillis);
	}

	public void syncDeleteJobPart(String id) {
		delete("JobPart", "JobPartId", id);
	}

	public void syncUpdateJobPart(String id, String syncMillis, ContentValues details) {
		toServerId("JobPart", "JobPartId", id, details.getAsString("JobPartId"), true, syncMillis,
				new ContentValues(details), "PartOrdersQueue.JobPartId");
	}

	public void syncUpdateJobPartSyncFlag(String id, boolean value, String syncMillis) {
		flag("JobPart", "JobPartId", id, "is_sync", value, syncMillis);
	}

	public void syncDeleteReceivedPayment(String id) {
		delete("ReceivedPayments", "ReceivedPaymentId", id);
		delete("PaymentLinkUp", "ReceivedPaymentId", id);
	}

	public void syncUpdateReceivedPaymentId(String id, String serverId, boolean value, String syncMillis) {
		toServerId("ReceivedPayments", "ReceivedPaymentId", id, serverId, value, syncMillis, new ContentValues(),
				"PaymentLinkUp.ReceivedPaymentId");
	}

	public void syncUpdateReceivedPaymentSyncFlag(String id, boolean value, String syncMillis) {
		flag("ReceivedPayments", "ReceivedPaymentId", id, "is_sync", value, syncMillis);
	}

	public void syncDeleteDocument(String id) {
		delete("Document", "CallPadHistoryLogId", id);
	}

	public void syncUpdateDocument(String id, String serverId, String attachmentUrl, String syncMillis) {
		toServerId("Document", "CallPadHistoryLogId", id, serverId, true, syncMillis, notNew("Document", attachmentUrl));
	}

	public void syncUpdateDocumentSyncFlag(String id, boolean value, String syncMillis) {
		flag("Document", "CallPadHistoryLogId", id, "is_sync", value, syncMillis);
	}

	public void syncDeleteStickyNotes(String id) {
		delete("CallPadHistoryLogs", "CallPadHistoryLogId", id);
	}

	public void syncUpdateStickyNotes(String id, String serverId, String syncMillis) {
		toServerId("CallPadHistoryLogs", "CallPadHistoryLogId", id, serverId, true, syncMillis, new ContentValues());
	}

	public void syncUpdateStickyNotesSyncFlag(String id, boolean value, String syncMillis) {
		flag("CallPadHistoryLogs", "CallPadHistoryLogId", id, "is_sync", value, syncMillis);
	}

	public void syncDeleteJobInvoice(String invoiceId) {
		delete("JobInvoices", "InvoiceId", invoiceId);
	}

	public void syncUpdateJobInvoice(String invoiceId, String serverId, String syncMillis) {
		toServerId("JobInvoices", "InvoiceId", invoiceId, serverId, true, syncMillis, notNew(null, null),
				"ReceivedPayments.InvoiceId", "PaymentLinkUp.InvoiceId");
	}

	public void syncUpdateJobInvoiceSyncFlag(String invoiceId, boolean value, String syncMillis) {
		flag("JobInvoices", "InvoiceId", invoiceId, "is_sync", value, syncMillis);
	}

	public void syncUpdateInvoiceIdsToEquipmentPartsServicePerformed(String oldInvoiceId, String newInvoiceId) {
		SQLiteDatabase db = open();
		try {
			for (String table : new String[]{"InvoiceEquipments", "InvoiceParts", "JobServicePerformed"})
				rekey(db, table, "InvoiceId", oldInvoiceId, newInvoiceId);
		} finally {
			close();
		}
	}

	/** Marks the invoice's equipment, parts and services deleted, to be uploaded as such. */
	public void syncUpdateInvoiceIdsToEquipmentPartsServicePerformed(String invoiceId, boolean isDeleted) {
		ContentValues cv = new ContentValues();
		cv.put("IsDeleted", isDeleted);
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
			rekey(db, "SendEmail", "InvoiceId", oldInvoiceId, newInvoiceId);
		} finally {
			close();
		}
	}

	public void syncDeleteJobInvoiceEmailRaw(String invoiceId) {
		delete("SendEmail", "InvoiceId", invoiceId);
	}

	public void syncDeleteInvoicePart(String id) {
		delete("InvoiceParts", "invoicePartId", id);
	}

	public void syncUpdateInvoicePart(String id, String serverId, String syncMillis) {
		toServerId("InvoiceParts", "invoicePartId", id, serverId, true, syncMillis, notNew(null, null));
	}

	public void syncUpdateInvoicePartSyncFlag(String id, boolean value, String syncMillis) {
		flag("InvoiceParts", "invoicePartId", id, "is_sync", value, syncMillis);
	}

	public void syncDeleteServicePerformed(String id) {
		delete("JobServicePerformed", "ServicePerformedId", id);
	}

	public void syncUpdateServicePerformed(String id, String serverId, String syncMillis) {
		toServerId("JobServicePerformed", "ServicePerformedId", id, serverId, true, syncMillis, notNew(null, null));
	}

	public void syncUpdateServicePerformedSyncFlag(String id, boolean value, String syncMillis) {
		flag("JobServicePerformed", "ServicePerformedId", id, "is_sync", value, syncMillis);
	}

	public void syncDeleteInvoiceEqip(String id) {
		delete("InvoiceEquipments", "InvoiceEquipmentId", id);
	}

	public void syncUpdateInvoiceEquip(String id, String serverId, String syncMillis) {
		toServerId("InvoiceEquipments", "InvoiceEquipmentId", id, serverId, true, syncMillis, notNew(null, null));
	}

	public void syncUpdateInvoiceEquipSyncFlag(String id, boolean value, String syncMillis) {
		flag("InvoiceEquipments", "InvoiceEquipmentId", id, "is_sync", value, syncMillis);
	}
}
