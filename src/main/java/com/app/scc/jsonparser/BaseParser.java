package com.app.scc.jsonparser;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.scc.database.DBAdapter;
import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.utility.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/* Reads the Web API reply envelope and stores downloaded rows, marked synced, into their tables. */
public class BaseParser {
	private static final String TAG = "BaseParser";
	/**
	 * Maps each table to the column holding its server id, used as the upsert key. Tables not
	 * listed here are always inserted.
	 */
	private static final Map<String, String> ID_COLUMNS = new HashMap<String, String>();
	/**
	 * A per-table cache mapping each lower-cased column name to its real spelling. It is filled on
	 * first use and kept for the life of the class.
	 */
	private static final Map<String, Map<String, String>> COLUMNS = new HashMap<String, Map<String, String>>();

	static {
		String[] ids = {"Users", "UserId", "UserDetails", "UserDetailId", "Companies", "CompanyId",
				"UserCompanies", "UserCompanyId", "JobAppointments", "JobAppointmentId",
				"TechnicianJobRoutes", "TechnicianJobRouteId", "Jobs", "JobId", "Customers", "CustomerId",
				"JobPart", "JobPartId", "PartOrdersQueue", "PartOrderQueueId", "CallPads", "CallPadId",
				"Timeframes", "TimeframeId", "TimeframeRequests", "TimeframeRequestId", "Categories", "CategoryId",
				"Zones", "ZoneId", "Offices", "OfficeId", "Departments", "DepartmentId", "Rolodex", "RolodexId",
				"CustomerBillingAddresses", "CustomerBillingAddressId", "PartLocations", "PartLocationId",
				"Locations", "LocationId", "Parts", "PartId", "UserTypes", "UserTypeId",
				"ApplianceTypes", "ApplianceTypeId", "BusinessSources", "BusinessSourceId",
				"CallPadEquipments", "CallPadEquipmentId", "CustomerEquipments", "CustomerEquipmentId",
				"Brands", "BrandId", "JobInvoices", "InvoiceId", "InvoiceEquipments", "InvoiceEquipmentId",
				"JobServicePerformed", "ServicePerformedId", "InvoiceParts", "invoicePartId",
				"ReceivedPayments", "ReceivedPaymentId", "PaymentLinkUp", "PaymentLinkUpId",
				"AccountReceive", "AccountReceiveId", "SalesLedger", "SalesLedgerId",
				"Document", "CallPadHistoryLogId", "CallPadHistoryLogs", "CallPadHistoryLogId"};
		// ids holds name/id-column pairs, so the loop steps by two.
		for (int i = 0; i < ids.length; i += 2) {
			ID_COLUMNS.put(ids[i], ids[i + 1]);
		}
	}

	protected final ClsNetworkResponse response;
	private final String[] tables;

	/* tables: where "Data" goes; an array fills the first, an object {"<Table>": [rows]} fills each. */
	public BaseParser(ClsNetworkResponse response, String... tables) {
		this.response = response;
		this.tables = tables;
	}

	public ClsNetworkResponse parse() {
		try {
			JSONObject json = new JSONObject(response.getResult_String());
			// Missing flags read as false, so an envelope without Status counts as a failure and
			// its Data is ignored.
			response.setSuccess(json.optBoolean("Status"));
			response.setDispMessage(text(json, "Message"));
			response.setTokenExpired(json.optBoolean("IsTokenExpired"));
			response.setHasNextPage(json.optBoolean("HasNextPage"));
			response.setNextPageNumber(text(json, "NextPageNumber"));
			if (response.isSuccess()) {
				onData(json.opt("Data"));
			}
		} catch (Exception e) {
			// Any parse or database error, including a non-JSON body, ends as an unsuccessful
			// response rather than an exception. Tables stored before the error keep their rows,
			// because each store commits separately.
			Utility.log(TAG, getClass().getSimpleName() + ": " + e);
			response.setSuccess(false);
			response.setDispMessage("Invalid reply from the server, please try again");
		}
		return response;
	}

	protected void onData(Object data) throws JSONException {
		// An array fills only the first table and is ignored when no tables are given. An object
		// is read per table name, and a name whose value is missing or not an array is skipped.
		if (data instanceof JSONArray && tables.length > 0) {
			store(tables[0], (JSONArray) data);
		} else if (data instanceof JSONObject) {
			for (String table : tables) {
				store(table, ((JSONObject) data).optJSONArray(table));
			}
		}
	}

