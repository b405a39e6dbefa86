/*
 * Shows a job's receive-payment screen: a history list of payments for the invoice, plus an entry
 * form that switches between recording a new payment (fund type spinner and transaction field) and
 * linking up an existing received cheque of the job (cheque spinner with its received and unlinked
 * amounts). jobId and invoiceId are read during view creation, so they must be set through the
 * setters before the fragment is shown. onViewCreated queries cheques by jobId, and
 * onActivityCreated loads the history by invoiceId. The radio buttons drive onClick, which sets
 * isLinkup and which sections are visible. Picking a cheque updates recvAmount, unlinkAmount and
 * their labels.
 */
package com.app.scc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.AttachPaymentAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.enums.MyEnum;
import com.app.scc.interfaces.OnItemSelected;
import com.app.scc.model.ClsReceivePayment;
import com.app.scc.model.ClsTransCheque;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.ui.CustomSpinner;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class AttachPaymentFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "AttachPaymentFragment";
    private String jobId;
    private String invoiceId;
    private AttachPaymentAdapter attachPaymentAdapter;
    private ListView listAttachPaymentHistory;
    private LinearLayout linearFundType, linearLinkUp;
    private RadioButton radioBtnNew, radioBtnLinkUp;
    private EditText edtTransaction, edtAmount;
    private ImageView imgSave;
    private CustomSpinner spinnerFundType, spinnerTransCheque;
    /**
     * Options for the fund type spinner, rebuilt in onCreate with a "Select" entry keyed "0" at
     * index 0.
     */
    private ArrayList<ClsKeyValue> listFundType = new ArrayList<>();
    /**
     * True while the link-up radio button is the checked one; only onClick changes it.
     */
    private boolean isLinkup = false;
    private TextView txtRecvAmt, txtUnlinkUpAmt;
    /**
     * Amounts of the currently selected cheque, parsed from its strings; both fall back to 0 when
     * the selection matches no cheque.
     */
    private double recvAmount = 0.0, unlinkAmount = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing before addAll keeps the list from doubling if onCreate runs again on the same
        // instance. The placeholder is inserted afterwards, so real fund types start at index 1.
        listFundType.clear();
        listFundType.addAll(MyEnum.getFundTypeList());
        listFundType.add(0, new ClsKeyValue("0", "Select"));

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_attach_payment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //initialize your UI
        listAttachPaymentHistory = (ListView) view.findViewById(R.id.listAttachPaymentHistory);
        linearFundType = (LinearLayout) view.findViewById(R.id.linearFundType);
        linearLinkUp = (LinearLayout) view.findViewById(R.id.linearLinkUp);

        radioBtnNew = (RadioButton) view.findViewById(R.id.radioBtnNew);
        radioBtnLinkUp = (RadioButton) view.findViewById(R.id.radioBtnLinkUp);

        radioBtnNew.setOnClickListener(this);
        radioBtnLinkUp.setOnClickListener(this);

        edtTransaction = (EditText) view.findViewById(R.id.edtTransaction);
        edtAmount = (EditText) view.findViewById(R.id.edtAmount);

        txtRecvAmt = (TextView) view.findViewById(R.id.txtRecvAmt);
        txtUnlinkUpAmt = (TextView) view.findViewById(R.id.txtUnlinkUpAmt);

        imgSave = (ImageView) view.findViewById(R.id.imgSave);
        imgSave.setOnClickListener(this);

        spinnerFundType = (CustomSpinner) view.findViewById(R.id.spinnerFundType);
        // The fund type handler is empty, so picking a fund type changes no state here.
        spinnerFundType.setOnItemSelected(new OnItemSelected() {
            @Override
            public void onItemSelected(Object item) {

            }
        });
        spinnerFundType.setData(listFundType);
        spinnerFundType.setDefaultSelection();

        // Final so the cheque selection handler below can search it. Each entry becomes key =
        // received payment id, label = "transNumber-uniqueNo"; for example id 42, transaction 1001
        // and unique number 7 give key "42" and label "1001-7".
        final ArrayList<ClsTransCheque> chequeList = QueryDatabase.getInstance().getTranChequeListFromJobIdFromReceivedPayment(jobId);
        ArrayList<ClsKeyValue> listTransCheque = new ArrayList<>();
        for (ClsTransCheque cheque : chequeList) {
            listTransCheque.add(new ClsKeyValue("" + cheque.getReceivedPaymentId(), cheque.getTransNumber() + "-" + cheque.getUniqueNo()));
        }

        spinnerTransCheque = (CustomSpinner) view.findViewById(R.id.spinnerTransCheque);
        spinnerTransCheque.setMultiLines(true);
        spinnerTransCheque.setOnItemSelected(new OnItemSelected() {
            @Override
            public void onItemSelected(Object item) {
                // show the received and unlinked amounts of the selected cheque
                String receivePaymentId = ((ClsKeyValue)item).getKey();
                // The placeholder key "0" matches no cheque unless a cheque has id "0", so
                // choosing "Select" takes the reset branch below and shows 0.00 for both amounts.
                boolean found = false;
                for(ClsTransCheque cheque : chequeList) {
                    // Matching ignores case and stops at the first cheque with this id.
                    if(cheque.getReceivedPaymentId().equalsIgnoreCase(receivePaymentId)) {
                        found = true;
                        recvAmount = Utility.getDouble(cheque.getRecvAmount());
                        txtRecvAmt.setText(Utility.filterNumber(recvAmount));
                        unlinkAmount = Utility.getDouble(cheque.getUnlinkAmount());
                        txtUnlinkUpAmt.setText(Utility.filterNumber(unlinkAmount));
                        break;
                    }
                }
                if(!found) {
                    // The chained assignment zeroes both amounts, so values from an earlier
                    // selection do not linger.
                    unlinkAmount = recvAmount = 0;
                    txtRecvAmt.setText("0.00");
                    txtUnlinkUpAmt.setText("0.00");
                }
            }
        });
        // The placeholder goes in after the loop, so it sits at index 0 ahead of every cheque
        // before the spinner receives the list.
        listTransCheque.add(0, new ClsKeyValue("0", "Select"));
        spinnerTransCheque.setData(listTransCheque);
        spinnerTransCheque.setDefaultSelection();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so listAttachPaymentHistory is already bound when setAdapter
        // uses it.
        setAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainFragmentActivity)getActivity()).setHeaderTitle("Receive Payment");
        ((MainFragmentActivity)getActivity()).setNavMenu(false);

    }

    /**
     * Reuses one adapter across calls, replaces its rows with a fresh database read each time,
     * then attaches it to the list view.
     */
    private void setAdapter() {
        if (attachPaymentAdapter == null) {
            attachPaymentAdapter = new AttachPaymentAdapter(getActivity());
        }
        attachPaymentAdapter.setList(getDataFromDatabase());
        listAttachPaymentHistory.setAdapter(attachPaymentAdapter);
    }

    private ArrayList<ClsReceivePayment> getDataFromDatabase() {
        // History is keyed by invoiceId, while the cheque spinner is keyed by jobId.
        return QueryDatabase.getInstance().getAttachPaymentHistoryData(invoiceId);
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radioBtnNew:
                // Acts only when the clicked button ends up checked. New shows the fund type
                // section and transaction field and hides the link-up section and cheque spinner.
                if(((RadioButton)v).isChecked()) {
                    isLinkup = false;
                    linearLinkUp.setVisibility(View.GONE);
                    linearFundType.setVisibility(View.VISIBLE);
                    spinnerTransCheque.setVisibility(View.GONE);
                    edtTransaction.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.radioBtnLinkUp:
                if(((RadioButton)v).isChecked()) {
                    // Link-up is the mirror image: it shows the link-up section and cheque spinner
                    // and hides the fund type section and transaction field.
                    isLinkup = true;
                    linearLinkUp.setVisibility(View.VISIBLE);
                    linearFundType.setVisibility(View.GONE);
                    spinnerTransCheque.setVisibility(View.VISIBLE);
                    edtTransaction.setVisibility(View.GONE);
                }
                break;


        }
    }

    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radioBtnLinkUp:
                if (checked) {
                    linearLinkUp.setVisibility(View.GONE);
                    linearFundType.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.radioBtnNew:
                if (checked) {
                    linearLinkUp.setVisibility(View.VISIBLE);
                    linearFundType.setVisibility(View.GONE);
                }
                break;
        }
    }
}
