/*
 * Builds and updates the app's local SQLite schema through Android's SQLiteOpenHelper. When the
 * device has no database file, the framework calls onCreate. It runs one CREATE TABLE string per
 * table, each returned by a private builder method, and then the version-2 and version-4 steps,
 * which create tables first added by migration. When the stored version is older, onUpgrade starts
 * at that version and falls through every later step in order. The builders and the migration
 * steps must agree: every column a migration adds with ALTER TABLE is already written into the
 * matching builder, so fresh and upgraded files both get it.
 */
package com.app.scc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.scc.utility.Utility;

/**
 * Nothing is opened when the helper is built. The first call to the framework's
 * getWritableDatabase or getReadableDatabase opens scc.db. Inside one transaction it calls
 * onCreate for a new file or onUpgrade for an older version, and only then returns the database.
 * Table and column names exist here only as string literals. A rename in a builder must therefore
 * be matched, letter for letter, in any SQL elsewhere that names the old table or column.
 */
public class MySqliteDatabaseHelper extends SQLiteOpenHelper implements DatabaseTables {
    /**
     * File name handed to SQLiteOpenHelper, which keeps the file in the app's database directory.
     * Changing this value points the helper at a different, empty file. The old file would then be
     * left alone rather than migrated.
     */
    public static final String DATABASE_NAME = "scc.db";
    /**
     * Schema version stored inside the database file. When a file's stored version is lower,
     * opening it calls onUpgrade(db, stored, 9), so raising this value needs a matching case
     * there. If this value drops below a file's stored version, SQLiteOpenHelper calls onDowngrade
     * instead. This class does not override it, and the framework default throws.
     */
    public static final int DATABASE_VERSION = 9;
    /**
     * Tag passed to Utility.log along with every message this class writes.
     */
    private static final String TAG = "MySqliteDatabaseHelper";

