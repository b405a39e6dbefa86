/*
 * Empty marker interface implemented by QueryDatabase; it declares no members.
 */
package com.app.scc.database;

public interface DatabaseTables {
}
