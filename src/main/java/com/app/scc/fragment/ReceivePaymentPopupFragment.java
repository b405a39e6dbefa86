/*
 * Records payments received for one job and shows that job's payment history. A fund-type spinner,
 * an amount field and a transaction/cheque field are validated in onClickBtnSave. The entry is
 * then inserted as a row in the received-payments table, the history list is re-queried by jobId,
 * and the form is reset. Callers set the job id, customer id and, in the invoice flow, the due
 * amount and isFrom before the view is created, because onViewCreated reads them for the prefill.
 * saveToDatabaseFromPayment stores an already completed online payment in the same row layout,
 * with fund type "1" and an order number.
 */
package com.app.scc.fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.ReceivePaymentPopupAdapter;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.enums.MyEnum;
import com.app.scc.interfaces.OnItemSelected;
import com.app.scc.model.ClsReceivePayment;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.ui.CustomSpinner;
import com.app.scc.utility.Utility;

import java.util.ArrayList;
import java.util.Random;

public class ReceivePaymentPopupFragment extends Fragment implements View.OnClickListener, DatabaseTables {

    private static final String TAG = ReceivePaymentPopupFragment.class.getSimpleName();

    private CustomSpinner spinnerFundType;
    private EditText edtRecvAmount, edtTransaction;
    private LinearLayout linearTransCheque;
    private ImageView imgSave, imgCancel;
    private ListView listRecvPaymentHistory;
    private ReceivePaymentPopupAdapter receivePaymentPopupAdapter;
    /**
     * Built in onCreate from MyEnum's fund types with a "Select" entry at index 0. Validation and
     * isChanged both treat position 0 as no fund type chosen.
     */
    private ArrayList<ClsKeyValue> listFundType = new ArrayList<>();
    private String custId, jobId,dueAmt,invoiceID;
    private int isFrom;

    /**
     * Compared against isFrom in onViewCreated to decide whether the amount is prefilled. The same
     * value is also passed to PaymentDialogFragment when the online fund type is picked.
     */
    public static int IS_FROM_INVOICE = 11;
    /**
     * Each character in this string is rejected by the input filter on the transaction field.
     */
    private String blockCharacterSet = "<>";