    /**
     * Only records the file name, the version and a null cursor factory, which selects the default
     * cursors. No file is opened or created here. The log line below therefore runs on every
     * construction of the helper, whether or not a database is later created.
     */
    public MySqliteDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Utility.log(TAG, "Database creation...");
    }

    /**
     * Called by the framework only when the file has no schema yet, that is, stored version 0. It
     * builds the newest schema directly instead of replaying migrations: each table gets all of
     * its current columns at once. The framework wraps this call in a transaction and records
     * version 9 only after it returns. An exception from any statement therefore rolls back every
     * table created so far, and the next open runs onCreate again from the start.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // None of the statements below uses IF NOT EXISTS, so each one throws if its table is
        // already present. This method must only ever run against an empty file.
        Utility.log(TAG, "Database table creation...");
        // No builder declares FOREIGN KEY or REFERENCES clauses. These statements therefore have
        // no dependency on one another, and reordering them produces the same schema. Links such
        // as Jobs.CustomerId to Customers.CustomerId exist only as matching TEXT values, and
        // SQLite does not enforce them.
        db.execSQL(createUserTable());
        db.execSQL(createUserDetailsTable());
        db.execSQL(createCompanyListTable());
        db.execSQL(createUserCompanyTable());
        db.execSQL(createJobAppointmentTable());
        db.execSQL(createJobsTable());
        db.execSQL(createCustomersTable());
        db.execSQL(createJobPartsTable());
        db.execSQL(createPartOrdersQueueTable());
        db.execSQL(createCallPadTable());
        db.execSQL(createTimeFramesTable());
        db.execSQL(createTimeFrameRequestTable());
        db.execSQL(createCategoriesTable());

        // Second group of tables. Like the first, each builder returns a single complete CREATE
        // TABLE string, and execSQL runs exactly one statement per call.
        db.execSQL(createZonesTable());
        db.execSQL(createOfficesTable());
        db.execSQL(createDepartmentsTable());
        db.execSQL(createRolodexTable());
        db.execSQL(createCustomerBillingAddressesTable());
        db.execSQL(createPartLocationsTable());
        db.execSQL(createLocationsTable());
        db.execSQL(createPartsTable());
        db.execSQL(createUserTypesTable());
        db.execSQL(createApplianceTypesTable());
        db.execSQL(createBusinessSourcesTable());
        db.execSQL(createCallPadEquipmentTable());
        db.execSQL(createCustomerEquipmentsTable());
        db.execSQL(createBrandsTable());
        db.execSQL(createJobInvoicesTable());
        db.execSQL(createInvoiceEquipmentsTable());
        db.execSQL(createJobServicePerformedTable());
        db.execSQL(createInvoicePartsTable());
        db.execSQL(createReceivedPaymentsTable());
        db.execSQL(createPaymentLinkUpTable());
        db.execSQL(createAccountReceiveTable());
        db.execSQL(createSalesLedgerTable());
        // Document and CallPadHistoryLogs both have a CallPadHistoryLogId column, declared TEXT in
        // the first and integer in the second. Creating them in either order makes no difference,
        // because neither refers to the other.
        db.execSQL(createDocumentTable());
        db.execSQL(createCallPadHistoryLogsTable());
        // Creates SendEmail, the only table the version-2 step adds. Calling the step here means
        // fresh installs and upgrades from version 1 share one table definition.
        addVersion2Tbl(db);
        // Creates PartListCheck and TechnicianJobRoutes. Steps 3, 5, 6, 7 and 8 are not called.
        // Each of them only runs ALTER TABLE ADD COLUMN, and every column they add already appears
        // in the builders above. SQLite rejects adding a column that already exists, so calling
        // those steps here would throw and roll back the whole creation.
        addVersion4Tbl(db);
    }

    /**
     * Called by the framework when the stored version is lower than DATABASE_VERSION. It runs
     * inside the same kind of transaction as onCreate, and the new version is written only after
     * it returns. newVersion is never read: the starting case is chosen by oldVersion alone, and
     * from there every later step runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step falls through so that all later migrations are applied as well
        switch (oldVersion) {
            // Worked example: a file at version 3 enters at case 3. It runs addVersion4Tbl,
            // addVersion5Tbl, addVersion6Tbl, addVersion7Tbl and addVersion8Tbl, then leaves at
            // the break. A file at version 1 runs all seven steps, starting with the SendEmail
            // table.
            case 1:
                addVersion2Tbl(db);
            case 2:
                // Alters JobInvoices. The table must therefore already exist in the file being
                // upgraded, which is true of any file first built by an onCreate that included it.
                addVersion3Tbl(db);
            case 3:
                // New tables are created from the current builder definitions. An upgraded file
                // therefore gets today's PartListCheck and TechnicianJobRoutes columns, including
                // is_sync2, not whatever those tables looked like when version 4 was introduced.
                addVersion4Tbl(db);
            case 4:
                // Adds one column to Jobs. Because the steps run in sequence inside one
                // transaction, a failure here also undoes the version-3 and version-4 work done
                // earlier in the same upgrade.
                addVersion5Tbl(db);
            case 5:
                addVersion6Tbl(db);
            case 6:
                addVersion7Tbl(db);
            case 7:
                // This is the last step. A further migration goes in a new case after this one,
                // with the break moved below it. Otherwise files at the newest older version would
                // enter no code that adds the new columns.
                addVersion8Tbl(db);
                // Ends the fall-through after the last step, so control leaves the switch with all
                // applicable migrations applied.
                break;
        }
    }

    /**
     * Removes every row of PartListCheck, since a null where clause with null arguments matches
     * all rows. The table and its columns stay in place. The row count that delete returns is
     * discarded.
     */
    private void deleteChecklistTable(SQLiteDatabase db) {
        db.delete("PartListCheck", null, null);
    }

    /**
     * Adds two apartment-number TEXT columns to JobInvoices. No default is given, so every invoice
     * already in the file reads NULL in both.
     */
    private void addVersion3Tbl(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE JobInvoices ADD COLUMN BillingApartmentNo TEXT ");
        db.execSQL("ALTER TABLE JobInvoices ADD COLUMN LocationApartmentNo TEXT ");
    }

    /**
     * Shared by onCreate and by the upgrade from version 1. Both paths therefore create SendEmail
     * with the same column list.
     */
    private void addVersion2Tbl(SQLiteDatabase db) {
        db.execSQL(createSendEmailTable());
    }

    /**
     * Creates PartListCheck first and TechnicianJobRoutes second. Neither refers to the other, so
     * the order only decides which statement would fail first.
     */
    private void addVersion4Tbl(SQLiteDatabase db) {
        db.execSQL(createPartListCheckTable());
        db.execSQL(createTechnicianJobRoutesTable());
    }

    /**
     * Adds IsTaxExempt to Jobs with no default. Rows already in the table hold NULL for it, not 0,
     * while the Jobs builder declares the same column the same way.
     */
    private void addVersion5Tbl(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Jobs ADD COLUMN IsTaxExempt BOOL ");
    }

    /**
     * SQLite's ALTER TABLE adds one column per statement, which is why VendorRef and ShopLocation
     * need two separate execSQL calls.
     */
    private void addVersion6Tbl(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Jobs ADD COLUMN VendorRef TEXT ");
        db.execSQL("ALTER TABLE Jobs ADD COLUMN ShopLocation TEXT ");
    }

    /**
     * Adds Status to JobAppointments. Appointments stored before the upgrade read NULL, and the
     * builder gives the column the same TEXT type.
     */
    private void addVersion7Tbl(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE JobAppointments ADD COLUMN Status TEXT ");
    }

    /**
     * Version-8 step touching three tables: Jobs, JobInvoices and Offices. Every statement runs in
     * the upgrade transaction, so if any one fails, all of them are rolled back along with the
     * earlier steps of the same upgrade.
     */
    private void addVersion8Tbl(SQLiteDatabase db) {
        // TxbFreight has no default, so existing jobs hold NULL for it.
        db.execSQL("ALTER TABLE Jobs ADD COLUMN TxbFreight TEXT ");

        // With DEFAULT 0, SQLite reports 0 for this column in every invoice row that existed
        // before the ALTER. The five flags therefore start out as 0 rather than NULL, the same
        // value the JobInvoices builder gives new rows.
        db.execSQL("ALTER TABLE JobInvoices ADD COLUMN IsPartsTotalAmount BOOL  default 0");
        db.execSQL("ALTER TABLE JobInvoices ADD COLUMN IsServiceCallRate BOOL  default 0");
        db.execSQL("ALTER TABLE JobInvoices ADD COLUMN IsLaborRate BOOL  default 0");
        db.execSQL("ALTER TABLE JobInvoices ADD COLUMN IsOtherAmount BOOL  default 0");
        db.execSQL("ALTER TABLE JobInvoices ADD COLUMN IsShippingHandlingAmount BOOL  default 0");
        // Signature gets no default, so invoices created before the upgrade read NULL. The builder
        // also declares it as plain TEXT.
        db.execSQL("ALTER TABLE JobInvoices ADD COLUMN Signature TEXT ");

        // Existing office rows read 0 for this flag, the same default the Offices builder gives
        // new rows. Fresh and upgraded files therefore behave alike when the value is omitted.
        db.execSQL("ALTER TABLE Offices ADD COLUMN IsToTreatServiceCallAsLabor BOOL  default 0");
    }

    /*
       <------------------------------CREATE TABLES-------------------------------------------------->
    */
    private String createUserTable() {
        // Every builder follows one pattern. It appends "create table Name ( ", then one
        // name-and-type pair per column ending in a comma, and a last column with no comma
        // followed by " );". For Users the result begins "create table Users ( _id INTEGER primary
        // key autoincrement, UserId TEXT," and ends "sync_date_millis integer  );". A new column
        // must go before that last append, or the closing parenthesis lands mid-list and execSQL
        // throws a syntax error.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("Users").append(" ( ");
        // INTEGER PRIMARY KEY makes _id an alias for the rowid. AUTOINCREMENT stops SQLite from
        // handing out the id of a deleted row again, which it tracks in its internal
        // sqlite_sequence table. The same declaration opens every table built in this class.
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        // UserId is a separate TEXT column with no UNIQUE constraint. Two rows with the same
        // UserId are accepted, and any lookup by it can return more than one row.
        createTblBuilder.append("UserId").append(" TEXT, ");
        createTblBuilder.append("Password").append(" TEXT, ");
        createTblBuilder.append("UserTypeId").append(" TEXT, ");
        createTblBuilder.append("Email").append(" TEXT, ");
        createTblBuilder.append("Name").append(" TEXT, ");
        createTblBuilder.append("Mobile").append(" TEXT, ");
        createTblBuilder.append("Phone").append(" TEXT, ");
        createTblBuilder.append("ProfilePicture").append(" TEXT, ");
        // BOOL is not a SQLite storage class. The declared name gives the column NUMERIC affinity,
        // so 0 and 1 are stored as integers. DEFAULT 0 applies whenever an insert omits the
        // column. The comma with no following space still parses, as SQL does not need whitespace
        // after it.
        createTblBuilder.append("IsActive").append(" BOOL  DEFAULT 0,");
        createTblBuilder.append("LastPasswordChangedDate").append(" TEXT, ");
        createTblBuilder.append("LastLoginDate").append(" TEXT, ");
        createTblBuilder.append("LastActivityTime").append(" TEXT, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("InvalidCount").append(" TEXT, ");
        createTblBuilder.append("LastInvalidAttemp").append(" TEXT, ");
        createTblBuilder.append("MasterUserId").append(" TEXT, ");
        createTblBuilder.append("IsTempPasswordGenerated").append(" BOOL  DEFAULT 0,");
        createTblBuilder.append("user_token").append(" TEXT, ");
        // is_sync, sync_date and sync_date_millis appear in every table built here except
        // PartListCheck. In this table is_sync has no default, so a row inserted without it holds
        // NULL rather than 0.
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        // sync_date_millis uses integer affinity, so a millisecond count is stored as a number and
        // compares numerically. Its append carries the closing " );" in place of the comma the
        // other columns end with.
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createUserDetailsTable() {
        // Every column besides _id and sync_date_millis is TEXT or BOOL. Fields that hold rates or
        // counts, such as HourlyRate, OTHourRate and TotalCapacity, have TEXT affinity, so a
        // number written to them is converted to text on storage.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("UserDetails").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("UserDetailId").append(" TEXT, ");
        createTblBuilder.append("UserId").append(" TEXT, ");
        createTblBuilder.append("Abbreviation").append(" TEXT, ");
        createTblBuilder.append("HomeAddress").append(" TEXT, ");
        createTblBuilder.append("HomeCityStateZip").append(" TEXT, ");
        createTblBuilder.append("PreferredStartingLocation").append(" TEXT, ");
        createTblBuilder.append("PreferredEndingLocation").append(" TEXT, ");
        createTblBuilder.append("FirstTimeframeId").append(" TEXT, ");
        createTblBuilder.append("LastTimeframeId").append(" TEXT, ");
        createTblBuilder.append("Note").append(" TEXT, ");
        createTblBuilder.append("ViewingLevel").append(" TEXT, ");
        createTblBuilder.append("PayStructure").append(" TEXT, ");
        createTblBuilder.append("HourlyRate").append(" TEXT, ");
        createTblBuilder.append("MerchandiseCommissionRates").append(" TEXT, ");
        createTblBuilder.append("PartsCommissionRates").append(" TEXT, ");
        createTblBuilder.append("LaborCommissionRates").append(" TEXT, ");
        createTblBuilder.append("ServiceCallCommissionRates").append(" TEXT, ");
        createTblBuilder.append("OtherCommissionRates").append(" TEXT, ");
        createTblBuilder.append("OvertimeCalculationMethod").append(" TEXT, ");
        createTblBuilder.append("ServiceRate").append(" TEXT, ");
        createTblBuilder.append("OTHourRate").append(" TEXT, ");
        createTblBuilder.append("CommissionPercentage").append(" TEXT, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        // HomeZip sits next to HomeCityStateZip. The two are independent columns, and nothing in
        // the schema keeps them consistent.
        createTblBuilder.append("HomeZip").append(" TEXT, ");
        createTblBuilder.append("TotalCapacity").append(" TEXT, ");
        createTblBuilder.append("WorkingHours").append(" TEXT, ");
        createTblBuilder.append("user_token").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createCompanyListTable() {
        // Companies.IsActive has no default, unlike Users.IsActive, so an insert that omits it
        // stores NULL. CompanyId carries no UNIQUE constraint, so inserting the same company twice
        // creates two rows.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("Companies").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("CompanyId").append(" TEXT, ");
        createTblBuilder.append("Name").append(" TEXT, ");
        createTblBuilder.append("ShortName").append(" TEXT, ");
        createTblBuilder.append("Address").append(" TEXT, ");
        createTblBuilder.append("CityState").append(" TEXT, ");
        createTblBuilder.append("Zip").append(" TEXT, ");
        createTblBuilder.append("ContactPerson").append(" TEXT, ");
        createTblBuilder.append("Mobile").append(" TEXT, ");
        createTblBuilder.append("Phone").append(" TEXT, ");
        createTblBuilder.append("Email").append(" TEXT, ");
        createTblBuilder.append("Website").append(" TEXT, ");
        createTblBuilder.append("Note").append(" TEXT, ");
        createTblBuilder.append("Logo").append(" TEXT, ");
        createTblBuilder.append("DatabaseName").append(" TEXT, ");
        createTblBuilder.append("ThemeId").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createUserCompanyTable() {
        // Ties a UserId to a CompanyId by value only. Since neither side is constrained, the same
        // pair can be stored more than once, and more than one row per user can carry
        // IsDefaultCompany set.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("UserCompanies").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("UserCompanyId").append(" TEXT, ");
        createTblBuilder.append("CompanyId").append(" TEXT, ");
        createTblBuilder.append("UserId").append(" TEXT, ");
        createTblBuilder.append("IsDefaultCompany").append(" BOOL, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createJobAppointmentTable() {
        // JobStatus and DisplayOrder use integer affinity, so numeric strings written to them are
        // stored as integers and sort numerically. The id, date and time columns around them stay
        // TEXT.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("JobAppointments").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("JobAppointmentId").append(" TEXT, ");
        createTblBuilder.append("JobAppointmentRefNo").append(" TEXT, ");
        createTblBuilder.append("JobStatus").append(" integer, ");
        createTblBuilder.append("CallPadId").append(" TEXT, ");
        createTblBuilder.append("JobId").append(" TEXT, ");
        createTblBuilder.append("AppointmentDate").append(" TEXT, ");
        createTblBuilder.append("ApptTimeframe").append(" TEXT, ");
        createTblBuilder.append("TimeframeId").append(" TEXT, ");
        createTblBuilder.append("ApptTimeframeRequest").append(" TEXT, ");
        createTblBuilder.append("TimeframeRequestId").append(" TEXT, ");
        createTblBuilder.append("TechnicianId").append(" TEXT, ");
        createTblBuilder.append("IsQuasiAppointment").append(" BOOL, ");
        createTblBuilder.append("JobCount").append(" TEXT, ");
        createTblBuilder.append("Notes").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("RouteType").append(" TEXT, ");
        createTblBuilder.append("DisplayOrder").append(" integer, ");
        createTblBuilder.append("ReportHour").append(" TEXT, ");
        createTblBuilder.append("ReportDescription").append(" TEXT, ");
        createTblBuilder.append("IsConfirm").append(" BOOL, ");
        createTblBuilder.append("JobStartTime").append(" TEXT, ");
        createTblBuilder.append("JobEndTime").append(" TEXT, ");
        // Status belongs to the fresh-install definition. Upgraded files gain it from
        // addVersion7Tbl. The two declarations are both TEXT and must stay the same type, or fresh
        // and upgraded files would differ.
        createTblBuilder.append("Status").append(" TEXT, ");
        createTblBuilder.append("CompanyId").append(" TEXT, ");
        createTblBuilder.append("UserId").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        // is_sync2 is a second BOOL flag beside is_sync, and it defaults to 0. Only this table and
        // TechnicianJobRoutes carry it, so any SQL naming is_sync2 works only against those two.
        createTblBuilder.append("is_sync2").append(" BOOL  DEFAULT 0,");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createTechnicianJobRoutesTable() {
        // Created only through addVersion4Tbl, on fresh installs and upgrades alike. RouteType is
        // BOOL and DisplayOrder TEXT here, while JobAppointments declares RouteType TEXT and
        // DisplayOrder integer. A value copied between the two tables therefore takes the affinity
        // of the column it lands in.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("TechnicianJobRoutes").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("TechnicianJobRouteId").append(" TEXT, ");
        createTblBuilder.append("TechnicianId").append(" TEXT, ");
        createTblBuilder.append("JobCount").append(" TEXT, ");
        createTblBuilder.append("CustomerName").append(" TEXT, ");
        createTblBuilder.append("CityState").append(" TEXT, ");
        createTblBuilder.append("ApptTimeframeRequest").append(" TEXT, ");
        createTblBuilder.append("ApptTimeframe").append(" TEXT, ");
        createTblBuilder.append("IsMultipleDays").append(" BOOL, ");
        createTblBuilder.append("FromDate").append(" TEXT, ");
        createTblBuilder.append("ToDate").append(" TEXT, ");
        createTblBuilder.append("RouteType").append(" BOOL, ");
        createTblBuilder.append("DisplayOrder").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        // Same DEFAULT 0 as JobAppointments.is_sync2, so both flags read 0 for rows inserted
        // without them.
        createTblBuilder.append("is_sync2").append(" BOOL  DEFAULT 0,");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createJobsTable() {
        // Jobs carries IsTaxExempt, VendorRef, ShopLocation and TxbFreight, the columns that the
        // version 5, 6 and 8 steps add by ALTER TABLE. Removing any of them here would give fresh
        // installs a different schema from upgraded files.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("Jobs").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("JobId").append(" TEXT, ");
        createTblBuilder.append("JobRefNo").append(" TEXT, ");
        createTblBuilder.append("CallPadId").append(" TEXT, ");
        createTblBuilder.append("CustomerId").append(" TEXT, ");
        createTblBuilder.append("ZoneId").append(" TEXT, ");
        createTblBuilder.append("SourceId").append(" TEXT, ");
        createTblBuilder.append("OfficeId").append(" TEXT, ");
        createTblBuilder.append("DepartmentId").append(" TEXT, ");
        createTblBuilder.append("OwnerId").append(" TEXT, ");
        createTblBuilder.append("Complain").append(" TEXT, ");
        createTblBuilder.append("ServiceRate").append(" TEXT, ");
        createTblBuilder.append("Status").append(" TEXT, ");
        createTblBuilder.append("NextJobCount").append(" TEXT, ");
        createTblBuilder.append("IsPreScreenedByOffice").append(" BOOL, ");
        createTblBuilder.append("IsPreScreenedByTech").append(" BOOL, ");
        createTblBuilder.append("BillingNotes").append(" TEXT, ");
        createTblBuilder.append("DispatchNo").append(" TEXT, ");
        createTblBuilder.append("DispatchLimit").append(" TEXT, ");
        createTblBuilder.append("AuthNo").append(" TEXT, ");
        createTblBuilder.append("AuthAmount").append(" TEXT, ");
        // InShop is BOOL without a default, so a job inserted without it holds NULL. ShopLocation,
        // two lines below, is a separate TEXT column with no link to it.
        createTblBuilder.append("InShop").append(" BOOL, ");
        createTblBuilder.append("VendorRef").append(" TEXT, ");
        createTblBuilder.append("ShopLocation").append(" TEXT, ");
        createTblBuilder.append("QuickPayerId").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("JobCompletedDate").append(" TEXT, ");
        createTblBuilder.append("IsJobFinalize").append(" BOOL, ");
        createTblBuilder.append("CustomerBillingAddressId").append(" TEXT, ");
        createTblBuilder.append("JobCompletedBy").append(" TEXT, ");
        createTblBuilder.append("TaxSales").append(" TEXT, ");
        createTblBuilder.append("TxbService").append(" TEXT, ");
        // Must stay in sync with addVersion5Tbl. Both declare plain BOOL with no default, so
        // omitted values are NULL on fresh and upgraded files alike.
        createTblBuilder.append("IsTaxExempt").append(" BOOL, ");
        createTblBuilder.append("TxbFreight").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createCustomersTable() {
        // Latitude and Longitude are TEXT. Coordinates come back from a cursor as strings, and
        // comparing the column with a numeric literal in SQL applies text affinity to the literal.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("Customers").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("CustomerId").append(" TEXT, ");
        createTblBuilder.append("CustomerNo").append(" TEXT, ");
        createTblBuilder.append("CustomerNote").append(" TEXT, ");
        createTblBuilder.append("FirstName").append(" TEXT, ");
        createTblBuilder.append("LastName").append(" TEXT, ");
        createTblBuilder.append("Mobile").append(" TEXT, ");
        createTblBuilder.append("Email").append(" TEXT, ");
        createTblBuilder.append("SpecialAdvisory").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("Address").append(" TEXT, ");
        createTblBuilder.append("ApartmentNo").append(" TEXT, ");
        createTblBuilder.append("CityState").append(" TEXT, ");
        createTblBuilder.append("Zip").append(" TEXT, ");
        createTblBuilder.append("Phone1").append(" TEXT, ");
        createTblBuilder.append("Phone2").append(" TEXT, ");
        // ValidAddress is a BOOL with no default. It is NULL until a writer sets it, independent
        // of whether Latitude and Longitude hold values.
        createTblBuilder.append("ValidAddress").append(" BOOL, ");
        createTblBuilder.append("Latitude").append(" TEXT, ");
        createTblBuilder.append("Longitude").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createJobPartsTable() {
        // JobPart, named in the singular, links a JobId to a PartLocationId with a TEXT quantity
        // and its own PartNumber. IsDeleted and IsNew default to 0, so a plain insert yields a row
        // that is neither flagged new nor deleted unless the caller sets them.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("JobPart").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("PartLocationId").append(" TEXT, ");
        createTblBuilder.append("JobPartId").append(" TEXT, ");
        createTblBuilder.append("JobId").append(" TEXT, ");
        createTblBuilder.append("Qty").append(" TEXT, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("IsDeleted").append(" BOOL  DEFAULT 0, ");
        createTblBuilder.append("IsNew").append(" BOOL  DEFAULT 0, ");
        createTblBuilder.append("PartNumber").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createPartOrdersQueueTable() {
        // Holds its own PartNumber, Cost, Retail, Description and Vendor columns next to
        // PartLocationId and JobPartId. SQLite keeps these copies independent, so no schema rule
        // keeps them equal to the matching Parts or JobPart row.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("PartOrdersQueue").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("PartOrderQueueId").append(" TEXT, ");
        createTblBuilder.append("PartLocationId").append(" TEXT, ");
        createTblBuilder.append("JobId").append(" TEXT, ");
        createTblBuilder.append("JobPartId").append(" TEXT, ");
        createTblBuilder.append("OrderQuantity").append(" TEXT, ");
        createTblBuilder.append("OrderStatus").append(" TEXT, ");
        createTblBuilder.append("OrderPlacedDate").append(" TEXT, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("ExpectedDate").append(" TEXT, ");
        createTblBuilder.append("ReceivedDate").append(" TEXT, ");
        createTblBuilder.append("Comment").append(" TEXT, ");
        createTblBuilder.append("Description").append(" TEXT, ");
        createTblBuilder.append("Vendor").append(" TEXT, ");
        createTblBuilder.append("VendorLocation").append(" TEXT, ");
        createTblBuilder.append("Avability").append(" TEXT, ");
        createTblBuilder.append("Cost").append(" TEXT, ");
        createTblBuilder.append("Retail").append(" TEXT, ");
        createTblBuilder.append("PartNumber").append(" TEXT, ");
        createTblBuilder.append("PartRecordNumber").append(" TEXT, ");
        createTblBuilder.append("OrderMethod").append(" TEXT, ");
        createTblBuilder.append("ConfirmDate").append(" TEXT, ");
        createTblBuilder.append("OrderConfirmationNumber").append(" TEXT, ");
        createTblBuilder.append("TrackingNumber").append(" TEXT, ");
        createTblBuilder.append("ModelNumber").append(" TEXT, ");
        createTblBuilder.append("SerialNumber").append(" TEXT, ");
        createTblBuilder.append("VendorInvoiceNumber").append(" TEXT, ");
        createTblBuilder.append("HoldLocation").append(" TEXT, ");
        createTblBuilder.append("PreviousHoldLocation").append(" TEXT, ");
        createTblBuilder.append("IsReturn").append(" BOOL, ");
        createTblBuilder.append("IsReceived").append(" BOOL, ");
        createTblBuilder.append("IsConfirm").append(" BOOL, ");
        createTblBuilder.append("PONumber").append(" TEXT, ");
        createTblBuilder.append("IsOrdered").append(" BOOL, ");
        // Only IsDeleted and IsNew default to 0. The other flags in this table, such as IsReturn,
        // IsReceived, IsConfirm, IsOrdered and IsMoved, are NULL when an insert leaves them out.
        createTblBuilder.append("IsDeleted").append(" BOOL  DEFAULT 0, ");
        createTblBuilder.append("IsNew").append(" BOOL  DEFAULT 0, ");
        createTblBuilder.append("IsMoved").append(" BOOL, ");
        createTblBuilder.append("VendorReceiveInvoiceNumber").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createCallPadTable() {
        // Shares ZoneId, SourceId, OfficeId, DepartmentId, OwnerId, Complain and ServiceRate with
        // Jobs, which also has a CallPadId column. Nothing in the schema copies or checks values
        // between the two tables.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("CallPads").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("CallPadId").append(" TEXT, ");
        createTblBuilder.append("CallPadRefNo").append(" TEXT, ");
        createTblBuilder.append("CustomerId").append(" TEXT, ");
        createTblBuilder.append("CustomerBillingAddressId").append(" TEXT, ");
        createTblBuilder.append("ZoneId").append(" TEXT, ");
        createTblBuilder.append("SourceId").append(" TEXT, ");
        createTblBuilder.append("OfficeId").append(" TEXT, ");
        createTblBuilder.append("DepartmentId").append(" TEXT, ");
        createTblBuilder.append("OwnerId").append(" TEXT, ");
        createTblBuilder.append("Complain").append(" TEXT, ");
        createTblBuilder.append("ServiceRate").append(" TEXT, ");
        // SnoozeTime is TEXT and IsSnooze a BOOL without a default. The schema does not require
        // one to be set whenever the other is.
        createTblBuilder.append("SnoozeTime").append(" TEXT, ");
        createTblBuilder.append("IsSnooze").append(" BOOL, ");
        createTblBuilder.append("Status").append(" TEXT, ");
        createTblBuilder.append("BillingNotes").append(" TEXT, ");
        createTblBuilder.append("DispatchNo").append(" TEXT, ");
        createTblBuilder.append("DispatchLimit").append(" TEXT, ");
        createTblBuilder.append("AuthNo").append(" TEXT, ");
        createTblBuilder.append("AuthAmount").append(" TEXT, ");
        createTblBuilder.append("QuickPayerId").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("IsNotification").append(" BOOL, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createTimeFramesTable() {
        // CategoryId here, and in TimeframeRequests, matches Categories.CategoryId by value alone.
        // A timeframe can therefore point at a category row that does not exist.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("Timeframes").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("TimeframeId").append(" TEXT, ");
        createTblBuilder.append("CategoryId").append(" TEXT, ");
        createTblBuilder.append("TimeSlot").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("DisplayIndex").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createTimeFrameRequestTable() {
        // Same shape as Timeframes, except that Name takes the place of TimeSlot. Both tables
        // carry CategoryId and DisplayIndex, stored as TEXT.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("TimeframeRequests").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("TimeframeRequestId").append(" TEXT, ");
        createTblBuilder.append("Name").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("CategoryId").append(" TEXT, ");
        createTblBuilder.append("DisplayIndex").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createCategoriesTable() {
        // Has a ShortName column next to Name. CategoryId has no UNIQUE constraint, so duplicate
        // ids can be inserted, and a join on it would then return every match.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("Categories").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("CategoryId").append(" TEXT, ");
        createTblBuilder.append("Name").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("DisplayIndex").append(" TEXT, ");
        createTblBuilder.append("ShortName").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createZonesTable() {
        // GeometryArea and Color are TEXT, and SQLite does not parse them. Their format is
        // whatever the writer stores, and SQL can only compare them as strings.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("Zones").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("ZoneId").append(" TEXT, ");
        createTblBuilder.append("OfficeId").append(" TEXT, ");
        createTblBuilder.append("Name").append(" TEXT, ");
        createTblBuilder.append("GeometryArea").append(" TEXT, ");
        createTblBuilder.append("Color").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createOfficesTable() {
        // Billing and physical address details are separate column sets: BillingName through
        // BillingWebsite, then PhysicalName through PhysicalWebsite, with BillingZip and
        // PhysicalZip appended later in the list. Overtime, wage and idle-time settings are all
        // TEXT.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("Offices").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("OfficeId").append(" TEXT, ");
        createTblBuilder.append("BillingName").append(" TEXT, ");
        createTblBuilder.append("BillingAddress").append(" TEXT, ");
        createTblBuilder.append("BillingCityStateZip").append(" TEXT, ");
        createTblBuilder.append("BillingPhone").append(" TEXT, ");
        createTblBuilder.append("BillingEmail").append(" TEXT, ");
        createTblBuilder.append("BillingWebsite").append(" TEXT, ");
        createTblBuilder.append("PhysicalName").append(" TEXT, ");
        createTblBuilder.append("PhysicalAddress").append(" TEXT, ");
        createTblBuilder.append("PhysicalCityStateZip").append(" TEXT, ");
        createTblBuilder.append("PhysicalPhone").append(" TEXT, ");
        createTblBuilder.append("PhysicalEmail").append(" TEXT, ");
        createTblBuilder.append("PhysicalWebsite").append(" TEXT, ");
        createTblBuilder.append("OTDayHours").append(" TEXT, ");
        createTblBuilder.append("OTDayPay").append(" TEXT, ");
        createTblBuilder.append("OTWeekHours").append(" TEXT, ");
        createTblBuilder.append("OTWeekPay").append(" TEXT, ");
        createTblBuilder.append("MinimumWage").append(" TEXT, ");
        createTblBuilder.append("OfficeIdleTime").append(" TEXT, ");
        createTblBuilder.append("TechIdleTime").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("ServiceCallRate").append(" TEXT, ");
        // IsCombineServiceCallRateWithLaborRate has no default, so it is NULL when omitted, unlike
        // IsToTreatServiceCallAsLabor below.
        createTblBuilder.append("IsCombineServiceCallRateWithLaborRate").append(" BOOL, ");
        createTblBuilder.append("BillingZip").append(" TEXT, ");
        createTblBuilder.append("PhysicalZip").append(" TEXT, ");
        createTblBuilder.append("MarkUpStrategyTypeId").append(" TEXT, ");
        createTblBuilder.append("DecimalFraction").append(" TEXT, ");
        // Declared with DEFAULT 0, matching the ALTER in addVersion8Tbl. New rows and rows
        // migrated from version 7 therefore read the same value when the flag is omitted.
        createTblBuilder.append("IsToTreatServiceCallAsLabor").append(" BOOL  DEFAULT 0,");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createDepartmentsTable() {
        // IsActive is TEXT here, as in Locations and BusinessSources, while most other tables
        // declare it BOOL. With TEXT affinity, a stored integer 1 is kept as the string "1".
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("Departments").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("DepartmentId").append(" TEXT, ");
        createTblBuilder.append("Name").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" TEXT, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createRolodexTable() {
        // LaborRate1, LaborRate2 and LaborRate3 are three independent TEXT columns.
        // Rolodex.IsTaxExempt is likewise separate from Jobs.IsTaxExempt, as nothing in the schema
        // links the two.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("Rolodex").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("RolodexId").append(" TEXT, ");
        createTblBuilder.append("CompanyName").append(" TEXT, ");
        createTblBuilder.append("Account").append(" TEXT, ");
        createTblBuilder.append("VendorAccount").append(" TEXT, ");
        createTblBuilder.append("IsQuickPayer").append(" BOOL, ");
        createTblBuilder.append("IsPartsVendor").append(" BOOL, ");
        createTblBuilder.append("QuickPayorTypeId").append(" TEXT, ");
        createTblBuilder.append("Abbreviation").append(" TEXT, ");
        createTblBuilder.append("IsTaxExempt").append(" BOOL, ");
        createTblBuilder.append("ServiceId").append(" TEXT, ");
        createTblBuilder.append("LaborRate1").append(" TEXT, ");
        createTblBuilder.append("LaborRate2").append(" TEXT, ");
        createTblBuilder.append("LaborRate3").append(" TEXT, ");
        createTblBuilder.append("MarkupStrategyId").append(" TEXT, ");
        createTblBuilder.append("DecimalFraction").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createCustomerBillingAddressesTable() {
        // Carries a JobId, while Jobs and CallPads each carry a CustomerBillingAddressId. The link
        // can be followed by value in either direction, but neither direction is enforced.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("CustomerBillingAddresses").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("CustomerBillingAddressId").append(" TEXT, ");
        createTblBuilder.append("JobId").append(" TEXT, ");
        createTblBuilder.append("CustomerBillNo").append(" TEXT, ");
        createTblBuilder.append("FirstName").append(" TEXT, ");
        createTblBuilder.append("LastName").append(" TEXT, ");
        createTblBuilder.append("Address").append(" TEXT, ");
        createTblBuilder.append("ApartmentNo").append(" TEXT, ");
        createTblBuilder.append("CityState").append(" TEXT, ");
        createTblBuilder.append("Zip").append(" TEXT, ");
        createTblBuilder.append("Mobile").append(" TEXT, ");
        createTblBuilder.append("Phone1").append(" TEXT, ");
        createTblBuilder.append("Phone2").append(" TEXT, ");
        createTblBuilder.append("Email").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createPartLocationsTable() {
        // Has no IsActive or created/modified columns, unlike most tables. Each row ties a PartId
        // to a LocationId, and bin, stock and reorder figures are all stored as TEXT.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("PartLocations").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("PartLocationId").append(" TEXT, ");
        createTblBuilder.append("LocationId").append(" TEXT, ");
        createTblBuilder.append("BinShelf").append(" TEXT, ");
        createTblBuilder.append("AlternateBinShelf").append(" TEXT, ");
        createTblBuilder.append("QuantityInstock").append(" TEXT, ");
        createTblBuilder.append("PreferredQty").append(" TEXT, ");
        createTblBuilder.append("ReorderPoint").append(" TEXT, ");
        createTblBuilder.append("PartId").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createLocationsTable() {
        // IsDefaultLocation and IsReturnLocation are TEXT rather than BOOL, so a 0 or 1 written to
        // them reads back as text. OfficeId and TechnicianId sit side by side, and either may be
        // NULL.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("Locations").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("LocationId").append(" TEXT, ");
        createTblBuilder.append("Name").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" TEXT, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("OfficeId").append(" TEXT, ");
        createTblBuilder.append("TechnicianId").append(" TEXT, ");
        createTblBuilder.append("IsDefaultLocation").append(" TEXT, ");
        createTblBuilder.append("IsReturnLocation").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createPartsTable() {
        // CrossRefPartIds is a single TEXT column. Any list of related part ids must be packed
        // into one string by the writer and split again by the reader.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("Parts").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("PartId").append(" TEXT, ");
        createTblBuilder.append("PartNumber").append(" TEXT, ");
        createTblBuilder.append("Make").append(" TEXT, ");
        createTblBuilder.append("ApplianceTypeId").append(" TEXT, ");
        createTblBuilder.append("Description").append(" TEXT, ");
        createTblBuilder.append("Cost").append(" TEXT, ");
        createTblBuilder.append("Retail").append(" TEXT, ");
        createTblBuilder.append("CrossRefPartIds").append(" TEXT, ");
        createTblBuilder.append("IsDiscontinuedPart").append(" BOOL, ");
        createTblBuilder.append("SubbedPart").append(" TEXT, ");
        createTblBuilder.append("PreferredVendorId").append(" TEXT, ");
        createTblBuilder.append("SpecialAttnNotes").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createUserTypesTable() {
        // One of the few lookup tables without an IsActive column. Rows cannot be marked inactive
        // in the schema, only deleted.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("UserTypes").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("UserTypeId").append(" TEXT, ");
        createTblBuilder.append("Name").append(" TEXT, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createApplianceTypesTable() {
        // ApplianceTypeId here is matched by value from Parts, CustomerEquipments and
        // InvoiceEquipments, each of which stores it as TEXT.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("ApplianceTypes").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("ApplianceTypeId").append(" TEXT, ");
        createTblBuilder.append("Name").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createBusinessSourcesTable() {
        // Adds a Description column to the Name-only shape of the other lookup tables. Its
        // IsActive is TEXT, as noted for Departments.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("BusinessSources").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("BusinessSourceId").append(" TEXT, ");
        createTblBuilder.append("Name").append(" TEXT, ");
        createTblBuilder.append("Description").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" TEXT, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createCallPadEquipmentTable() {
        // CallPadEquipmentId is declared integer. CustomerEquipmentId is TEXT here but integer in
        // CustomerEquipments. When the two columns are compared directly, SQLite applies numeric
        // affinity to the TEXT side, so a stored "12" still matches 12.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("CallPadEquipments").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("CallPadEquipmentId").append(" integer, ");
        createTblBuilder.append("CallPadId").append(" TEXT, ");
        createTblBuilder.append("JobId").append(" TEXT, ");
        createTblBuilder.append("CustomerEquipmentId").append(" TEXT, ");
        createTblBuilder.append("IsDeleted").append(" BOOL  DEFAULT 0,");
        createTblBuilder.append("IsNew").append(" BOOL  DEFAULT 0,");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createCustomerEquipmentsTable() {
        // InvoiceEquipments repeats almost this exact column list, with InvoiceEquipmentId and
        // InvoiceId added. A column added here is not added there, and the two tables' HasESA
        // types already differ (BOOL here, TEXT there).
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("CustomerEquipments").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("CustomerEquipmentId").append(" integer, ");
        createTblBuilder.append("CustomerId").append(" TEXT, ");
        createTblBuilder.append("BrandId").append(" TEXT, ");
        createTblBuilder.append("ApplianceTypeId").append(" TEXT, ");
        createTblBuilder.append("TypeId").append(" TEXT, ");
        createTblBuilder.append("HasESA").append(" BOOL, ");
        createTblBuilder.append("ESARefNo").append(" TEXT, ");
        createTblBuilder.append("ExpiresDate").append(" TEXT, ");
        createTblBuilder.append("PurchaseDate").append(" TEXT, ");
        createTblBuilder.append("Dealer").append(" TEXT, ");
        createTblBuilder.append("Model").append(" TEXT, ");
        createTblBuilder.append("Serial").append(" TEXT, ");
        createTblBuilder.append("MFG").append(" TEXT, ");
        createTblBuilder.append("Location").append(" TEXT, ");
        createTblBuilder.append("FilterType").append(" TEXT, ");
        createTblBuilder.append("Size").append(" TEXT, ");
        createTblBuilder.append("Quantity").append(" TEXT, ");
        createTblBuilder.append("Notes").append(" TEXT, ");
        createTblBuilder.append("Attachment").append(" TEXT, ");
        createTblBuilder.append("AttachmentUrl").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        // IsNew and IsRemoved both default to 0. IsActive above has no default and is NULL when
        // omitted.
        createTblBuilder.append("IsNew").append(" BOOL  DEFAULT 0,");
        createTblBuilder.append("IsRemoved").append(" BOOL  DEFAULT 0,");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createBrandsTable() {
        // Same lookup shape as ApplianceTypes: an id, a Name, an IsActive BOOL without a default,
        // and the audit and sync columns.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("Brands").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("BrandId").append(" TEXT, ");
        createTblBuilder.append("Name").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createJobInvoicesTable() {
        // Each invoice stores its own copies of company, billing and location name, address and
        // phone as TEXT. Editing Offices, Customers or CustomerBillingAddresses later leaves an
        // existing invoice row unchanged at the schema level.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("JobInvoices").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("InvoiceId").append(" TEXT, ");
        createTblBuilder.append("InvoiceNumber").append(" TEXT, ");
        createTblBuilder.append("InvoiceType").append(" TEXT, ");
        createTblBuilder.append("CompanyName").append(" TEXT, ");
        createTblBuilder.append("ComapnyAddress").append(" TEXT, ");
        createTblBuilder.append("CompanyCityState").append(" TEXT, ");
        createTblBuilder.append("CompanyZip").append(" TEXT, ");
        createTblBuilder.append("CompanyPhone").append(" TEXT, ");
        createTblBuilder.append("BillingName").append(" TEXT, ");
        createTblBuilder.append("BillingAddress").append(" TEXT, ");
        createTblBuilder.append("BillingCityState").append(" TEXT, ");
        createTblBuilder.append("BillingZip").append(" TEXT, ");
        createTblBuilder.append("BillingPhone").append(" TEXT, ");
        createTblBuilder.append("LocationName").append(" TEXT, ");
        createTblBuilder.append("LocationAddress").append(" TEXT, ");
        createTblBuilder.append("LocationCityState").append(" TEXT, ");
        createTblBuilder.append("LocationZip").append(" TEXT, ");
        createTblBuilder.append("LocationPhone").append(" TEXT, ");
        createTblBuilder.append("CallTakenDate").append(" TEXT, ");
        createTblBuilder.append("CompleteDate").append(" TEXT, ");
        createTblBuilder.append("CustomerComplaint").append(" TEXT, ");
        // Amount columns are TEXT with DEFAULT 0. An invoice inserted without amounts gets the
        // default for each, rather than NULL.
        createTblBuilder.append("PartsTotalAmount").append(" TEXT ").append(" default 0, ");
        createTblBuilder.append("ServiceCallRate").append(" TEXT ").append(" default 0, ");
        createTblBuilder.append("LaborRate").append(" TEXT ").append(" default 0, ");
        createTblBuilder.append("OtherAmount").append(" TEXT ").append(" default 0, ");
        // ShippingHandlingAmount has no default. Unlike the amounts around it, an omitted value is
        // NULL.
        createTblBuilder.append("ShippingHandlingAmount").append(" TEXT, ");
        createTblBuilder.append("Tax").append(" TEXT ").append(" default 0, ");
        createTblBuilder.append("TotalInvoiceAmount").append(" TEXT ").append(" default 0, ");
        createTblBuilder.append("PaidAmount").append(" TEXT ").append(" default 0, ");
        createTblBuilder.append("IsApproved").append(" BOOL, ");
        createTblBuilder.append("ApprovedBy").append(" TEXT, ");
        createTblBuilder.append("ClaimType").append(" TEXT, ");
        createTblBuilder.append("DispatchRefNumber").append(" TEXT, ");
        createTblBuilder.append("ContractNumber").append(" TEXT, ");
        createTblBuilder.append("ServicerAcctNUmberWithPayer").append(" TEXT, ");
        createTblBuilder.append("DistributorNUmberForMfg").append(" TEXT, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("JobId").append(" TEXT, ");
        createTblBuilder.append("Status").append(" TEXT, ");
        createTblBuilder.append("TechnicianId").append(" TEXT, ");
        createTblBuilder.append("TaxSales").append(" TEXT, ");
        createTblBuilder.append("TxbService").append(" TEXT, ");
        // BillingApartmentNo and LocationApartmentNo match the two columns addVersion3Tbl adds.
        // They must stay in this list, or fresh installs would lack them while upgraded files have
        // them.
        createTblBuilder.append("BillingApartmentNo").append(" TEXT, ");
        createTblBuilder.append("LocationApartmentNo").append(" TEXT, ");
        // The five Is...Amount flags and the Signature column below match addVersion8Tbl, and so
        // do their defaults: 0 for the flags, none for Signature.
        createTblBuilder.append("IsPartsTotalAmount").append(" BOOL  default 0, ");
        createTblBuilder.append("IsServiceCallRate").append(" BOOL  default 0, ");
        createTblBuilder.append("IsLaborRate").append(" BOOL  default 0, ");
        createTblBuilder.append("IsOtherAmount").append(" BOOL  default 0, ");
        createTblBuilder.append("IsShippingHandlingAmount").append(" BOOL  default 0, ");
        createTblBuilder.append("IsShowFund").append(" BOOL  default 0, ");
        createTblBuilder.append("BillingQuickPayerId").append(" TEXT, ");
        createTblBuilder.append("IsStockRepair").append(" BOOL  default 0, ");
        createTblBuilder.append("AuthNo").append(" TEXT, ");
        createTblBuilder.append("DateServiceStarted").append(" TEXT, ");
        createTblBuilder.append("Signature").append(" TEXT, ");
        // IsMakeSalesEntry, IsNew and IsDeleted all default to 0. Only is_sync among the flags at
        // the end of this table is left without a default.
        createTblBuilder.append("IsMakeSalesEntry").append(" BOOL  default 0, ");
        createTblBuilder.append("IsNew").append(" BOOL  default 0, ");
        createTblBuilder.append("IsDeleted").append(" BOOL  default 0, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createInvoiceEquipmentsTable() {
        // HasESA is TEXT here but BOOL in CustomerEquipments. MarkTransmit, IsNew, IsRemoved and
        // IsDeleted all default to 0, so a plain insert sets none of them.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("InvoiceEquipments").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("InvoiceEquipmentId").append(" TEXT, ");
        createTblBuilder.append("CustomerId").append(" TEXT, ");
        createTblBuilder.append("BrandId").append(" TEXT, ");
        createTblBuilder.append("ApplianceTypeId").append(" TEXT, ");
        createTblBuilder.append("TypeId").append(" TEXT, ");
        createTblBuilder.append("HasESA").append(" TEXT, ");
        createTblBuilder.append("ESARefNo").append(" TEXT, ");
        createTblBuilder.append("ExpiresDate").append(" TEXT, ");
        createTblBuilder.append("PurchaseDate").append(" TEXT, ");
        createTblBuilder.append("Dealer").append(" TEXT, ");
        createTblBuilder.append("Model").append(" TEXT, ");
        createTblBuilder.append("Serial").append(" TEXT, ");
        createTblBuilder.append("MFG").append(" TEXT, ");
        createTblBuilder.append("Location").append(" TEXT, ");
        createTblBuilder.append("FilterType").append(" TEXT, ");
        createTblBuilder.append("Size").append(" TEXT, ");
        createTblBuilder.append("Quantity").append(" TEXT, ");
        createTblBuilder.append("Notes").append(" TEXT, ");
        createTblBuilder.append("Attachment").append(" TEXT, ");
        createTblBuilder.append("AttachmentUrl").append(" TEXT, ");
        createTblBuilder.append("IsActive").append(" BOOL, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("InvoiceId").append(" TEXT, ");
        createTblBuilder.append("IsNew").append(" BOOL  DEFAULT 0,");
        createTblBuilder.append("IsRemoved").append(" BOOL  DEFAULT 0,");
        createTblBuilder.append("IsDeleted").append(" BOOL  DEFAULT 0,");
        createTblBuilder.append("MarkTransmit").append(" BOOL  DEFAULT 0,");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createJobServicePerformedTable() {
        // Unlike most tables, is_sync here has DEFAULT 0, so an omitted flag reads 0 rather than
        // NULL. InvoiceParts declares it the same way.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("JobServicePerformed").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("ServicePerformedId").append(" TEXT, ");
        createTblBuilder.append("InvoiceId").append(" TEXT, ");
        createTblBuilder.append("DateTime").append(" TEXT, ");
        createTblBuilder.append("JobId").append(" TEXT, ");
        createTblBuilder.append("Description").append(" TEXT, ");
        createTblBuilder.append("StartTime").append(" TEXT, ");
        createTblBuilder.append("EndTime").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL  default 0, ");
        createTblBuilder.append("IsNew").append(" BOOL  default 0, ");
        createTblBuilder.append("IsDeleted").append(" BOOL  default 0, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createInvoicePartsTable() {
        // The id column is spelled invoicePartId with a lower-case first letter. SQLite matches
        // column names without regard to case, so InvoicePartId in SQL reaches the same column.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("InvoiceParts").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("invoicePartId").append(" TEXT, ");
        createTblBuilder.append("InvoiceId").append(" TEXT, ");
        createTblBuilder.append("PartNumber").append(" TEXT, ");
        createTblBuilder.append("Description").append(" TEXT, ");
        createTblBuilder.append("Quantity").append(" TEXT, ");
        createTblBuilder.append("PartInvoiceNumber").append(" TEXT, ");
        createTblBuilder.append("PartsDistributorNumber").append(" TEXT, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("JobId").append(" TEXT, ");
        // Price and Quantity are TEXT. A line total would be computed outside the schema, since no
        // column stores it.
        createTblBuilder.append("Price").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL  default 0, ");
        createTblBuilder.append("IsNew").append(" BOOL  default 0, ");
        createTblBuilder.append("IsDeleted").append(" BOOL  default 0, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createReceivedPaymentsTable() {
        // ReconcilingDepositId is the one integer-affinity id column here. LinkUpAmount also
        // appears in PaymentLinkUp, where rows are keyed by ReceivedPaymentId.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("ReceivedPayments").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("ReceivedPaymentId").append(" TEXT, ");
        createTblBuilder.append("TransactionNumber").append(" TEXT, ");
        createTblBuilder.append("FundTypeId").append(" TEXT, ");
        createTblBuilder.append("ReceivedAmount").append(" TEXT, ");
        createTblBuilder.append("ReceivedDate").append(" TEXT, ");
        createTblBuilder.append("ReceivedBy").append(" TEXT, ");
        createTblBuilder.append("InvoiceId").append(" TEXT, ");
        createTblBuilder.append("JobId").append(" TEXT, ");
        createTblBuilder.append("LinkUpAmount").append(" TEXT, ");
        createTblBuilder.append("CustomerId").append(" TEXT, ");
        createTblBuilder.append("OrderNumber").append(" TEXT, ");
        createTblBuilder.append("IsReconciled").append(" BOOL, ");
        createTblBuilder.append("ReconciliationDate").append(" TEXT, ");
        createTblBuilder.append("ReconcilingDepositId").append(" integer, ");
        createTblBuilder.append("UniqueNumber").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createPaymentLinkUpTable() {
        // Each row pairs one ReceivedPaymentId with one InvoiceId and an amount, so a payment
        // spread over several invoices takes several rows. No UNIQUE constraint stops the same
        // pair from appearing twice.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("PaymentLinkUp").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("PaymentLinkUpId").append(" TEXT, ");
        createTblBuilder.append("ReceivedPaymentId").append(" TEXT, ");
        createTblBuilder.append("LinkUpAmount").append(" TEXT, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("InvoiceId").append(" TEXT, ");
        createTblBuilder.append("IsFromPOS").append(" BOOL, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createAccountReceiveTable() {
        // Has SnoozeTime and IsSnooze like CallPads. POSCustomerId appears here and in
        // SalesLedger, stored as TEXT in both.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("AccountReceive").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("AccountReceiveId").append(" TEXT, ");
        createTblBuilder.append("JobId").append(" TEXT, ");
        createTblBuilder.append("InvoiceId").append(" TEXT, ");
        createTblBuilder.append("BillingName").append(" TEXT, ");
        createTblBuilder.append("PaidDate").append(" TEXT, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("Comment").append(" TEXT, ");
        createTblBuilder.append("SnoozeTime").append(" TEXT, ");
        createTblBuilder.append("IsSnooze").append(" BOOL, ");
        createTblBuilder.append("POSCustomerId").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createSalesLedgerTable() {
        // Splits an entry into amount columns similar to those in JobInvoices under different
        // names. For example, LaborAmount and OtherRate here sit where LaborRate and OtherAmount
        // sit there, so code moving values between the two must map each name.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("SalesLedger").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("SalesLedgerId").append(" TEXT, ");
        createTblBuilder.append("InvoiceId").append(" TEXT, ");
        createTblBuilder.append("PartsAmount").append(" TEXT, ");
        createTblBuilder.append("ShippingHandlingAmount").append(" TEXT, ");
        createTblBuilder.append("LaborAmount").append(" TEXT, ");
        createTblBuilder.append("ServiceCallRate").append(" TEXT, ");
        createTblBuilder.append("OtherRate").append(" TEXT, ");
        createTblBuilder.append("TaxAmount").append(" TEXT, ");
        createTblBuilder.append("PaidAmount").append(" TEXT, ");
        createTblBuilder.append("EntryTypeId").append(" TEXT, ");
        createTblBuilder.append("JobId").append(" TEXT, ");
        createTblBuilder.append("CustomerId").append(" TEXT, ");
        createTblBuilder.append("POSCustomerId").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createDocumentTable() {
        // The table and one of its columns are both named Document, which SQLite accepts. IsNew
        // and IsDeleted default to 0, while is_sync has no default.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("Document").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("CallPadHistoryLogId").append(" TEXT, ");
        createTblBuilder.append("CallPadId").append(" TEXT, ");
        createTblBuilder.append("Document").append(" TEXT, ");
        createTblBuilder.append("Note").append(" TEXT, ");
        createTblBuilder.append("JobId").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("IsNew").append(" BOOL  DEFAULT 0,");
        createTblBuilder.append("IsDeleted").append(" BOOL  DEFAULT 0,");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createSendEmailTable() {
        // Created only through addVersion2Tbl. Request is one TEXT column, so whatever the writer
        // keeps there must fit in a single string.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("SendEmail").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("CompanyId").append(" TEXT, ");
        createTblBuilder.append("UserId").append(" TEXT, ");
        createTblBuilder.append("InvoiceId").append(" TEXT, ");
        createTblBuilder.append("Email").append(" TEXT, ");
        createTblBuilder.append("JobId").append(" TEXT, ");
        createTblBuilder.append("Request").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

    private String createPartListCheckTable() {
        // The only table built here without is_sync, sync_date and sync_date_millis, and the one
        // deleteChecklistTable empties. IsGray is TEXT while IsChecked is BOOL.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("PartListCheck").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("IsChecked").append(" BOOL, ");
        createTblBuilder.append("IsFrom").append(" TEXT, ");
        createTblBuilder.append("UserId").append(" TEXT, ");
        createTblBuilder.append("IsGray").append(" TEXT, ");
        // PartIdPartOrderQueueId is the last column, so its append closes the statement. A column
        // added after it needs the " );" moved to the new last append.
        createTblBuilder.append("PartIdPartOrderQueueId").append(" TEXT ").append(" );");
        return createTblBuilder.toString();
    }

    private String createCallPadHistoryLogsTable() {
        // CallPadHistoryLogId is integer here but TEXT in Document. A direct comparison between
        // the two applies numeric affinity to the TEXT side. IsStickyNote defaults to 0.
        StringBuilder createTblBuilder = new StringBuilder();
        createTblBuilder.append("create table ").append("CallPadHistoryLogs").append(" ( ");
        createTblBuilder.append("_id").append(" INTEGER primary key autoincrement, ");
        createTblBuilder.append("CallPadHistoryLogId").append(" integer, ");
        createTblBuilder.append("JobAppointmentId").append(" TEXT, ");
        createTblBuilder.append("JobId").append(" TEXT, ");
        createTblBuilder.append("CallPadId").append(" TEXT, ");
        createTblBuilder.append("DateTime").append(" TEXT, ");
        createTblBuilder.append("Type").append(" TEXT, ");
        createTblBuilder.append("ViewingLevel").append(" TEXT, ");
        createTblBuilder.append("Note").append(" TEXT, ");
        createTblBuilder.append("Document").append(" TEXT, ");
        createTblBuilder.append("DocumentUrl").append(" TEXT, ");
        // The only DEFAULT in this table. Every other flag or text column is NULL when an insert
        // omits it.
        createTblBuilder.append("IsStickyNote").append(" BOOL  DEFAULT 0,");
        createTblBuilder.append("CreatedBy").append(" TEXT, ");
        createTblBuilder.append("CreatedByName").append(" TEXT, ");
        createTblBuilder.append("CreatedDate").append(" TEXT, ");
        createTblBuilder.append("ModifiedBy").append(" TEXT, ");
        createTblBuilder.append("ModifiedDate").append(" TEXT, ");
        createTblBuilder.append("EnumId").append(" TEXT, ");
        createTblBuilder.append("is_sync").append(" BOOL, ");
        createTblBuilder.append("sync_date").append(" TEXT, ");
        // Closes the final builder in the same way as the others: sync_date_millis integer
        // followed by " );".
        createTblBuilder.append("sync_date_millis").append(" integer ").append(" );");
        return createTblBuilder.toString();
    }

}
