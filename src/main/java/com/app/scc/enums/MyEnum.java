package com.app.scc.enums;

import com.app.scc.network.ClsKeyValue;

import java.util.ArrayList;

/** The fixed code lists of the Web API: key = the id stored in the tables, value = its label. */
public class MyEnum {

    private static final String[][] EQP_TYPES = {{"1", "Residential"}, {"2", "Commercial"}};

    // "1" is a card payment (online), "2" cash (no trans/check number); the rest need a number.
    private static final String[][] FUND_TYPES = {{"1", "Credit Card"}, {"2", "Cash"}, {"3", "Check"},
            {"4", "Money Order"}};

    // "1" and "3" are made in the office only; "2" and "4" draw on the customer's unapplied funds.
    private static final String[][] INVOICE_TYPES = {{"1", "Quick Payer"}, {"2", "C.O.D."}, {"3", "Warranty"},
            {"4", "Customer Account"}};

    // "1" Definite and "2" Tentative are the two orders the invoice's parts screen queues.
    private static final String[][] PART_ORDERING_STATUSES = {{"1", "Definite"}, {"2", "Tentative"},
            {"3", "Ordered"}, {"4", "Back Ordered"}, {"5", "Received"}, {"6", "Returned"}};

    // Jobs.Status: the report writes 8 (complete), 10 (incomplete), 6 (need authorization), 1 (no show: open again).
    private static final String[][] JOB_STATUSES = {{"1", "Open"}, {"2", "Scheduled"}, {"3", "Dispatched"},
            {"4", "Waiting for Parts"}, {"5", "Parts Received"}, {"6", "Need Authorization"}, {"7", "Authorized"},
            {"8", "Completed"}, {"9", "Closed"}, {"10", "Incomplete"}};

    private static final String[][] CLAIM_TYPES = {{"1", "Labor and Parts"}, {"2", "Labor Only"},
            {"3", "Parts Only"}, {"4", "Extended Warranty"}};

    private static ArrayList<ClsKeyValue> toList(String[][] pairs) {
        ArrayList<ClsKeyValue> list = new ArrayList<>();
        for (String[] pair : pairs) {
            list.add(new ClsKeyValue(pair[0], pair[1]));
        }
        return list;
    }

    private static String label(String[][] pairs, String key) {
        for (String[] pair : pairs) {
            if (pair[0].equalsIgnoreCase(key == null ? "" : key.trim())) {
                return pair[1];
            }
        }
        return "";
    }

    public static ArrayList<ClsKeyValue> getEqpTypeList() {
        return toList(EQP_TYPES);
    }

    public static ArrayList<ClsKeyValue> getFundTypeList() {
        return toList(FUND_TYPES);
    }

    public static String getFundType(String key) {
        return label(FUND_TYPES, key);
    }

    public static ArrayList<ClsKeyValue> getInvoiceTypeList() {
        return toList(INVOICE_TYPES);
    }

    public static String getInvoiceType(String key) {
        return label(INVOICE_TYPES, key);
    }

    public static ArrayList<ClsKeyValue> getPartOrderingStatusList() {
        return toList(PART_ORDERING_STATUSES);
    }

    public static String getPartOrderingStatus(String key) {
        return label(PART_ORDERING_STATUSES, key);
    }

    public static ArrayList<ClsKeyValue> getStatusList() {
        return toList(JOB_STATUSES);
    }

    public static String getTypeClaim(String key) {
        return label(CLAIM_TYPES, key);
    }
}
