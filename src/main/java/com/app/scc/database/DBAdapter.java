/*
 * Shares one writable SQLite handle between callers through a process-wide singleton and a
 * reference count. getInstance must run first, because it creates the static helper that
 * openDatabase relies on. Calls to openDatabase and closeDatabase come in pairs: each open reopens
 * the database if it is missing or closed and raises the count, and each close lowers it, closing
 * the helper once the count reaches zero.
 */
package com.app.scc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.app.scc.interfaces.KeyInterface;

public class DBAdapter implements DatabaseTables, KeyInterface {

	private SQLiteDatabase database;
	/**
	 * Static, so the count is shared across the process rather than tied to one adapter object.
	 */
	private static int openConnectionCount;
	public static DBAdapter instance;
	public static MySqliteDatabaseHelper sqliteDatabaseHelper;
	private Object lock = new Object();

	private static final String TAG = "DBAdapter";

	public SQLiteDatabase getDatabase() {
		return this.database;
	}

	/**
	 * Creation is lazy and unsynchronized, and the helper keeps the first context it was given;
	 * contexts passed on later calls are ignored.
	 */
	public static DBAdapter getInstance(Context context) {
		if (sqliteDatabaseHelper == null) {
			sqliteDatabaseHelper = new MySqliteDatabaseHelper(context);
		}
		if (instance == null) {
			instance = new DBAdapter();
		}
		return instance;
	}

	/**
	 * Returns null until getInstance has been called at least once.
	 */
	public static DBAdapter getDBAdapter() {
		return instance;
	}

	public boolean checkDbOpen() {
		if (database != null && database.isOpen())
			return true;
		return false;
	}

	public synchronized void openDatabase() {
		synchronized (lock) {
			if (database == null) {
				database = sqliteDatabaseHelper.getWritableDatabase();
			} else {
				if (!database.isOpen()) {
					database = sqliteDatabaseHelper.getWritableDatabase();
				}
			}
			openConnectionCount++;
		}

	}

	public synchronized void closeDatabase() {
		synchronized (lock) {
			openConnectionCount--;
			// The count is clamped so that an extra close cannot push it below zero. For example,
			// a count of 0 followed by a close ends at 0, and the next open then brings it to 1.
			if (openConnectionCount <= 0) {
				openConnectionCount = 0;
				if (sqliteDatabaseHelper != null)
					sqliteDatabaseHelper.close();
			}
		}
	}

}
