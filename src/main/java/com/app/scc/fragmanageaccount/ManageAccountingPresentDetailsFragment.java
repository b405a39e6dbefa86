/*
 * Shows a read-only summary of one invoice: its type, its service-performed and part lists, and
 * totals for parts, labour, tax, invoice, due amount and unapplied customer funds. A Cancel action
 * goes back, and a Sign action opens SignatureFragment for the same invoice. Values from the
 * caller are kept both in fields and in the arguments bundle, and onCreate restores them from the
 * bundle only when the fields are empty. onViewCreated binds the views, loads the invoice row and
 * both lists through QueryDatabase by invoiceId, and fills every total; when isShowFund is false
 * each amount shows "0.00".
 */
package com.app.scc.fragmanageaccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.JobPartPresentAdapter;
import com.app.scc.adapter.ServicePerformedPresentAdapter;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.enums.MyEnum;
import com.app.scc.model.ClsAccountJobParts;
import com.app.scc.model.ClsMngAccInvoiceDetails;
import com.app.scc.model.ClsServicePerformed;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.utility.Utility;

import java.util.ArrayList;
import java.util.Random;

public class ManageAccountingPresentDetailsFragment extends Fragment implements View.OnClickListener, DatabaseTables {

    private RecyclerView rvServicePerformed, rvParts;
    private TextView txtType, txtPartTotal, txtInvoice, txtDue, txtTax, txtLabour, txtCustomerUnApplyFund;

    /**
     * dueAmount is shown as the given string, while the doubles are printed with String.valueOf,
     * so 120.5 appears as "120.5".
     */
    private String invoiceId, invoiceType, dueAmount;
    private double invoiceAmount, unApplyFunds, partsTotalAmount;
    private ServicePerformedPresentAdapter servicePerformedAdapter;
    private JobPartPresentAdapter jobPartPresentAdapter;

    private View viewWarranty;
    private RelativeLayout relWarranty;
    /**
     * When false, every amount field shows "0.00" and the labour total is not computed.
     */
    private boolean isShowFund;

    /**
     * All values are stored in fields through setters and kept in the arguments bundle, from which
     * onCreate reads them back when the fragment is re-created.
     */
    public static ManageAccountingPresentDetailsFragment newInstance(String invoiceId, String invoiceType,
                                                                     String dueAmount, double invoiceAmount, double partsTotalAmount, double unApplyFunds,boolean isShowFund) {
        Bundle args = new Bundle();
        ManageAccountingPresentDetailsFragment fragment = new ManageAccountingPresentDetailsFragment();
        fragment.setInvoiceId(invoiceId);
        fragment.setInvoiceType(invoiceType);
        fragment.setDueAmount(dueAmount);
        fragment.setInvoiceAmount(invoiceAmount);
        fragment.setPartsTotalAmount(partsTotalAmount);
        fragment.setUnApplyFunds(unApplyFunds);
        fragment.setIsShowFund(isShowFund);
        args.putString("invoiceId", invoiceId);
        args.putString("invoiceType", invoiceType);
        args.putString("dueAmount", dueAmount);
        args.putDouble("invoiceAmount", invoiceAmount);
        args.putDouble("partsTotalAmount", partsTotalAmount);
        args.putDouble("unApplyFunds", unApplyFunds);
        args.putBoolean("isShowFund", isShowFund);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null invoiceId means newInstance did not fill the fields on this instance, as after
        // the system re-creates the fragment; the bundle keys read here must match the ones
        // written in newInstance.
        if (invoiceId == null && getArguments() != null) {
            invoiceId = getArguments().getString("invoiceId");
            invoiceType = getArguments().getString("invoiceType");
            dueAmount = getArguments().getString("dueAmount");
            invoiceAmount = getArguments().getDouble("invoiceAmount");
            partsTotalAmount = getArguments().getDouble("partsTotalAmount");
            unApplyFunds = getArguments().getDouble("unApplyFunds");
            isShowFund = getArguments().getBoolean("isShowFund");
        }
    }

    /**
     * Builds the adapter only on the first call, so the service list is queried once per fragment
     * instance. A rebuilt view gets the same adapter attached to its new RecyclerView, which needs
     * a fresh layout manager.
     */
    private void setServicePerformAdapter() {
        if (servicePerformedAdapter == null) {
            servicePerformedAdapter = new ServicePerformedPresentAdapter(getActivity(), getDataFromDatabase());
        }
        rvServicePerformed.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvServicePerformed.setAdapter(servicePerformedAdapter);
    }

