/*
 * Checks that opening the database creates exactly the tables the helper defines. It finds each
 * zero-argument create…Table method of MySqliteDatabaseHelper by reflection, runs it on the helper
 * held in DBAdapter, and takes the first name after CREATE TABLE from the returned SQL. That set
 * is compared with the user tables listed in sqlite_master.
 */
package com.app.scc.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchemaTest {

    @Test
    public void freshDatabaseHasEveryTableTheHelperCreates() throws Exception {
        DBAdapter.instance = null;
        DBAdapter.sqliteDatabaseHelper = null;
        DBAdapter adapter = DBAdapter.getInstance(RuntimeEnvironment.getApplication());

        Set<String> expected = new TreeSet<>();
        Pattern name = Pattern.compile("CREATE TABLE\\s+(\\w+)", Pattern.CASE_INSENSITIVE);
        for (Method m : MySqliteDatabaseHelper.class.getDeclaredMethods()) {
            if (m.getName().matches("create\\w+Table") && m.getParameterCount() == 0) {
                m.setAccessible(true);
                // Invoking an instance method needs a receiver, so getInstance must have set the
                // static sqliteDatabaseHelper; a null there throws NullPointerException.
                Matcher matcher = name.matcher((String) m.invoke(DBAdapter.sqliteDatabaseHelper));
                if (matcher.find()) {
                    expected.add(matcher.group(1));
                }
            }
        }

        adapter.openDatabase();
        Set<String> actual = new TreeSet<>();
        // Excludes SQLite's internal tables and android_metadata, which Android creates itself and
        // no helper method declares.
        Cursor c = adapter.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table' "
                + "AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
        while (c.moveToNext()) {
            actual.add(c.getString(0));
        }
        c.close();
        adapter.closeDatabase();

        // Pinning the count means a method renamed out of the create…Table pattern, which would
        // silently shrink both the expected set and the check, fails here instead.
        assertEquals(40, expected.size());
        assertEquals(expected, actual);
    }
}
