/*
 * Turns call arguments into ordered lists of ClsKeyValue pairs that the request code sends as
 * fields. Most builders pass alternating names and values to list, many of them through ids, which
 * puts UserId and CompanyId before an Ids value. The sync builders instead copy a whole
 * ContentValues row through row, skipping local-only columns, and getSyncAppointmentConfirmParam
 * packs many rows into one JSON array under a single Appointments key. Login and lookup builders
 * are instance methods while the row builders are static; the class has no fields, so none of them
 * share state.
 */
package com.app.scc.network;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Request fields of every Web API call. Id lists travel comma-joined in "Ids"; upload rows carry
 * their SQLite columns, without the local bookkeeping ones.
 */
public class NetworkParam {

    /**
     * Reads its arguments as name, value, name, value, so a trailing name with no value is dropped
     * because the loop needs i + 1 in range. For example list("Email", "a", "Password") gives one
     * pair, Email=a, because at i = 2 the test 3 < 3 fails. A null value still yields a pair, with
     * a null value.
     */
    private static ArrayList<ClsKeyValue> list(String... keyValues) {
        ArrayList<ClsKeyValue> list = new ArrayList<ClsKeyValue>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            list.add(new ClsKeyValue(keyValues[i], keyValues[i + 1]));
        }
        return list;
    }

    /**
     * Names the five columns that exist only in the local table; matching is exact and
     * case-sensitive, so "Is_Sync" would be sent.
     */
    private static boolean isLocalColumn(String key) {
        return key.equals("_id") || key.equals("is_sync") || key.equals("is_sync2")
                || key.equals("sync_date") || key.equals("sync_date_millis");
    }

    /**
     * Copies every other column of the row as a text pair, in keySet iteration order, which is not
     * sorted. getAsString turns non-string values into text and leaves null values as null, and an
     * empty row gives an empty list.
     */
    private static ArrayList<ClsKeyValue> row(ContentValues values) {
        ArrayList<ClsKeyValue> list = new ArrayList<ClsKeyValue>();
        for (String key : values.keySet()) {
            if (!isLocalColumn(key)) {
                list.add(new ClsKeyValue(key, values.getAsString(key)));
            }
        }
        return list;
    }

    /**
     * The keys are the exact field names the server reads, so renaming one changes the request,
     * not just this code.
     */
    public ArrayList<ClsKeyValue> getLoginParam(String email, String password) {
        return list("Email", email, "Password", password);
    }

    public ArrayList<ClsKeyValue> getForgotPswdParam(String email) {
        return list("Email", email);
    }

    /**
     * Sends only the email and the new password; no current-password field is included.
     */
    public ArrayList<ClsKeyValue> getChangePswdParam(String email, String newPswd) {
        return list("Email", email, "NewPassword", newPswd);
    }

    public ArrayList<ClsKeyValue> getCompanyListParam(String mobileNo, String password) {
        return list("MobileNo", mobileNo, "Password", password);
    }

    public ArrayList<ClsKeyValue> getAppointmentParam(String userId, String companyId) {
        return list("UserId", userId, "CompanyId", companyId);
    }

    /**
     * Shared shape for id-list requests: UserId, CompanyId, then the ids string exactly as given,
     * so joining the ids and handling an empty or null value are up to the caller.
     */
    private ArrayList<ClsKeyValue> ids(String userId, String companyId, String ids) {
        return list("UserId", userId, "CompanyId", companyId, "Ids", ids);
    }

    /**
     * This and every other builder that only calls ids produce identical lists, so which endpoint
     * is hit depends only on the url the caller pairs the list with.
     */
    public ArrayList<ClsKeyValue> getJobParam(String userId, String companyId, String ids) {
        return ids(userId, companyId, ids);
    }

    public ArrayList<ClsKeyValue> getJobPartsParam(String userId, String companyId, String ids) {
        return ids(userId, companyId, ids);
    }

    public ArrayList<ClsKeyValue> getPartOrdersQueueParam(String userId, String companyId, String ids) {
        return ids(userId, companyId, ids);
    }

    public ArrayList<ClsKeyValue> getCallPadParam(String userId, String companyId, String ids) {
        return ids(userId, companyId, ids);
    }

    public ArrayList<ClsKeyValue> getTimeFrameParam(String userId, String companyId, String ids) {
        return ids(userId, companyId, ids);
    }

    public ArrayList<ClsKeyValue> getTimeFrameRequestParam(String userId, String companyId, String ids) {
        return ids(userId, companyId, ids);
    }

    public ArrayList<ClsKeyValue> getCategoryParam(String userId, String companyId, String ids) {
        return ids(userId, companyId, ids);
    }

    public ArrayList<ClsKeyValue> getZonesParam(String userId, String companyId, String ids) {
        return ids(userId, companyId, ids);
    }

    public ArrayList<ClsKeyValue> getOfficesParam(String userId, String companyId, String ids) {
        return ids(userId, companyId, ids);
    }

    public ArrayList<ClsKeyValue> getDepartmentsParam(String userId, String companyId, String ids) {
        return ids(userId, companyId, ids);
    }

    public ArrayList<ClsKeyValue> getUserDataParam(String userId, String companyId, String ids) {
        return ids(userId, companyId, ids);
    }

    public ArrayList<ClsKeyValue> getRolodexParam(String userId, String companyId, String ids) {
        return ids(userId, companyId, ids);
    }

    public ArrayList<ClsKeyValue> getCustomerBillingAddressesParam(String userId, String companyId, String ids) {
        return ids(userId, companyId, ids);
    }

    /**
     * Sends PageNo where the neighbouring builders send Ids.
     */
    public ArrayList<ClsKeyValue> getApplianceTypesParam(String userId, String companyId, String pageNo) {
        return list("UserId", userId, "CompanyId", companyId, "PageNo", pageNo);
    }

    public ArrayList<ClsKeyValue> getBusinessSourcesParam(String userId, String companyId, String ids) {
        return ids(userId, companyId, ids);
    }

    /**
     * Sends two separate id lists, equipment ids and customer ids, in place of a single Ids field.
     */
    public ArrayList<ClsKeyValue> getCustomerEquipmentParam(String userId, String companyId,
                                                            String custEquipIds, String custIds) {
        return list("UserId", userId, "CompanyId", companyId, "CustomerEquipmentIds", custEquipIds,
                "CustomerIds", custIds);
    }

    /**
     * Carries only the user and company, with no Ids or PageNo field.
     */
    public ArrayList<ClsKeyValue> getBrandsParam(String userId, String companyId) {
        return list("UserId", userId, "CompanyId", companyId);
    }

    /**
     * The job ids go in the generic Ids field, after PageNo.
     */
    public ArrayList<ClsKeyValue> getJobInvoicesParam(String userId, String companyId, String pageNo, String jobIds) {
        return list("UserId", userId, "CompanyId", companyId, "PageNo", pageNo, "Ids", jobIds);
    }

    public ArrayList<ClsKeyValue> getInvoiceEquipmentsParam(String userId, String companyId, String pageNo,
                                                            String invoiceIds) {
        return list("UserId", userId, "CompanyId", companyId, "PageNo", pageNo, "Ids", invoiceIds);
    }

    /**
     * Argument order here is custIds, jobIds, then pageNo, while getJobInvoicesParam takes pageNo
     * before the ids, so each call site must follow its own signature.
     */
    public ArrayList<ClsKeyValue> getReceivePaymentParam(String userId, String companyId, String custIds,
                                                         String jobIds, String pageNo) {
        return list("UserId", userId, "CompanyId", companyId, "CustomerIds", custIds, "JobIds", jobIds,
                "PageNo", pageNo);
    }

    /**
     * Invoice ids go in the generic Ids field through ids.
     */
    public ArrayList<ClsKeyValue> getPaymentLinkUpParam(String userId, String companyId, String invoiceIds) {
        return ids(userId, companyId, invoiceIds);
    }

    /**
     * pageNo is the last argument here but the third in getJobInvoicesParam and
     * getInvoiceEquipmentsParam, and in the list Ids now comes before PageNo.
     */
    public ArrayList<ClsKeyValue> getAccountReceiveParam(String userId, String companyId, String invoiceIds,
                                                         String pageNo) {
        return list("UserId", userId, "CompanyId", companyId, "Ids", invoiceIds, "PageNo", pageNo);
    }

    public ArrayList<ClsKeyValue> getGetDocumentParam(String userId, String companyId, String ids) {
        return ids(userId, companyId, ids);
    }

    /**
     * The job ids travel in the generic Ids field.
     */
    public ArrayList<ClsKeyValue> getGetCallPageHistoryLogsParam(String userId, String companyId, String jobIds) {
        return ids(userId, companyId, jobIds);
    }

    /**
     * Carries no UserId or CompanyId, only the job, appointment and customer ids with the two text
     * fields.
     */
    public ArrayList<ClsKeyValue> getAddOnParam(String jobId, String appointmentId, String custId,
                                                String problemDescription, String billingNotes) {
        return list("JobId", jobId, "JobAppointmentId", appointmentId, "CustomerId", custId,
                "ProblemDescription", problemDescription, "BillingNotes", billingNotes);
    }

    /**
     * DateTime and MailType are passed as given, with no formatting or checking here.
     */
    public ArrayList<ClsKeyValue> getAppointmentEmailParam(String userId, String companyId, String dateTime,
                                                           String email, String mailType) {
        return list("UserId", userId, "CompanyId", companyId, "DateTime", dateTime, "Email", email,
                "MailType", mailType);
    }

    /**
     * String.valueOf sends the flag as the text true or false.
     */
    public ArrayList<ClsKeyValue> getInvoiceEmailParam(String userId, String companyId, String invoiceId,
                                                       String email, String jobId, boolean isDefaultEmailBlank) {
        return list("UserId", userId, "CompanyId", companyId, "InvoiceId", invoiceId, "Email", email,
                "JobId", jobId, "IsDefaultEmailBlank", String.valueOf(isDefaultEmailBlank));
    }

    /**
     * Sends the amount text as given together with the job id; no user or company fields are
     * added.
     */
    public ArrayList<ClsKeyValue> getCayanPaymentParam(String amount, String jobId) {
        return list("Amount", amount, "JobId", jobId);
    }

    /**
     * Builds one JSON object per row with the local columns removed, then wraps the whole array as
     * a single Appointments value, so this pair holds a JSONArray rather than a String.
     * getAsString turns each value into text, and JSONObject.put with a null value leaves that key
     * out. If put throws JSONException the stack trace is printed and the rows added so far are
     * still returned; an empty input gives an empty array.
     */
    public static ArrayList<ClsKeyValue> getSyncAppointmentConfirmParam(ArrayList<ContentValues> rows) {
        JSONArray array = new JSONArray();
        try {
            for (ContentValues values : rows) {
                JSONObject object = new JSONObject();
                for (String key : values.keySet()) {
                    if (!isLocalColumn(key)) {
                        object.put(key, values.getAsString(key));
                    }
                }
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<ClsKeyValue> list = new ArrayList<ClsKeyValue>();
        list.add(new ClsKeyValue("Appointments", array));
        return list;
    }

    /**
     * Each static sync builder from here on sends one row as flat fields through row and differs
     * only in name; the caller's url decides the endpoint.
     */
    public static ArrayList<ClsKeyValue> getSyncAppointmentReport(ContentValues values) {
        return row(values);
    }

    public static ArrayList<ClsKeyValue> getSyncEquipmentAddParam(ContentValues values) {
        return row(values);
    }

    public static ArrayList<ClsKeyValue> getSyncCallPadAddUpdate(ContentValues values) {
        return row(values);
    }

    /**
     * Any column added to the local table is sent automatically by these builders unless it is
     * also listed in isLocalColumn.
     */
    public static ArrayList<ClsKeyValue> getSyncPartOrderQueue(ContentValues values) {
        return row(values);
    }

    public static ArrayList<ClsKeyValue> getSyncPart(ContentValues values) {
        return row(values);
    }

    public static ArrayList<ClsKeyValue> getSyncReceivedPayment(ContentValues values) {
        return row(values);
    }

    /**
     * Values go out as strings whatever their column type, since row reads them with getAsString.
     */
    public static ArrayList<ClsKeyValue> getSyncDocumentParam(ContentValues values) {
        return row(values);
    }

    public static ArrayList<ClsKeyValue> getSyncStickyNoteParam(ContentValues values) {
        return row(values);
    }

    public static ArrayList<ClsKeyValue> getSyncJobInvoice(ContentValues values) {
        return row(values);
    }

    public static ArrayList<ClsKeyValue> getSyncInvoicePart(ContentValues values) {
        return row(values);
    }

    public static ArrayList<ClsKeyValue> getSyncInvoiceServicePerf(ContentValues values) {
        return row(values);
    }

    /**
     * An empty ContentValues gives an empty list, not null.
     */
    public static ArrayList<ClsKeyValue> getSyncInvoiceEquip(ContentValues values) {
        return row(values);
    }
}