	/* Hook to adjust one downloaded row before it is written. */
	protected void onRow(String table, ContentValues cv) {
	}

	protected void store(String table, JSONArray rows) throws JSONException {
		// Null or empty input returns before the database is opened.
		if (rows == null || rows.length() == 0) {
			return;
		}
		DBAdapter adapter = DBAdapter.getDBAdapter();
		adapter.openDatabase();
		try {
			SQLiteDatabase db = adapter.getDatabase();
			Map<String, String> columns = columns(db, table);
			String idColumn = ID_COLUMNS.get(table);
			// One sync stamp is taken per call, so every row of the batch gets the same sync_date.
			String syncDate = Utility.getCurrentSyncDateTime();
			long syncMillis = Utility.getCurrentSyncMillis(syncDate);
			// One transaction per table: a bad element, such as a non-object entry, throws before
			// setTransactionSuccessful and rolls back the whole table.
			db.beginTransaction();
			try {
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					ContentValues cv = new ContentValues();
					Iterator<String> keys = row.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// Keys "jobid" and "JOBID" both find column "JobId". Locale.US keeps the
						// lower-casing the same on every device locale.
						String column = columns.get(key.toLowerCase(Locale.US));
						if (column != null && !column.equals("_id")) {
							put(cv, column, row.get(key));
						}
					}
					// These are put after the JSON values, so they override any same-named values
					// the server sent.
					putIfColumn(cv, columns, "is_sync", 1);
					putIfColumn(cv, columns, "is_sync2", 1);
					putIfColumn(cv, columns, "IsNew", 0);
					putIfColumn(cv, columns, "sync_date", syncDate);
					putIfColumn(cv, columns, "sync_date_millis", syncMillis);
					// onRow runs after the defaults are set, so a subclass can still change them
					// and the id.
					onRow(table, cv);
					String id = idColumn == null ? null : cv.getAsString(idColumn);
					// update returns the number of rows it changed; 0 means the id is new and the
					// row is inserted.
					if (id == null || db.update(table, cv, idColumn + " = ?", new String[]{id}) == 0) {
						db.insert(table, null, cv);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			adapter.closeDatabase();
		}
	}

	/**
	 * Deletes all rows of each named table, one delete call per table with no transaction.
	 */
	protected void clear(String... tablesToClear) {
		DBAdapter adapter = DBAdapter.getDBAdapter();
		adapter.openDatabase();
		try {
			for (String table : tablesToClear) {
				adapter.getDatabase().delete(table, null, null);
			}
		} finally {
			adapter.closeDatabase();
		}
	}

	/**
	 * synchronized because COLUMNS is a plain HashMap shared by all parsers.
	 */
	private static synchronized Map<String, String> columns(SQLiteDatabase db, String table) {
		Map<String, String> columns = COLUMNS.get(table);
		if (columns == null) {
			columns = new HashMap<String, String>();
			Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
			try {
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					columns.put(name.toLowerCase(Locale.US), name);
				}
			} finally {
				cursor.close();
			}
			COLUMNS.put(table, columns);
		}
		return columns;
	}

	private static void putIfColumn(ContentValues cv, Map<String, String> columns, String column, Object value) {
		if (columns.containsKey(column.toLowerCase(Locale.US))) {
			put(cv, column, value);
		}
	}

	private static void put(ContentValues cv, String column, Object value) {
		// JSON null becomes SQL NULL and booleans become 1 or 0. Integers and longs stay integral,
		// and other numbers become doubles. Everything else, including nested objects and arrays,
		// is stored as its text.
		if (value == null || value == JSONObject.NULL) {
			cv.putNull(column);
		} else if (value instanceof Boolean) {
			cv.put(column, (Boolean) value ? 1 : 0);
		} else if (value instanceof Integer) {
			cv.put(column, (Integer) value);
		} else if (value instanceof Long) {
			cv.put(column, (Long) value);
		} else if (value instanceof Number) {
			cv.put(column, ((Number) value).doubleValue());
		} else {
			cv.put(column, value.toString());
		}
	}

	/* The value as text: "" when missing or null. */
	protected static String text(JSONObject json, String key) {
		return json.isNull(key) ? "" : json.optString(key);
	}

	/**
	 * true in any case or exactly "1" pass. Boolean true, "TRUE" and integer 1 give true; "yes",
	 * 2, 1.0 and null give false.
	 */
	protected static boolean isTrue(Object value) {
		String s = String.valueOf(value);
		return s.equalsIgnoreCase("true") || s.equals("1");
	}
}
