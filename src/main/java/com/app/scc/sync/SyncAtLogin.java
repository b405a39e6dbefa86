/*
 * Runs the post-login download of a technician's data as one strictly sequential chain of server
 * requests. Each call method starts one NetworkTask tagged with a request code; doBackGround hands
 * the raw response to the parser for that code, and onTaskComplete reads ids that earlier steps
 * stored through QueryDatabase and starts the next request. The chain begins at callCompanyList or
 * callChangeCompany and runs through appointments, jobs, customers, reference data, invoices and
 * payments, then downloads missing attachments in an AsyncTask. Progress is shared through the
 * static isSyncRunning flag. The outcome reaches the caller as SUCCESS, TOKEN_EXPIRED or
 * SYNC_ERROR through the CallBack, which only receives it while it is non-null.
 */
package com.app.scc.sync;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.app.scc.BuildConfig;
import com.app.scc.MainFragmentActivity;
import com.app.scc.cache.ImageLoader;
import com.app.scc.database.QueryDatabase;
import com.app.scc.interfaces.CallBack;
import com.app.scc.jsonparser.ParserAccountReceive;
import com.app.scc.jsonparser.ParserApplianceTypes;
import com.app.scc.jsonparser.ParserAppointmentData;
import com.app.scc.jsonparser.ParserBrands;
import com.app.scc.jsonparser.ParserBusinessSources;
import com.app.scc.jsonparser.ParserCallPadEquipments;
import com.app.scc.jsonparser.ParserCallPadHistoryLogs;
import com.app.scc.jsonparser.ParserCallPadList;
import com.app.scc.jsonparser.ParserCategories;
import com.app.scc.jsonparser.ParserChangeCompany;
import com.app.scc.jsonparser.ParserCompanyList;
import com.app.scc.jsonparser.ParserCustomer;
import com.app.scc.jsonparser.ParserCustomerBillingAddresses;
import com.app.scc.jsonparser.ParserCustomerEquipments;
import com.app.scc.jsonparser.ParserDepartments;
import com.app.scc.jsonparser.ParserDocument;
import com.app.scc.jsonparser.ParserInvoiceEquipments;
import com.app.scc.jsonparser.ParserInvoiceParts;
import com.app.scc.jsonparser.ParserJob;
import com.app.scc.jsonparser.ParserJobInvoices;
import com.app.scc.jsonparser.ParserJobParts;
import com.app.scc.jsonparser.ParserJobServicePerformed;
import com.app.scc.jsonparser.ParserLocations;
import com.app.scc.jsonparser.ParserOffices;
import com.app.scc.jsonparser.ParserPartLocations;
import com.app.scc.jsonparser.ParserParts;
import com.app.scc.jsonparser.ParserPartsOrdersQueue;
import com.app.scc.jsonparser.ParserPaymentLinkUp;
import com.app.scc.jsonparser.ParserReceivedPayments;
import com.app.scc.jsonparser.ParserRolodex;
import com.app.scc.jsonparser.ParserSalesLedger;
import com.app.scc.jsonparser.ParserTimeFrame;
import com.app.scc.jsonparser.ParserTimeFrameRequest;
import com.app.scc.jsonparser.ParserUserData;
import com.app.scc.jsonparser.ParserUserTypes;
import com.app.scc.jsonparser.ParserZones;
import com.app.scc.network.AsyncTaskCompleteListener;
import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.network.NetworkParam;
import com.app.scc.network.NetworkTask;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * Every NetworkTask started here registers this instance as its listener, so all responses,
 * whatever their request code, come back to the same doBackGround and onTaskComplete pair.
 */
public class SyncAtLogin implements AsyncTaskCompleteListener {
	private static final String TAG = "SyncAtLogin";
	/**
	 * Static, so all instances and any code that polls it see one value. It turns true when the
	 * change-company or appointment request starts and whenever doBackGround handles a response.
	 * It turns false when the chain ends in success, token expiry or error.
	 */
	public static boolean isSyncRunning = false;
	/**
	 * Status strings handed to CallBack.onCall by notifyUser; SUCCESS is sent only after the
	 * attachment download loop has finished.
	 */
	public static final String SUCCESS = "1";
	public static final String TOKEN_EXPIRED = "2";
	public static final String SYNC_ERROR = "3";
	/**
	 * Request codes travel with each NetworkTask as a string and come back through getRequestCode.
	 * Both dispatch chains compare against them, so each value must stay distinct. The numbers do
	 * not follow chain order: user data is 33 while rolodex is 14.
	 */
	private static final int REQ_COMPANY_LIST = 1;
	private static final int REQ_GET_APPOINTMENT = 2;
	private static final int REQ_GET_JOB = 3;
	private static final int REQ_GET_CUSTOMER = 4;
	private static final int REQ_GET_JOB_PARTS = 5;
	private static final int REQ_GET_PARTS_ORDERS_QUEUE = 6;
	private static final int REQ_GET_CALL_PAD = 7;
	private static final int REQ_GET_TIME_FRAME = 8;
	private static final int REQ_GET_TIME_FRAME_REQUEST = 9;
	private static final int REQ_GET_CATEGORIES = 10;
	private static final int REQ_GET_ZONES = 11;
	private static final int REQ_GET_OFFICES = 12;
	private static final int REQ_GET_DEPARTMENTS = 13;
	private static final int REQ_GET_USER_DATA = 33;
	private static final int REQ_GET_ROLODEX = 14;
	private static final int REQ_GET_CUSTOMER_BILLING_ADDRESSES = 15;
	private static final int REQ_GET_PART_LOCATIONS = 16;
	private static final int REQ_LOCATIONS = 17;
	private static final int REQ_PARTS = 18;
	private static final int REQ_USER_TYPES = 19;
	private static final int REQ_APPLIANCE_TYPES = 20;
	private static final int REQ_BUSINESS_SOURCES = 21;
	private static final int REQ_CALL_PAD_EQUIPMENTS = 22;
	private static final int REQ_CUSTOMER_EQUIPMENTS = 23;
	private static final int REQ_BRANDS = 24;
	private static final int REQ_JOB_INVOICES = 25;
	private static final int REQ_INVOICES_EQUIPMENTS = 26;
	private static final int REQ_JOB_SERVICE_PERFORMED = 27;
	private static final int REQ_INVOICE_PARTS = 28;
	private static final int REQ_RECEIVED_PAYMENTS = 29;
	private static final int REQ_PAYMENT_LINK_UP = 30;
	private static final int REQ_ACCOUNT_RECEIVE = 31;
	private static final int REQ_SALES_LEDGER = 32;
	private static final int REQ_DOCUMENT = 35;
	private static final int REQ_CHANGE_COMPANY = 34;
	private static final int REQ_GET_CALL_PAD_HISTORY_LOGS = 36;
	private static final int REQ_SEND_EMAIL = 37;