    private InputFilter filter = new InputFilter() {

        // Scans only the inserted range source[start, end). If any inserted character is in
        // blockCharacterSet, it returns "", which drops the whole insertion, not just that
        // character. For example, pasting "ab<c" inserts nothing. Returning null keeps the input
        // unchanged.
        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
            Utility.log("tag", "source : " + source + "start :" + start + " &end:" + end);
            for (int i = start; source != null && i < end; i++) {
                if (blockCharacterSet.indexOf(source.charAt(i)) >= 0) {
                    return "";
                }
            }
            return null;
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing first stops fund types from being added twice if onCreate runs again on this
        // instance. The placeholder is inserted after the real types so that it lands at index 0.
        listFundType.clear();
        listFundType.addAll(MyEnum.getFundTypeList());
        listFundType.add(0, new ClsKeyValue("0", "Select"));
        getArguments();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_receive_payment_popup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listRecvPaymentHistory = (ListView) view.findViewById(R.id.listRecvPaymentHistory);

        edtRecvAmount = (EditText) view.findViewById(R.id.edtRecvAmount);
        // The amount is prefilled with the value from setDueAmt only in the invoice flow. In other
        // flows the field starts empty.
        if (isFrom == IS_FROM_INVOICE)
            edtRecvAmount.setText(dueAmt + "");
        edtTransaction = (EditText) view.findViewById(R.id.edtTransaction);
        // Both filters apply: text containing a blocked character is refused, and anything past
        // 100 characters is cut off.
        edtTransaction.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(100)});
        linearTransCheque = (LinearLayout) view.findViewById(R.id.linearTransCheque);

        imgSave = (ImageView) view.findViewById(R.id.imgSave);
        imgSave.setOnClickListener(this);
        imgCancel = (ImageView) view.findViewById(R.id.imgCancel);
        imgCancel.setOnClickListener(this);
        spinnerFundType = (CustomSpinner) view.findViewById(R.id.spinnerFundType);
        // Each selection does two things. It shows or hides the transaction/cheque row, which
        // controls whether validation asks for a number. It may also open the online payment
        // dialog, which gets jobId, dueAmt and IS_FROM_INVOICE whatever this fragment's own isFrom
        // is.
        spinnerFundType.setOnItemSelected(new OnItemSelected() {
            @Override
            public void onItemSelected(Object obj) {
                if (obj != null) {
                    ClsKeyValue item = (ClsKeyValue) obj;
                    // Key "2" has no transaction/cheque number
                    if (item.getKey().equalsIgnoreCase("2"))
                        linearTransCheque.setVisibility(View.GONE);
                    else linearTransCheque.setVisibility(View.VISIBLE);

                    // When there is no connection, choosing key "1" only leaves the transaction
                    // row visible. The entry can then be saved by hand like any other non-cash
                    // type.
                    if (Utility.checkInternetConnection(getActivity())) {
                        // Key "1" opens the online payment dialog
                        if (item.getKey().equalsIgnoreCase("1")) {
                            PaymentDialogFragment paymentDialogFragment = PaymentDialogFragment.newInstance(jobId);
                            paymentDialogFragment.setDueAmt(dueAmt);
                            paymentDialogFragment.setIsFrom(ReceivePaymentPopupFragment.IS_FROM_INVOICE);
                            ((MainFragmentActivity) getActivity()).showDialog(paymentDialogFragment);
                        }
                    }
                }
            }
        });
        spinnerFundType.setData(listFundType);
        spinnerFundType.setDefaultSelection();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded here rather than in onCreate because setAdapter needs both the list view found in
        // onViewCreated and the activity context.
        setAdapter();
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Receive Payment");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    private void setData() {

        if (QueryDatabase.getInstance().getCustomerDetailsFromCustomerId(getCustId()) == null) return;


    }

    /**
     * The adapter is created once and reused. Each call replaces its rows with a fresh query
     * result and re-attaches it, so calling this after a save shows the new payment.
     */
    private void setAdapter() {
        if (receivePaymentPopupAdapter == null) {
            receivePaymentPopupAdapter = new ReceivePaymentPopupAdapter(getActivity());
        }
        receivePaymentPopupAdapter.setList(getDataFromDatabase());
        listRecvPaymentHistory.setAdapter(receivePaymentPopupAdapter);
    }

    private ArrayList<ClsReceivePayment> getDataFromDatabase() {
        // History is scoped to jobId alone, so setJobId must have been called before
        // onActivityCreated.
        return QueryDatabase.getInstance().getReceivePaymentInvoiceData(jobId);
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    @Override
    public void onClick(View v) {
        // Cancel only resets the form fields; it does not dismiss the fragment.
        switch (v.getId()) {
            case R.id.imgSave:
                onClickBtnSave();
                break;

            case R.id.imgCancel:
                clear();
                break;
        }
    }

    public void onClickBtnSave() {
        // Nothing is written unless every check passes. checkValidation has already shown a toast
        // for the first check that failed.
        if (!checkValidation()) return;
        saveToDatabase();

    }

    /**
     * Reports unsaved input: a chosen fund type, a non-blank amount, or a non-blank transaction
     * number in a visible field. The null checks let it run before the view exists, and then it
     * returns false.
     */
    public boolean isChanged() {
        if (spinnerFundType != null && spinnerFundType.getSelectedPos() != 0) {
            return true;
        }
        if (edtRecvAmount != null && Utility.isNotEmpty(edtRecvAmount.getText().toString().trim())) {
            return true;
        }
        if (edtTransaction != null && (edtTransaction.getVisibility() == View.VISIBLE)
                && Utility.isNotEmpty(edtTransaction.getText().toString().trim())) {
            return true;
        }

        return false;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: fund type, then empty amount,
     * then zero amount, then transaction number. For example, "0.00" passes the empty check but
     * fails the zero check.
     */
    private boolean checkValidation() {

        double receivedAmt = Utility.getDouble(edtRecvAmount.getText().toString().trim());

        if (spinnerFundType.getSelectedPos() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please select fund type");
            return false;
        } else if (edtRecvAmount.getText().toString().trim().length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please enter receive amount");
            return false;
        } else if (receivedAmt == 0) {
            MainFragmentActivity.toast(getActivity(), "Receive amount should not be zero!");
            return false;
        } else if (linearTransCheque.getVisibility() == View.VISIBLE && (edtTransaction.getText().toString().trim().length() == 0)) {
                MainFragmentActivity.toast(getActivity(), "Please enter trans/check number");
            return false;
        }

        return true;
    }

    private void saveToDatabase() {

        // The amount is parsed and then passed through Utility.filterNumber, and the result is
        // stored as text.
        String recvAmount = Utility.filterNumber(Utility.getDouble(edtRecvAmount.getText().toString().trim()));
        String transNo = edtTransaction.getText().toString().trim();
        // When the row is hidden (key "2"), the transaction number is built as "Cash" followed by
        // a 17-digit yyyyMMddHHmmssSSS timestamp.
        if (linearTransCheque.getVisibility() == View.GONE)
            transNo = "Cash" + Utility.convertMillisToDate(System.currentTimeMillis(),
                    "yyyyMMddHHmmssSSS");
        String fundType = spinnerFundType.getSelectedKey();
        // Local time with milliseconds and a literal 'T' separator, with no zone offset.
        String receiveDate = Utility.convertMillisToDate(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS");
        String empId = PreferenceData.getUserId();
        // Built from the fund type value that MyEnum returns for the selected key, followed by the
        // same 17-digit timestamp format.
        String uniquNo = MyEnum.getFundType(spinnerFundType.getSelectedKey()) +
                Utility.convertMillisToDate(System.currentTimeMillis(), "yyyyMMddHHmmssSSS");

        // A random int that generateUniqueId has checked is not already used in ReceivedPayments.
        String recevId = "" + generateUniqueId();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ReceivedPaymentId", recevId);
        contentValues.put("TransactionNumber", transNo);
        contentValues.put("FundTypeId", fundType);
        contentValues.put("ReceivedAmount", recvAmount);
        contentValues.put("ReceivedDate", receiveDate);
        contentValues.put("ReceivedBy", empId);
        contentValues.put("InvoiceId", "null");
        contentValues.put("JobId", jobId);
        contentValues.put("LinkUpAmount", "0.00");
        contentValues.put("CustomerId", custId);
        contentValues.put("IsReconciled", false);
        contentValues.put("ReconciliationDate", "null");
        contentValues.put("ReconcilingDepositId", "0");
        contentValues.put("UniqueNumber", uniquNo);

        // After the insert: a toast confirms the save, the history list is reloaded so the new row
        // shows, and the form is reset.
        QueryDatabase.getInstance().addReceivedPayment(contentValues);

        MainFragmentActivity.toast(getActivity(), "Payment received successfully");
        setAdapter();
        clear();
    }

    /**
     * nextInt(Integer.MAX_VALUE - 1) gives a value from 0 to Integer.MAX_VALUE - 2. The value goes
     * through Utility.getInt and a string, and that string is looked up in
     * ReceivedPayments.ReceivedPaymentId. On a match it recurses with a new draw; otherwise the
     * value is parsed back to int and returned.
     */
    private int generateUniqueId() {
        String idValue = Utility.getInt("" + new Random().nextInt(Integer.MAX_VALUE - 1)) + "";
        if (QueryDatabase.getInstance().checkIdExists("ReceivedPayments", "ReceivedPaymentId", idValue)) {
            return generateUniqueId();
        } else {
            return Utility.getInt(idValue);
        }
    }

    /**
     * Same random-draw-and-check scheme as generateUniqueId, but checked against
     * PaymentLinkUp.PaymentLinkUpId.
     */
    private int generatePaymentLinkUpUniqueId() {
        String idValue = Utility.getInt("" + new Random().nextInt(Integer.MAX_VALUE - 1)) + "";
        if (QueryDatabase.getInstance().checkIdExists("PaymentLinkUp", "PaymentLinkUpId", idValue)) {
            return generatePaymentLinkUpUniqueId();
        } else {
            return Utility.getInt(idValue);
        }
    }

    /**
     * Returns the spinner to the "Select" placeholder. The cheque row is made visible directly,
     * which matches what the selection listener shows for any key other than "2".
     */
    private void clear() {
        edtRecvAmount.setText("");
        edtTransaction.setText("");
        spinnerFundType.setSelectedPos(0);
        linearTransCheque.setVisibility(View.VISIBLE);
    }


    /**
     * Stores a payment completed elsewhere. It uses the caller's txnId as the transaction number,
     * fixes the fund type to "1" and adds OrderNumber. It shows no toast. It reads the spinner and
     * resets the form, so the view must exist when it is called.
     */
    public void saveToDatabaseFromPayment(String recvAmount, String orderNumber, String txnId) {

        recvAmount = Utility.filterNumber(Utility.getDouble(recvAmount));
        String receiveDate = Utility.convertMillisToDate(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS");
        String empId = PreferenceData.getUserId();
        String uniquNo = MyEnum.getFundType(spinnerFundType.getSelectedKey()) +
                Utility.convertMillisToDate(System.currentTimeMillis(), "yyyyMMddHHmmssSSS");

        String recevId = "" + generateUniqueId();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ReceivedPaymentId", recevId);
        contentValues.put("TransactionNumber", txnId);
        contentValues.put("FundTypeId", "1");
        contentValues.put("ReceivedAmount", recvAmount);
        contentValues.put("ReceivedDate", receiveDate);
        contentValues.put("ReceivedBy", empId);
        contentValues.put("InvoiceId", "null");
        contentValues.put("JobId", jobId);
        contentValues.put("LinkUpAmount", "0.00");
        contentValues.put("CustomerId", custId);
        contentValues.put("IsReconciled", false);
        contentValues.put("ReconciliationDate", "null");
        contentValues.put("ReconcilingDepositId", "0");
        contentValues.put("UniqueNumber", uniquNo);
        contentValues.put("OrderNumber", orderNumber);

        QueryDatabase.getInstance().addReceivedPayment(contentValues);

        setAdapter();
        clear();
    }

    /**
     * Only read in onViewCreated, so it must be set before the view is created to affect the
     * amount prefill.
     */
    public void setIsFrom(int isFrom) {
        this.isFrom = isFrom;
    }

    /**
     * Used as the prefilled amount in the invoice flow and passed on to the online payment dialog.
     */
    public void setDueAmt(String dueAmt) {
        this.dueAmt = dueAmt;
    }

    public void setInvoiceId(String invoiceID) {
        this.invoiceID = invoiceID;
    }
}