    /**
     * Uses the same reuse rule as the service adapter, for the invoice's part rows.
     */
    private void setPartsAdapter() {
        if (jobPartPresentAdapter == null) {
            jobPartPresentAdapter = new JobPartPresentAdapter(getActivity(), getPartsDataFromDatabase());
        }
        rvParts.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvParts.setAdapter(jobPartPresentAdapter);
    }

    /**
     * Both list queries key on invoiceId, so it must be set before onViewCreated runs.
     */
    private ArrayList<ClsServicePerformed> getDataFromDatabase() {
        return QueryDatabase.getInstance().getServicePerformedList(invoiceId);
    }

    private ArrayList<ClsAccountJobParts> getPartsDataFromDatabase() {
        return QueryDatabase.getInstance().getAccountJobPartsData(invoiceId);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_accounting_present, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The warranty views must be found before setBottomWarrantyViewVisibility, which sets
        // their visibility directly.
        relWarranty = (RelativeLayout) view.findViewById(R.id.relWarranty);
        viewWarranty = view.findViewById(R.id.viewWarranty);
        rvServicePerformed = (RecyclerView) view.findViewById(R.id.rvServicePerformed);
        rvParts = (RecyclerView) view.findViewById(R.id.rvParts);
        setBottomWarrantyViewVisibility();
        txtType = (TextView) view.findViewById(R.id.txtType);
        txtPartTotal = (TextView) view.findViewById(R.id.txtPartTotal);
        txtInvoice = (TextView) view.findViewById(R.id.txtInvoice);
        txtDue = (TextView) view.findViewById(R.id.txtDue);
        txtTax = (TextView) view.findViewById(R.id.txtTax);
        txtLabour = (TextView) view.findViewById(R.id.txtLabour);
        txtCustomerUnApplyFund = (TextView) view.findViewById(R.id.txtCustomerUnApplyFund);
        // The invoice row may be null; every use below checks it first.
        ClsMngAccInvoiceDetails clsMngAccInvoiceDetails = QueryDatabase.getInstance().getInvoiceDataFromJobInvoice(invoiceId);
        Double shippingTotal  = 0.0;
        Double laborRate  = 0.0;
        Double otherAmount  = 0.0;
        Double serviceCallRate  = 0.0;
        Double totalLabour=0.0;
        // The labour total is the sum of shipping, labour rate, other amount and service call
        // rate, each parsed from the invoice row. For example "10", "50", "abc" and "25" give 10 +
        // 50 + 0 + 25 = 85.0, shown as "85.0".
        if(isShowFund && clsMngAccInvoiceDetails != null){
            try{
                // A null or non-numeric shipping amount falls back to 0.0.
                shippingTotal = Double.valueOf(clsMngAccInvoiceDetails.getShippingAmount());
            }
            catch (NumberFormatException e){
                shippingTotal = 0.0;
            }
            catch (NullPointerException e){
                shippingTotal = 0.0;
            }

            try{
                // Each of the remaining three parts falls back to 0.0 on a non-numeric value.
                laborRate = Double.valueOf(clsMngAccInvoiceDetails.getLaborRate());
            }
            catch (NumberFormatException e){
                laborRate = 0.0;
            }

            try{
                otherAmount = Double.valueOf(clsMngAccInvoiceDetails.getOtherAmount());
            }
            catch (NumberFormatException e){
                otherAmount = 0.0;
            }

            try{
                serviceCallRate = Double.valueOf(clsMngAccInvoiceDetails.getServiceCallRate());
            }
            catch (NumberFormatException e){
                serviceCallRate = 0.0;
            }

            totalLabour = shippingTotal+laborRate+otherAmount+serviceCallRate;
        }

        // Unapplied funds are cleared when the stored invoice has its own show-fund flag off and
        // its type is neither "1" nor "3". In that case the field below shows "0.0" even when
        // isShowFund is true; for type "3" the passed value is kept.
        if(clsMngAccInvoiceDetails != null && !clsMngAccInvoiceDetails.isShowFund() && !clsMngAccInvoiceDetails.getType().equalsIgnoreCase("1") && !clsMngAccInvoiceDetails.getType().equalsIgnoreCase("3")) {
            unApplyFunds = 0.0;
        }

        setServicePerformAdapter();
        setPartsAdapter();
        // Maps the invoice type key to its label by a case-insensitive match against MyEnum's
        // list. The last matching entry wins, and an unmatched key leaves the label empty.
        String invoiceTypeText = "";
        for (ClsKeyValue invoice : MyEnum.getInvoiceTypeList()) {
            if (invoice.getKey().equalsIgnoreCase(invoiceType)) {
                invoiceTypeText = (String) invoice.getValue();
            }
        }

        txtType.setText(invoiceTypeText);
        txtPartTotal.setText(isShowFund ? String.valueOf(partsTotalAmount) : "0.00");
        txtLabour.setText(isShowFund ? String.valueOf(totalLabour) : "0.00");
        // Tax is shown as the stored string unchanged, and as "0.00" when hidden, missing or
        // empty.
        if(isShowFund && clsMngAccInvoiceDetails != null && Utility.isNotEmpty(clsMngAccInvoiceDetails.getTax())) {
            txtTax.setText(clsMngAccInvoiceDetails.getTax());
        }
        else{
            txtTax.setText("0.00");
        }
        txtInvoice.setText(isShowFund ? String.valueOf(invoiceAmount) : "0.00");
        txtCustomerUnApplyFund.setText(isShowFund ? String.valueOf(unApplyFunds) : "0.00");
        // The due amount needs both a non-empty value and isShowFund; otherwise "0.00" is shown.
        txtDue.setText(Utility.isNotEmpty(dueAmount) && isShowFund ?  dueAmount: "0.00");
        view.findViewById(R.id.txtCancel).setOnClickListener(this);
        view.findViewById(R.id.txtSign).setOnClickListener(this);
    }


