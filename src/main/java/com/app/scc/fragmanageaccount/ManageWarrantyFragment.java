/*
 * Shows the warranty claim details of one stored invoice in fields the user cannot edit.
 * onViewCreated binds the views and gives the claim-type spinner an empty list, and
 * onActivityCreated then turns every field off and calls setData. setData loads the invoice for
 * invoiceId through QueryDatabase and fills the spinner with a single claim-type entry and the
 * four text fields. setInvoiceId has to be called before the fragment reaches onActivityCreated,
 * because that is when invoiceId is read; if no invoice matches, the fields stay empty.
 */
package com.app.scc.fragmanageaccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.enums.MyEnum;
import com.app.scc.interfaces.OnItemSelected;
import com.app.scc.model.ClsMngAccInvoiceDetails;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.ui.CustomSpinner;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

/**
 * The caller supplies jobId, invoiceId and invoiceType through the setters below; nothing is read
 * from the fragment arguments.
 */
public class ManageWarrantyFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ManageWarrantyFragment.class.getSimpleName();
    private CustomSpinner spinnerType;
    private EditText edtDispatchRefNo;
    private EditText edtContractNo;
    private EditText edtServicerAccNo;
    private EditText edtDistributor;
    private String jobId, invoiceId, invoiceType;
    private Button btnSave, btnCancel;
    /**
     * Backing list for the claim-type spinner; it is empty until setData runs and then holds
     * exactly one entry.
     */
    private ArrayList<ClsKeyValue> listType = new ArrayList<>();
    private TextView txtInvoiceNo;

    public ManageWarrantyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Emptying the list here means the spinner starts with no entries each time a new instance
        // is created.
        listType.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_warranty, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spinnerType = (CustomSpinner) view.findViewById(R.id.spinnerType);
        edtDispatchRefNo = (EditText) view.findViewById(R.id.edtDispatchRefNo);
        edtContractNo = (EditText) view.findViewById(R.id.edtContractNo);
        edtServicerAccNo = (EditText) view.findViewById(R.id.edtServicerAccNo);
        edtDistributor = (EditText) view.findViewById(R.id.edtDistributor);

        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

        // The spinner is view-only and its selection listener is empty, so picking an item changes
        // nothing in this fragment.
        spinnerType.setViewOnly();
        spinnerType.setOnItemSelected(new OnItemSelected() {
            @Override
            public void onItemSelected(Object item) {
            }
        });

        // The spinner gets the list while it is still empty, so it has data before setData
        // replaces it with the invoice's claim type.
        spinnerType.setData(listType);
        spinnerType.setDefaultSelection();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so every view used by setEnabled and setData has already been
        // bound; disabling first makes the fields read-only before they are filled.
        setEnabled(false);
        setData();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Manage Accounting");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    private void setData() {
        // A null result ends setData at once, leaving the spinner empty and the text fields blank.
        ClsMngAccInvoiceDetails invoice = QueryDatabase.getInstance().getInvoiceDataFromJobInvoice(invoiceId);

        if (invoice == null)
            return;

        // The claim type acts both as the spinner key and as input to MyEnum.getTypeClaim for the
        // label.
        String type = Utility.filter(invoice.getClaimType());

        // Clearing before the add keeps at most one entry: if claim type T is loaded, the list
        // becomes [(T, getTypeClaim(T))] and key T is selected.
        listType.clear();
        listType.add(0, new ClsKeyValue(type, MyEnum.getTypeClaim(type)));
        spinnerType.setData(listType);
        // The key is set first and setSelection then applies it, so the one entry shows as chosen.
        spinnerType.setSelectedKey(type);
        spinnerType.setSelection();

        edtDispatchRefNo.setText(invoice.getDispatchRefNo());
        edtContractNo.setText(invoice.getContractNo());
        edtServicerAccNo.setText(invoice.getServiceAccNo());
        edtDistributor.setText(invoice.getDistributorNo());
    }

    /**
     * Besides enabling, the four EditTexts are also made focusable or not, so with false they
     * cannot take focus; the spinner is only enabled or disabled.
     */
    private void setEnabled(boolean flag) {
        spinnerType.setEnabled(flag);
        edtDispatchRefNo.setEnabled(flag);
        edtContractNo.setEnabled(flag);
        edtServicerAccNo.setEnabled(flag);
        edtDistributor.setEnabled(flag);

        edtDispatchRefNo.setFocusable(flag);
        edtContractNo.setFocusable(flag);
        edtServicerAccNo.setFocusable(flag);
        edtDistributor.setFocusable(flag);
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    /**
     * Must be set before onActivityCreated, since setData queries the invoice by this id.
     */
    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    /**
     * Only the imgSave id is handled, and that case just writes a log line under TAG.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSave:
                Utility.log(TAG, "Save clicked.");
                break;
        }
    }
}