	/**
	 * Used both to build every NetworkTask and as the target of every toast shown during the sync.
	 */
	private Context context;
	/**
	 * Receives the final status; while it is null, notifyUser does nothing at all, including not
	 * clearing isSyncRunning.
	 */
	private CallBack callBack;
	private ArrayList<NetworkTask> list = new ArrayList<NetworkTask>();
	/**
	 * One flag shared by the change-company and appointment steps and never cleared in this class.
	 * Per instance, only the first failure across those two steps earns a second attempt; a later
	 * failure in either step goes straight to its error path.
	 */
	private boolean retry = false;
	/**
	 * Holds the attachment-download task started once the document step completes.
	 */
	private AsyncTask asyncTask;

	/**
	 * Stores only the context; the callback has to be attached separately with setCallBack before
	 * any status can be delivered.
	 */
	public SyncAtLogin(Context context) {
		this.context = context;
	}

	/**
	 * Entry point for a login with mobile number and password. Unlike callChangeCompany, it does
	 * not raise isSyncRunning before sending; the flag turns true when doBackGround handles the
	 * reply. After a successful reply, onTaskComplete starts the appointment request with the user
	 * and company ids read from PreferenceData at that moment.
	 */
	public void callCompanyList(String mobileNo, String password) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getCompanyListParam(mobileNo, password));
		task.execute(BuildConfig.BASE_URL + "Account/company-list",
				String.valueOf(REQ_COMPANY_LIST), true);
	}

	/**
	 * Alternative entry point that changes the server-side default company before downloading. The
	 * caller passes a local user id, which the next line swaps for the MasterUserId column of the
	 * Users row whose UserId equals it. The query condition is built by string concatenation.
	 */
	public void callChangeCompany(String masterUserId, String companyId) {
		masterUserId = QueryDatabase.getInstance().getColumnFromTable("MasterUserId", "Users", "UserId = " + masterUserId);
		isSyncRunning = true;
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		// Reuses the appointment parameter builder, with the looked-up master id placed where a
		// user id normally goes.
		task.setListParams(new NetworkParam().getAppointmentParam(masterUserId, companyId));
		task.execute(BuildConfig.BASE_URL + "Account/change-default-company",
				String.valueOf(REQ_CHANGE_COMPANY), true);
	}

	/**
	 * Private: reached only from onTaskComplete, after the company-list or change-company step or
	 * as its own retry. The appointment rows it stores are the source of the job, time-frame and
	 * time-frame-request ids used by later steps.
	 */
	private void callGetAppointment(String userId, String companyId) {
		isSyncRunning = true;
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getAppointmentParam(userId, companyId));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-technician-schedule-appointment-data",
				String.valueOf(REQ_GET_APPOINTMENT), true);
	}

	/**
	 * Receives the ids from getJobConcatStringFromJobAppointment, read right after appointments
	 * are parsed. The customer step that follows takes its ids from the jobs this request stores.
	 */
	public void callGetJob(String userId, String companyId, String jobIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getJobParam(userId, companyId, jobIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-technician-schedule-job-data",
				String.valueOf(REQ_GET_JOB), true);
	}

	/**
	 * Shares getJobParam with callGetJob, so the customer ids travel in the same parameter slot
	 * that carries job ids there.
	 */
	public void callGetCustomer(String userId, String companyId, String customerIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getJobParam(userId, companyId, customerIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-technician-schedule-customer-data",
				String.valueOf(REQ_GET_CUSTOMER), true);
	}

	/**
	 * Called after the customer step, again with job ids taken from the appointment rows rather
	 * than from the jobs table.
	 */
	public void callGetJobParts(String userId, String companyId, String jobIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getJobPartsParam(userId, companyId, jobIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-technician-schedule-job-part-data",
				String.valueOf(REQ_GET_JOB_PARTS), true);
	}

	/**
	 * Uses the same appointment-derived job ids as the job-parts step; its completion leads to the
	 * call pad request, with customer ids taken from jobs.
	 */
	public void callGetPartOrdersQueue(String userId, String companyId, String jobIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getPartOrdersQueueParam(userId, companyId, jobIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-technician-schedule-part-order-queue-data",
				String.valueOf(REQ_GET_PARTS_ORDERS_QUEUE), true);
	}

	/**
	 * The logged start timestamp pairs with the ParseEndTimeCallPad log in onTaskComplete.
	 * Subtracting the two gives the request-plus-parse time of this step.
	 */
	public void callGetCallPadList(String userId, String companyId, String customerIdsString) {
		Utility.log("TAG", ">>>>>>>>StartTimeCallPad  [" + companyId + "] :: " + System.currentTimeMillis());
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getCallPadParam(userId, companyId, customerIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-technician-schedule-callpad-data",
				String.valueOf(REQ_GET_CALL_PAD), true);
	}

	/**
	 * Skipped entirely when the appointment rows yield no time frame ids; the call pad branch in
	 * onTaskComplete then goes directly to callGetTimeFrameRequest.
	 */
	public void callGetTimeFrame(String userId, String companyId, String timeFrameIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getTimeFrameParam(userId, companyId, timeFrameIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-technician-schedule-timeframe-data",
				String.valueOf(REQ_GET_TIME_FRAME), true);
	}

	/**
	 * Reached either after time frames or directly after the call pad step. In both cases, its ids
	 * come from the appointment rows.
	 */
	public void callGetTimeFrameRequest(String userId, String companyId, String timeFrameRequestIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getTimeFrameRequestParam(userId, companyId, timeFrameRequestIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-technician-schedule-timeframerequest-data",
				String.valueOf(REQ_GET_TIME_FRAME_REQUEST), true);
	}

	/**
	 * Category ids are drawn from both time frames and time frame requests, which is why this step
	 * waits until both of those requests have completed.
	 */
	public void callGetCategories(String userId, String companyId, String categoryIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getCategoryParam(userId, companyId, categoryIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-category-data",
				String.valueOf(REQ_GET_CATEGORIES), true);
	}

	/**
	 * Zone ids come from getZoneIdsStringFromJobs; the office and department steps that follow
	 * also read their ids from the jobs table.
	 */
	public void callGetZones(String userId, String companyId, String zoneIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getZonesParam(userId, companyId, zoneIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-zone-data",
				String.valueOf(REQ_GET_ZONES), true);
	}

	/**
	 * Office ids come from getOfficeIdsStringFromJobs, read after the zone response is handled.
	 */
	public void callGetOffices(String userId, String companyId, String officeIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getOfficesParam(userId, companyId, officeIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-office-data",
				String.valueOf(REQ_GET_OFFICES), true);
	}

	/**
	 * Department ids come from getDepartmentIdsStringFromJobs; its completion moves on to user
	 * data.
	 */
	public void callGetDepartments(String userId, String companyId, String departmentIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getDepartmentsParam(userId, companyId, departmentIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-department-data",
				String.valueOf(REQ_GET_DEPARTMENTS), true);
	}

	/**
	 * Its id list is built by getUserIdsStringFromJobsLocationsReceivedPayments before the
	 * location and received-payment steps run, because both of those come later in the chain.
	 */
	public void callGetUserData(String userId, String companyId, String userIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getUserDataParam(userId, companyId, userIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-user-data",
				String.valueOf(REQ_GET_USER_DATA), true);
	}

	/**
	 * Rolodex ids come from jobs; its completion moves on to billing addresses, using job ids from
	 * getJobIdsStringFromJobs.
	 */
	public void callGetRolodex(String userId, String companyId, String rolodexIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getRolodexParam(userId, companyId, rolodexIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-rolodex-data",
				String.valueOf(REQ_GET_ROLODEX), true);
	}

	/**
	 * Its NetworkParam builder is also used by the part-location, location, part and user-type
	 * requests, so a change to getCustomerBillingAddressesParam alters all five request bodies.
	 */
	public void callGetCustomerBillingAddresses(String userId, String companyId, String jobIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getCustomerBillingAddressesParam(userId, companyId, jobIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-customer-billing-address-data",
				String.valueOf(REQ_GET_CUSTOMER_BILLING_ADDRESSES), true);
	}

	/**
	 * Part location ids come from jobs. The location and part steps after it read their ids from
	 * the part locations this request stores, so it must run before them.
	 */
	public void callGetPartLocations(String userId, String companyId, String partLocationIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getCustomerBillingAddressesParam(userId, companyId, partLocationIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-part-location-data",
				String.valueOf(REQ_GET_PART_LOCATIONS), true);
	}

	/**
	 * Location ids are read from the part locations stored by the previous step.
	 */
	public void callGetLocations(String userId, String companyId, String locationIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getCustomerBillingAddressesParam(userId, companyId, locationIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-location-data",
				String.valueOf(REQ_LOCATIONS), true);
	}

	/**
	 * Part ids are also read from part locations, after the location step has finished.
	 */
	public void callGetParts(String userId, String companyId, String partIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getCustomerBillingAddressesParam(userId, companyId, partIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-part-data",
				String.valueOf(REQ_PARTS), true);
	}

	/**
	 * User type ids come from the users table, so this step depends on the user-data request made
	 * earlier in the chain.
	 */
	public void callGetUserTypes(String userId, String companyId, String userTypeIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getCustomerBillingAddressesParam(userId, companyId, userTypeIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-usertype-data",
				String.valueOf(REQ_USER_TYPES), true);
	}

	/**
	 * Paged. onTaskComplete first passes "1", then each nextPageNumber that the parsed response
	 * reports, until a page reports no next page.
	 */
	public void callGetApplianceTypes(String userId, String companyId, String startPageNo) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getApplianceTypesParam(userId, companyId, startPageNo));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-appliance-type-data",
				String.valueOf(REQ_APPLIANCE_TYPES), true);
	}

	/**
	 * Business-source ids come from jobs; getBusinessSourcesParam is also used by the
	 * callpad-equipment request.
	 */
	public void callGetBusinessSources(String userId, String companyId, String businesssourceIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getBusinessSourcesParam(userId, companyId, businesssourceIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-business-source-data",
				String.valueOf(REQ_BUSINESS_SOURCES), true);
	}

	/**
	 * Sends callpad equipment ids through getBusinessSourcesParam, the same builder as the
	 * business-source request.
	 */
	public void callGetCallPadEquipments(String userId, String companyId, String callpadEquipmentIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getBusinessSourcesParam(userId, companyId, callpadEquipmentIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-callpad-equipment-data",
				String.valueOf(REQ_CALL_PAD_EQUIPMENTS), true);
	}

	/**
	 * Takes two lists, customer equipment ids and customer ids, both read from the callpad
	 * equipment rows just stored. The start timestamp pairs with the ParseEndTime log in
	 * onTaskComplete.
	 */
	public void callGetCustomerEquipments(String userId, String companyId, String customerEquipmentIdsString, String customerIdsString) {
		Utility.log("TAG", ">>>>>>>>StartTime [" + companyId + "] :: " + System.currentTimeMillis());
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getCustomerEquipmentParam(userId, companyId, customerEquipmentIdsString,
				customerIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-customer-equipment-data",
				String.valueOf(REQ_CUSTOMER_EQUIPMENTS), true);
	}

	/**
	 * Takes no id list, so the request is limited only by the user and company ids.
	 */
	public void callGetBrands(String userId, String companyId) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getBrandsParam(userId, companyId));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-brand-data",
				String.valueOf(REQ_BRANDS), true);
	}

	/**
	 * Paged. The job ids are re-read from the database for every page, and onTaskComplete supplies
	 * "1" and then each reported next page number.
	 */
	public void callGetJobInvoices(String userId, String companyId, String startPageNo, String jobIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getJobInvoicesParam(userId, companyId, startPageNo, jobIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-job-invoice-data",
				String.valueOf(REQ_JOB_INVOICES), true);
	}

	/**
	 * Paged on invoice ids from the job invoices. Its builder, getInvoiceEquipmentsParam, is
	 * shared with the service-performed and invoice-part requests.
	 */
	public void callGetInvoiceEquipments(String userId, String companyId, String startPageNo, String invoiceIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getInvoiceEquipmentsParam(userId, companyId, startPageNo, invoiceIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-invoice-equipment-data",
				String.valueOf(REQ_INVOICES_EQUIPMENTS), true);
	}

	/**
	 * Paged like callGetInvoiceEquipments and built with the same parameter builder, using the
	 * same invoice id list.
	 */
	public void callGetJobServicePerformed(String userId, String companyId, String startPageNo, String invoiceIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getInvoiceEquipmentsParam(userId, companyId, startPageNo, invoiceIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-job-service-performed-data",
				String.valueOf(REQ_JOB_SERVICE_PERFORMED), true);
	}

	/**
	 * Paged on invoice ids; the last page leads to received payments, which switch to customer and
	 * job ids.
	 */
	public void callGetInvoiceParts(String userId, String companyId, String startPageNo, String invoiceIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getInvoiceEquipmentsParam(userId, companyId, startPageNo, invoiceIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-invoice-part-data",
				String.valueOf(REQ_INVOICE_PARTS), true);
	}

	/**
	 * Filters by both customer and job ids. The page number comes last here, unlike the other
	 * paged calls, where it precedes the id list.
	 */
	public void callGetReceivedPayments(String userId, String companyId, String customerIdsString, String jobIdsString, String startPageNo) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getReceivePaymentParam(userId, companyId, customerIdsString, jobIdsString,
				startPageNo));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-received-payment-data",
				String.valueOf(REQ_RECEIVED_PAYMENTS), true);
	}

	/**
	 * Not paged: one request with the invoice ids, after which the account-receive paging starts
	 * at "1".
	 */
	public void callGetPaymentLinkUp(String userId, String companyId, String invoiceIds) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getPaymentLinkUpParam(userId, companyId, invoiceIds));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-payment-linkup-data",
				String.valueOf(REQ_PAYMENT_LINK_UP), true);
	}

	/**
	 * Paged on invoice ids. Its builder, getAccountReceiveParam, is shared with the sales-ledger
	 * request.
	 */
	public void callGetAccountReceive(String userId, String companyId, String invoiceIdsString, String startPageNo) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getAccountReceiveParam(userId, companyId, invoiceIdsString, startPageNo));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-account-receive-data",
				String.valueOf(REQ_ACCOUNT_RECEIVE), true);
	}

	/**
	 * Paged like callGetAccountReceive and built with the same parameter builder.
	 */
	public void callGetSalesLedger(String userId, String companyId, String invoiceIdsString, String startPageNo) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getAccountReceiveParam(userId, companyId, invoiceIdsString, startPageNo));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-sales-ledger-data",
				String.valueOf(REQ_SALES_LEDGER), true);
	}

	/**
	 * The last network request of the chain; its completion starts the attachment download rather
	 * than another request.
	 */
	public void callGetDocument(String userId, String companyId, String jobIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getGetDocumentParam(userId, companyId, jobIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-document-data",
				String.valueOf(REQ_DOCUMENT), true);
	}

	/**
	 * Receives job ids from getJobIdFromJobs; its completion leads to the document request, which
	 * uses the same id source.
	 */
	public void callGetCallPageHistoryLogs(String userId, String companyId, String jobIdsString) {
		NetworkTask task = new NetworkTask(context);
		task.setIsMultipart(false);
		task.setmCallback(SyncAtLogin.this);
		task.setListParams(new NetworkParam().getGetCallPageHistoryLogsParam(userId, companyId, jobIdsString));
		task.execute(BuildConfig.BASE_URL + "PointOfService/export-callPad-history-log-data",
				String.valueOf(REQ_GET_CALL_PAD_HISTORY_LOGS), true);
	}

	/**
	 * Parses the raw response according to its request code and returns the parser's result in its
	 * place. Values such as isHasNextPage and getNextPageNumber, which onTaskComplete reads, come
	 * from that parsed object. Failed responses, responses with a null body and codes without a
	 * branch are returned untouched.
	 */
	@Override
	public ClsNetworkResponse doBackGround(ClsNetworkResponse result) {
		// Runs for every response, including the company-list reply, so the flag is up even when
		// the chain was started by callCompanyList.
		isSyncRunning = true;
		if (result.isSuccess() && result.getResult_String() != null) {
			if (result.getRequestCode() == REQ_COMPANY_LIST) {
				result = new ParserCompanyList(result).parse();
			} else if (result.getRequestCode() == REQ_CHANGE_COMPANY) {
				result = new ParserChangeCompany(result).parse();
			} else if (result.getRequestCode() == REQ_GET_APPOINTMENT) {
				result = new ParserAppointmentData(result).parse();
			} else if (result.getRequestCode() == REQ_GET_JOB) {
				result = new ParserJob(result).parse();
			} else if (result.getRequestCode() == REQ_GET_CUSTOMER) {
				result = new ParserCustomer(result).parse();
			} else if (result.getRequestCode() == REQ_GET_JOB_PARTS) {
				result = new ParserJobParts(result).parse();
			} else if (result.getRequestCode() == REQ_GET_PARTS_ORDERS_QUEUE) {
				result = new ParserPartsOrdersQueue(result).parse();
			} else if (result.getRequestCode() == REQ_GET_CALL_PAD) {
				result = new ParserCallPadList(result).parse();
			} else if (result.getRequestCode() == REQ_GET_TIME_FRAME) {
				result = new ParserTimeFrame(result).parse();
			} else if (result.getRequestCode() == REQ_GET_TIME_FRAME_REQUEST) {
				result = new ParserTimeFrameRequest(result).parse();
			} else if (result.getRequestCode() == REQ_GET_CATEGORIES) {
				result = new ParserCategories(result).parse();
			} else if (result.getRequestCode() == REQ_GET_ZONES) {
				result = new ParserZones(result).parse();
			} else if (result.getRequestCode() == REQ_GET_OFFICES) {
				result = new ParserOffices(result).parse();
			} else if (result.getRequestCode() == REQ_GET_DEPARTMENTS) {
				result = new ParserDepartments(result).parse();
			} else if (result.getRequestCode() == REQ_GET_USER_DATA) {
				result = new ParserUserData(result).parse();
			} else if (result.getRequestCode() == REQ_GET_ROLODEX) {
				result = new ParserRolodex(result).parse();
			} else if (result.getRequestCode() == REQ_GET_CUSTOMER_BILLING_ADDRESSES) {
				result = new ParserCustomerBillingAddresses(result).parse();
			} else if (result.getRequestCode() == REQ_GET_PART_LOCATIONS) {
				result = new ParserPartLocations(result).parse();
			} else if (result.getRequestCode() == REQ_LOCATIONS) {
				result = new ParserLocations(result).parse();
			} else if (result.getRequestCode() == REQ_PARTS) {
				result = new ParserParts(result).parse();
			} else if (result.getRequestCode() == REQ_USER_TYPES) {
				result = new ParserUserTypes(result).parse();
			} else if (result.getRequestCode() == REQ_APPLIANCE_TYPES) {
				result = new ParserApplianceTypes(result).parse();
			} else if (result.getRequestCode() == REQ_BUSINESS_SOURCES) {
				result = new ParserBusinessSources(result).parse();
			} else if (result.getRequestCode() == REQ_CALL_PAD_EQUIPMENTS) {
				result = new ParserCallPadEquipments(result).parse();
			} else if (result.getRequestCode() == REQ_CUSTOMER_EQUIPMENTS) {
				result = new ParserCustomerEquipments(result).parse();
			} else if (result.getRequestCode() == REQ_BRANDS) {
				result = new ParserBrands(result).parse();
			} else if (result.getRequestCode() == REQ_JOB_INVOICES) {
				result = new ParserJobInvoices(result).parse();
			} else if (result.getRequestCode() == REQ_INVOICES_EQUIPMENTS) {
				result = new ParserInvoiceEquipments(result).parse();
			} else if (result.getRequestCode() == REQ_JOB_SERVICE_PERFORMED) {
				result = new ParserJobServicePerformed(result).parse();
			} else if (result.getRequestCode() == REQ_INVOICE_PARTS) {
				result = new ParserInvoiceParts(result).parse();
			} else if (result.getRequestCode() == REQ_RECEIVED_PAYMENTS) {
				result = new ParserReceivedPayments(result).parse();
			} else if (result.getRequestCode() == REQ_PAYMENT_LINK_UP) {
				result = new ParserPaymentLinkUp(result).parse();
			} else if (result.getRequestCode() == REQ_ACCOUNT_RECEIVE) {
				result = new ParserAccountReceive(result).parse();
			} else if (result.getRequestCode() == REQ_SALES_LEDGER) {
				result = new ParserSalesLedger(result).parse();
			} else if (result.getRequestCode() == REQ_DOCUMENT) {
				result = new ParserDocument(result).parse();
			} else if (result.getRequestCode() == REQ_GET_CALL_PAD_HISTORY_LOGS) {
				result = new ParserCallPadHistoryLogs(result).parse();
			}

		}
		return result;
	}

	/**
	 * Picks the next step from the request code of the finished response. Each branch either
	 * starts exactly one new request or ends the sync, so requests in one chain never overlap.
	 * Token expiry is tested first and ends the chain with TOKEN_EXPIRED.
	 */
	@Override
	public void onTaskComplete(ClsNetworkResponse result) {
		if (result.isTokenExpired()) {
			ProgressDialogUtility.dismiss();
			MainFragmentActivity.toast(context, "Session expired! Please login again...");
			notifyUser(TOKEN_EXPIRED);
			// Cleared here directly, since notifyUser leaves the flag alone when no callback is
			// attached.
			isSyncRunning = false;
			return;
		}

		// Any failed response ends the whole chain here and reports SYNC_ERROR. The exceptions are
		// the change-company and appointment steps, which fall through to their own single retry
		// below and report SYNC_ERROR when it fails too. Token expiry
		// is tested first, so an expired session is always reported as TOKEN_EXPIRED rather than
		// as a sync error.
		if (!result.isSuccess() && result.getRequestCode() != REQ_GET_APPOINTMENT && result.getRequestCode() != REQ_CHANGE_COMPANY) {
			ProgressDialogUtility.dismiss();
			MainFragmentActivity.toast(context, "Problem in sync, please try again...");
			notifyUser(SYNC_ERROR);
			isSyncRunning = false;
			return;
		}

		// Only a successful company-list response gets this far, because failures were already
		// stopped above. The server message is shown, and then appointments are requested.
		if (result.getRequestCode() == REQ_COMPANY_LIST) {
			if (result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			} else {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			callGetAppointment(PreferenceData.getUserId(), PreferenceData.getCompanyId());
		} else if (result.getRequestCode() == REQ_CHANGE_COMPANY) {
			// A first failure reissues the request with the stored user id, which
			// callChangeCompany maps to its master id again. A failure once retry is set shows the
			// server message and ends with SYNC_ERROR.
			if (!result.isSuccess()) {
				if (!retry) {
					retry = true;
					callChangeCompany(PreferenceData.getUserId(), PreferenceData.getCompanyId());
					isSyncRunning = false;
					return;
				} else {
					MainFragmentActivity.toast(context, result.getDispMessage());
					ProgressDialogUtility.dismiss();
					notifyUser(SYNC_ERROR);
					isSyncRunning = false;
					return;
				}
			}
			// After a successful change of company, the chain continues exactly as after a
			// company-list reply.
			callGetAppointment(PreferenceData.getUserId(), PreferenceData.getCompanyId());
		} else if (result.getRequestCode() == REQ_GET_APPOINTMENT) {
			// A first failure resends the appointment request. A failure once retry is set shows
			// the server message, closes the dialog and clears isSyncRunning. It then returns
			// without calling notifyUser, so the callback gets no status in that case.
			if (!result.isSuccess()) {
				if (!retry) {
					retry = true;
					callGetAppointment(PreferenceData.getUserId(), PreferenceData.getCompanyId());
					isSyncRunning = false;
					return;
				} else {
					MainFragmentActivity.toast(context, result.getDispMessage());
					ProgressDialogUtility.dismiss();
					isSyncRunning = false;
					return;
				}
			}
			// Job ids are read only now, after the appointment parser has stored its rows.
			String jobIdsString = QueryDatabase.getInstance().getJobConcatStringFromJobAppointment();
			callGetJob(PreferenceData.getUserId(), PreferenceData.getCompanyId(), jobIdsString);
		} else if (result.getRequestCode() == REQ_GET_JOB) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Customer ids come from the jobs just stored, not from appointments.
			String customerIdsString = QueryDatabase.getInstance().getCustomerConcatStringFromJobs();
			callGetCustomer(PreferenceData.getUserId(), PreferenceData.getCompanyId(), customerIdsString);
		} else if (result.getRequestCode() == REQ_GET_CUSTOMER) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Job parts are keyed by the appointment-derived job ids, the same source used for the
			// job request.
			String jobIdsString = QueryDatabase.getInstance().getJobConcatStringFromJobAppointment();
			callGetJobParts(PreferenceData.getUserId(), PreferenceData.getCompanyId(), jobIdsString);
		} else if (result.getRequestCode() == REQ_GET_JOB_PARTS) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// The part orders queue reuses the appointment-derived job ids.
			String jobIdsString = QueryDatabase.getInstance().getJobConcatStringFromJobAppointment();
			callGetPartOrdersQueue(PreferenceData.getUserId(), PreferenceData.getCompanyId(), jobIdsString);
		} else if (result.getRequestCode() == REQ_GET_PARTS_ORDERS_QUEUE) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// The call pad request is keyed by customer ids read from the jobs table.
			String customerIdsString = QueryDatabase.getInstance().getCustomerConcatStringFromJobs();
			callGetCallPadList(PreferenceData.getUserId(), PreferenceData.getCompanyId(), customerIdsString);
		} else if (result.getRequestCode() == REQ_GET_CALL_PAD) {
			// Pairs with the StartTimeCallPad log in callGetCallPadList.
			Utility.log("TAG", ">>>>>>>>ParseEndTimeCallPad  :: " + System.currentTimeMillis());
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			String timeFrameIdsString = QueryDatabase.getInstance().getTimeFrameIdsStringFromJobAppointment();
			// If the appointment rows carry no time frame ids, the filtered string has length 0
			// and the time-frame request is skipped. The chain then goes straight to time frame
			// requests, whose branch reaches categories. Otherwise time frames are fetched first,
			// and their branch then requests time frame requests.
			if (Utility.filter(timeFrameIdsString).length() == 0) {
				String timeFrameRequestIdsString = QueryDatabase.getInstance()
						.getTimeFrameRequestIdsStringFromJobAppointment();
				callGetTimeFrameRequest(PreferenceData.getUserId(), PreferenceData.getCompanyId(),
						timeFrameRequestIdsString);
			} else {
				callGetTimeFrame(PreferenceData.getUserId(), PreferenceData.getCompanyId(), timeFrameIdsString);
			}
		} else if (result.getRequestCode() == REQ_GET_TIME_FRAME) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// After time frames, the chain always continues with time frame requests, using ids
			// from the appointment rows.
			String timeFrameRequestIdsString = QueryDatabase.getInstance()
					.getTimeFrameRequestIdsStringFromJobAppointment();
			callGetTimeFrameRequest(PreferenceData.getUserId(), PreferenceData.getCompanyId(),
					timeFrameRequestIdsString);
		} else if (result.getRequestCode() == REQ_GET_TIME_FRAME_REQUEST) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Read only after both time frames and time frame requests are stored, since category
			// ids are gathered from both.
			String categoryIdsString = QueryDatabase.getInstance()
					.getCategoryIdsStringFromTimeFramePlusTimeFrameRequests();
			callGetCategories(PreferenceData.getUserId(), PreferenceData.getCompanyId(), categoryIdsString);
		} else if (result.getRequestCode() == REQ_GET_CATEGORIES) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Zone ids come from the jobs table.
			String zoneIdsString = QueryDatabase.getInstance().getZoneIdsStringFromJobs();
			callGetZones(PreferenceData.getUserId(), PreferenceData.getCompanyId(), zoneIdsString);
		} else if (result.getRequestCode() == REQ_GET_ZONES) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Office ids come from the jobs table.
			String officeIdsString = QueryDatabase.getInstance().getOfficeIdsStringFromJobs();
			callGetOffices(PreferenceData.getUserId(), PreferenceData.getCompanyId(), officeIdsString);
		} else if (result.getRequestCode() == REQ_GET_OFFICES) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Department ids come from the jobs table.
			String departmentIdsString = QueryDatabase.getInstance().getDepartmentIdsStringFromJobs();
			callGetDepartments(PreferenceData.getUserId(), PreferenceData.getCompanyId(), departmentIdsString);
		} else if (result.getRequestCode() == REQ_GET_DEPARTMENTS) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// User ids are collected from jobs, locations and received payments, as the query name
			// lists.
			String userIdsString = QueryDatabase.getInstance().getUserIdsStringFromJobsLocationsReceivedPayments();
			callGetUserData(PreferenceData.getUserId(), PreferenceData.getCompanyId(), userIdsString);
		} else if (result.getRequestCode() == REQ_GET_USER_DATA) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Rolodex ids come from the jobs table.
			String rolodexIdsString = QueryDatabase.getInstance().getRolodexIdsStringFromJobs();
			callGetRolodex(PreferenceData.getUserId(), PreferenceData.getCompanyId(), rolodexIdsString);
		} else if (result.getRequestCode() == REQ_GET_ROLODEX) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Billing addresses are requested with the job ids held in the jobs table.
			String jobIdsString = QueryDatabase.getInstance().getJobIdsStringFromJobs();
			callGetCustomerBillingAddresses(PreferenceData.getUserId(), PreferenceData.getCompanyId(), jobIdsString);
		} else if (result.getRequestCode() == REQ_GET_CUSTOMER_BILLING_ADDRESSES) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Part location ids come from jobs; they feed the location and part steps that follow.
			String partLocationIdsString = QueryDatabase.getInstance().getPartLocationIdsStringFromJobs();
			callGetPartLocations(PreferenceData.getUserId(), PreferenceData.getCompanyId(), partLocationIdsString);
		} else if (result.getRequestCode() == REQ_GET_PART_LOCATIONS) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Location ids are read from the part locations that were just stored.
			String locationIdsString = QueryDatabase.getInstance().getLocationIdsStringFromPartLocations();
			callGetLocations(PreferenceData.getUserId(), PreferenceData.getCompanyId(), locationIdsString);
		} else if (result.getRequestCode() == REQ_LOCATIONS) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Part ids are read from the part locations, not from jobs.
			String partIdsString = QueryDatabase.getInstance().getPartIdsStringFromPartLocations();
			callGetParts(PreferenceData.getUserId(), PreferenceData.getCompanyId(), partIdsString);
		} else if (result.getRequestCode() == REQ_PARTS) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// User type ids are read from users, filled earlier by the user-data step.
			String userTypeIdsString = QueryDatabase.getInstance().getUserTypeIdsStringFromUsers();
			callGetUserTypes(PreferenceData.getUserId(), PreferenceData.getCompanyId(), userTypeIdsString);
		} else if (result.getRequestCode() == REQ_USER_TYPES) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Appliance types start at page "1" and send no id list.
			callGetApplianceTypes(PreferenceData.getUserId(), PreferenceData.getCompanyId(), "1");
		} else if (result.getRequestCode() == REQ_APPLIANCE_TYPES) {
			// Worked example: page 1 reports hasNextPage with nextPageNumber "2", so page 2 is
			// requested and the method returns without advancing. When page 2 reports no next
			// page, control falls through to business sources.
			if (result.isSuccess()) {
				if (result.isHasNextPage()) {
					callGetApplianceTypes(PreferenceData.getUserId(), PreferenceData.getCompanyId(),
							result.getNextPageNumber());
					return;
				}
			} else {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			String businessSourceIdsString = QueryDatabase.getInstance().getBusinessSourceIdsStringFromJobs();
			callGetBusinessSources(PreferenceData.getUserId(), PreferenceData.getCompanyId(), businessSourceIdsString);
		} else if (result.getRequestCode() == REQ_BUSINESS_SOURCES) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			String callpadEquipmentIdsString = QueryDatabase.getInstance().getCallPadEquipmentIdsStringFromJobs();
			callGetCallPadEquipments(PreferenceData.getUserId(), PreferenceData.getCompanyId(),
					callpadEquipmentIdsString);
		} else if (result.getRequestCode() == REQ_CALL_PAD_EQUIPMENTS) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			String custEquipmentIdsString = QueryDatabase.getInstance().getCustEquipmentIdsStringFromCallPadEquipment();
			String custIdsString = QueryDatabase.getInstance().getCustIdsFromCallPadEquipment();
			callGetCustomerEquipments(PreferenceData.getUserId(), PreferenceData.getCompanyId(), custEquipmentIdsString,
					custIdsString);
		} else if (result.getRequestCode() == REQ_CUSTOMER_EQUIPMENTS) {
			Utility.log("TAG", ">>>>>>>>ParseEndTime  :: " + System.currentTimeMillis());
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			callGetBrands(PreferenceData.getUserId(), PreferenceData.getCompanyId());
		} else if (result.getRequestCode() == REQ_BRANDS) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Job invoices start at page "1", with job ids read from the jobs table.
			String jobIdsString = QueryDatabase.getInstance().getJobIdsFromJobs();
			callGetJobInvoices(PreferenceData.getUserId(), PreferenceData.getCompanyId(), "1", jobIdsString);
		} else if (result.getRequestCode() == REQ_JOB_INVOICES) {
			// A reported next page is requested with job ids re-read for that page, and the method
			// returns before invoice ids are read.
			if (result.isSuccess()) {
				if (result.isHasNextPage()) {
					String jobIdsString = QueryDatabase.getInstance().getJobIdsFromJobs();
					callGetJobInvoices(PreferenceData.getUserId(), PreferenceData.getCompanyId(),
							result.getNextPageNumber(), jobIdsString);
					return;
				}
			} else {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Invoice ids are read only after all job invoice pages are stored, so every
			// invoice-based step below sees invoices from every page.
			String invoiceIdsString = QueryDatabase.getInstance().getInvoiceIdsFromJobInvoice();
			callGetInvoiceEquipments(PreferenceData.getUserId(), PreferenceData.getCompanyId(), "1", invoiceIdsString);
		} else if (result.getRequestCode() == REQ_INVOICES_EQUIPMENTS) {
			// Same paging rule: request the reported next page and return; only the final page
			// moves on to service performed.
			if (result.isSuccess()) {
				if (result.isHasNextPage()) {
					String invoiceIdsString = QueryDatabase.getInstance().getInvoiceIdsFromJobInvoice();
					callGetInvoiceEquipments(PreferenceData.getUserId(), PreferenceData.getCompanyId(),
							result.getNextPageNumber(), invoiceIdsString);
					return;
				}
			} else {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Service performed restarts at page "1" with the same invoice ids.
			String invoiceIdsString = QueryDatabase.getInstance().getInvoiceIdsFromJobInvoice();
			callGetJobServicePerformed(PreferenceData.getUserId(), PreferenceData.getCompanyId(), "1", invoiceIdsString);
		} else if (result.getRequestCode() == REQ_JOB_SERVICE_PERFORMED) {
			// A reported next page is requested and the method returns; the final page moves on to
			// invoice parts.
			if (result.isSuccess()) {
				if (result.isHasNextPage()) {
					String invoiceIdsString = QueryDatabase.getInstance().getInvoiceIdsFromJobInvoice();
					callGetJobServicePerformed(PreferenceData.getUserId(), PreferenceData.getCompanyId(),
							result.getNextPageNumber(), invoiceIdsString);
					return;
				}
			} else {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Invoice parts restart at page "1".
			String invoiceIdsString = QueryDatabase.getInstance().getInvoiceIdsFromJobInvoice();
			callGetInvoiceParts(PreferenceData.getUserId(), PreferenceData.getCompanyId(), "1", invoiceIdsString);
		} else if (result.getRequestCode() == REQ_INVOICE_PARTS) {
			// Paging continues until a page reports no next page; only then do received payments
			// start.
			if (result.isSuccess()) {
				if (result.isHasNextPage()) {
					String invoiceIdsString = QueryDatabase.getInstance().getInvoiceIdsFromJobInvoice();
					callGetInvoiceParts(PreferenceData.getUserId(), PreferenceData.getCompanyId(),
							result.getNextPageNumber(), invoiceIdsString);
					return;
				}
			} else {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Received payments take customer ids and job ids from jobs, starting at page "1".
			String customerIdsString = QueryDatabase.getInstance().getCustomerIdFromJobs();
			String jobIdsString = QueryDatabase.getInstance().getJobIdFromJobs();
			callGetReceivedPayments(PreferenceData.getUserId(), PreferenceData.getCompanyId(), customerIdsString,
					jobIdsString, "1");
		} else if (result.getRequestCode() == REQ_RECEIVED_PAYMENTS) {
			// Each further page re-reads both id lists before requesting the next page number.
			if (result.isSuccess()) {
				if (result.isHasNextPage()) {
					String customerIdsString = QueryDatabase.getInstance().getCustomerIdFromJobs();
					String jobIdsString = QueryDatabase.getInstance().getJobIdFromJobs();
					callGetReceivedPayments(PreferenceData.getUserId(), PreferenceData.getCompanyId(),
							customerIdsString, jobIdsString, result.getNextPageNumber());
					return;
				}
			} else {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Payment link-up is a single unpaged request keyed by invoice ids.
			String invoiceIdsString = QueryDatabase.getInstance().getInvoiceIdsFromJobInvoice();
			callGetPaymentLinkUp(PreferenceData.getUserId(), PreferenceData.getCompanyId(), invoiceIdsString);
		} else if (result.getRequestCode() == REQ_PAYMENT_LINK_UP) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Account receive starts at page "1", keyed by invoice ids.
			String invoiceIdsString = QueryDatabase.getInstance().getInvoiceIdsFromJobInvoice();
			callGetAccountReceive(PreferenceData.getUserId(), PreferenceData.getCompanyId(), invoiceIdsString, "1");
		} else if (result.getRequestCode() == REQ_ACCOUNT_RECEIVE) {
			// A reported next page is requested and the method returns; the final page moves on to
			// the sales ledger.
			if (result.isSuccess()) {
				if (result.isHasNextPage()) {
					String invoiceIdsString = QueryDatabase.getInstance().getInvoiceIdsFromJobInvoice();
					callGetAccountReceive(PreferenceData.getUserId(), PreferenceData.getCompanyId(), invoiceIdsString,
							result.getNextPageNumber());
					return;
				}
			} else {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// The sales ledger starts at page "1" with the same invoice ids.
			String invoiceIdsString = QueryDatabase.getInstance().getInvoiceIdsFromJobInvoice();
			callGetSalesLedger(PreferenceData.getUserId(), PreferenceData.getCompanyId(), invoiceIdsString, "1");
		} else if (result.getRequestCode() == REQ_SALES_LEDGER) {
			// Paging continues until a page reports no next page; only then are call pad history
			// logs requested.
			if (result.isSuccess()) {
				if (result.isHasNextPage()) {
					String invoiceIdsString = QueryDatabase.getInstance().getInvoiceIdsFromJobInvoice();
					callGetSalesLedger(PreferenceData.getUserId(), PreferenceData.getCompanyId(), invoiceIdsString,
							result.getNextPageNumber());
					return;
				}
			} else {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// History logs are keyed by job ids from getJobIdFromJobs, the same source the
			// document step uses next.
			String jobIdsString = QueryDatabase.getInstance().getJobIdFromJobs();
			callGetCallPageHistoryLogs(PreferenceData.getUserId(), PreferenceData.getCompanyId(), jobIdsString);
		} else if (result.getRequestCode() == REQ_GET_CALL_PAD_HISTORY_LOGS) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// The document step is the last request sent to the server; its branch below finishes
			// the chain.
			String jobIdsString = QueryDatabase.getInstance().getJobIdFromJobs();
			callGetDocument(PreferenceData.getUserId(), PreferenceData.getCompanyId(), jobIdsString);
		} else if (result.getRequestCode() == REQ_DOCUMENT) {
			if (!result.isSuccess()) {
				MainFragmentActivity.toast(context, result.getDispMessage());
			}
			// Download every attachment not yet cached locally, then finish the sync
			asyncTask = new AsyncTask() {

				@Override
				protected Object doInBackground(Object... params) {
					// Runs on a background thread through AsyncTask.doInBackground, so the
					// database reads and downloads in this loop stay off the main thread.
					Utility.log(TAG, "Downloading images...");
					// Starts at -1, then carries the _id of the last row returned and passes it to
					// syncDownloadImageOrDocument on each round. The loop stops only when that
					// call returns null or a row without _id, so its end depends on the query
					// moving past lastId.
					int lastId = -1;
					while (true) {
						ContentValues cv = QueryDatabase.getInstance().syncDownloadImageOrDocument(lastId);
						if (cv != null && cv.getAsInteger("_id") != null) {
							lastId = cv.getAsInteger("_id");
						} else {
							break;
						}

						// A null file from getFileFromUrl skips the row. An existing file is not
						// downloaded again, so running the sync again only fetches attachments
						// missing from the cache.
						String url = cv.getAsString("AttachmentUrl");
						File file = ImageLoader.getFileFromUrl(url);
						if (file != null && !file.exists()) {
							// The download result is only logged: a failed download is neither
							// retried nor able to stop the loop, and the sync still ends as
							// SUCCESS.
							boolean downloaded = ImageLoader.downloadDocument(url);
							Utility.log(TAG, "Downloaded? " + downloaded + " & url->" + url);
						}
					}
					return null;
				}

				// Runs on the main thread once the loop has finished. This is the only place where
				// a completed chain dismisses the dialog and reports SUCCESS.
				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					ProgressDialogUtility.dismiss();
					notifyUser(SUCCESS);
					isSyncRunning = false;
				}
			};
			// After this point no further network request is made for this chain.
			asyncTask.execute();
		}
	}

	/**
	 * Forwards the status string to the callback. With no callback set, it neither delivers the
	 * status nor clears isSyncRunning, which is why its callers clear the flag themselves
	 * afterwards.
	 */
	public void notifyUser(String result) {
		if (callBack != null) {
			callBack.onCall(result);
			isSyncRunning = false;
		}
	}

	public CallBack getCallBack() {
		return callBack;
	}

	/**
	 * Replaces any earlier callback; notifyUser uses whichever callback is set when a result
	 * arrives.
	 */
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
}