    /**
     * The warranty row and its view are shown only when the filtered invoice type equals "3",
     * ignoring case. Otherwise they are set to GONE so they take no space.
     */
    private void setBottomWarrantyViewVisibility() {
        if (Utility.filter(invoiceType).equalsIgnoreCase("3")) {
            viewWarranty.setVisibility(View.VISIBLE);
            relWarranty.setVisibility(View.VISIBLE);
        } else {
            viewWarranty.setVisibility(View.GONE);
            relWarranty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Every time the fragment resumes, it resets the activity header and turns the navigation menu
     * off, since other fragments such as the equipment list set the same header. The cast here
     * means the host must be MainFragmentActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Manage Accounting");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    /**
     * Reports this fragment's simple class name to the host activity as the current top screen on
     * every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MainFragmentActivity) getActivity()).setCurrentTop(ManageAccountingPresentDetailsFragment.class.getSimpleName());
    }


    private double getDoubleValue(String val) {
        return Utility.isNotEmpty(val) ? Double.parseDouble(Utility.filter(val)) : 0.0;
    }

    /**
     * Cancel delegates to the activity's back handling; Sign hands this invoiceId to a new
     * SignatureFragment and opens it through the activity's switchFragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtCancel:
                getActivity().onBackPressed();
                break;

            case R.id.txtSign:
                SignatureFragment signFrag = new SignatureFragment();
                signFrag.setInvoiceId(invoiceId);
                ((MainFragmentActivity) getActivity()).switchFragment(signFrag, SignatureFragment.class.getSimpleName(), true);
                break;
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    // Draws random ids until one is not yet used as an invoice part id
    private int generateUniqueId() {
        int id = Utility.getInt("" + new Random().nextInt(Integer.MAX_VALUE - 1));
        if (QueryDatabase.getInstance().checkIdExists("InvoiceParts", "invoicePartId", String.valueOf(id)))
            return generateUniqueId();
        return id;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utility.log("tag", "onDestroy");
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }

    public void setInvoiceAmount(double invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public void setPartsTotalAmount(double partsTotalAmount) {
        this.partsTotalAmount = partsTotalAmount;
    }

    public void setUnApplyFunds(double unApplyFunds) {
        this.unApplyFunds = unApplyFunds;
    }

    public void setIsShowFund(boolean isShowFund){
        this.isShowFund = isShowFund;
    }

    public boolean getIsShowFund() {
        return isShowFund;
    }
}
