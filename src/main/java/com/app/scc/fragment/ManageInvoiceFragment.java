/*
 * Lists the invoices of one job, shows invoice, paid and due totals in a themed bottom bar, and
 * routes to the invoice detail or payment screen. The caller sets jobId and custId through the
 * setters before the fragment is shown; they are plain fields, not fragment arguments.
 * onViewCreated binds the views and colours the bar, and onActivityCreated then loads the list and
 * the totals from the database. The add button and a row tap both open
 * ManageAccountingDetailsFragment. Before switching, they set that class's static isNewInvoice and
 * isEnabled flags, which tell it whether the invoice is new and whether it is editable.
 */
package com.app.scc.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.ManageInvoiceAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.fragmanageaccount.ManageAccountingDetailsFragment;
import com.app.scc.model.ClsInvoice;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class ManageInvoiceFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageButton imgAddEqp;
    private ListView listManageInvoice;
    /**
     * The key for both the invoice list query and the totals query; it is also passed on to every
     * screen opened from here.
     */
    private String jobId;
    private String custId;

    private static final String TAG = ManageInvoiceFragment.class.getSimpleName();
    private ImageView imgReceivePayment;
    private LinearLayout linBottom;
    private TextView txtTotalInvoice, txtTotalPaid, txtTotalDue;

    private ManageInvoiceAdapter manageInvoiceAdapter;

    public ManageInvoiceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_invoice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imgAddEqp = (ImageButton) view.findViewById(R.id.imgAddEqp);
        imgAddEqp.setOnClickListener(this);
        imgAddEqp.setVisibility(View.VISIBLE);


        listManageInvoice = (ListView) view.findViewById(R.id.listManageInvoice);
        TextView txtNoItem = (TextView) view.findViewById(R.id.txtNoItem);
        listManageInvoice.setEmptyView(txtNoItem);
        listManageInvoice.setOnItemClickListener(this);

        linBottom = (LinearLayout) view.findViewById(R.id.linBottom);
        String color = PreferenceData.getThemeColor();
        linBottom.setBackgroundColor(Color.parseColor(color));

        txtTotalInvoice = (TextView) view.findViewById(R.id.txtTotalInvoice);
        txtTotalPaid = (TextView) view.findViewById(R.id.txtTotalPaid);
        txtTotalDue = (TextView) view.findViewById(R.id.txtTotalDue);

        imgReceivePayment = (ImageView) view.findViewById(R.id.imgReceivePayment);

        imgReceivePayment.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAdapter();
        setTotal();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Manage Invoice");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    private void setAdapter() {
        if (manageInvoiceAdapter == null) {
            manageInvoiceAdapter = new ManageInvoiceAdapter(getActivity());
        }
        // The adapter gets the customer and job ids before its list, so they are in place before
        // the rows are bound.
        manageInvoiceAdapter.setCustId(custId);
        manageInvoiceAdapter.setJobId(jobId);
        manageInvoiceAdapter.setList(getDataFromDatabase());
        listManageInvoice.setAdapter(manageInvoiceAdapter);

        Utility.log("TAG", "Size1 : " + manageInvoiceAdapter.getList().size());
        Utility.log("TAG", "Size2 : " + manageInvoiceAdapter.getCount());
    }

    private void setTotal() {
        // Index 0 is the invoice total, index 1 the amount paid and index 2 the amount due, in the
        // order shown below.
        String[] arrTotal = QueryDatabase.getInstance().getInvoiceTotalData(jobId);

        txtTotalInvoice.setText(arrTotal[0]);
        txtTotalPaid.setText(arrTotal[1]);


        // Strips thousands separators so parseDouble accepts the value; for example, "1,250.50"
        // becomes "1250.50" and is shown that way. An empty, zero or negative due amount shows
        // "0.0" instead, so "-20.00" is displayed as "0.0".
        String totalDue = arrTotal[2].replace(",", "");
        if (Utility.isNotEmpty(totalDue) && Double.parseDouble(totalDue) > 0.0) {
            txtTotalDue.setText(totalDue);
        } else {
            txtTotalDue.setText("0.0");
        }
    }

    private ArrayList<ClsInvoice> getDataFromDatabase() {
        return QueryDatabase.getInstance().getInvoiceData(jobId);
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAddEqp:
                ManageAccountingDetailsFragment manageAccountingDetailsFragment = new ManageAccountingDetailsFragment();
                // A null invoice id and null type mark a new invoice. The static flags are
                // class-wide, so they apply to whichever detail fragment is shown next.
                manageAccountingDetailsFragment.setInvoiceId(null);

                manageAccountingDetailsFragment.setJobId(jobId);
                manageAccountingDetailsFragment.setCustId(custId);
                manageAccountingDetailsFragment.setInvoiceType(null);
                ManageAccountingDetailsFragment.isNewInvoice = true;
                ManageAccountingDetailsFragment.isEnabled = true;

                Utility.log(TAG, "jobId?" + jobId + "& custId?" + custId);
                ((MainFragmentActivity) getActivity()).switchFragment(manageAccountingDetailsFragment, ManageAccountingDetailsFragment.class.getSimpleName(), true);
                break;

            case R.id.imgReceivePayment:
                ReceivePaymentPopupFragment receivePaymentPopupFragment = new ReceivePaymentPopupFragment();
                // The payment screen gets the same customer and job ids as this list.
                receivePaymentPopupFragment.setCustId(custId);
                receivePaymentPopupFragment.setJobId(jobId);
                ((MainFragmentActivity) getActivity()).switchFragment(receivePaymentPopupFragment, ReceivePaymentPopupFragment.class.getSimpleName(), true);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ManageAccountingDetailsFragment manageAccountingDetailsFragment = new ManageAccountingDetailsFragment();
        // No header views are added, so the position indexes directly into the adapter's invoice
        // list.
        manageAccountingDetailsFragment.setInvoiceId(manageInvoiceAdapter.getList().get(position).getInvoiceId());

        manageAccountingDetailsFragment.setJobId(jobId);
        manageAccountingDetailsFragment.setCustId(custId);
        // Invoices of type 1 or 3 open read-only (isEnabled false), and every other type opens
        // editable. The same row's raw type string is then passed on to the detail fragment.
        int type = Utility.getInt(manageInvoiceAdapter.getList().get(position).getType());
        if ((type == 1 || type == 3)) {
            ManageAccountingDetailsFragment.isEnabled = false;
        } else {
            ManageAccountingDetailsFragment.isEnabled = true;
        }
        ManageAccountingDetailsFragment.isNewInvoice = false;
        manageAccountingDetailsFragment.setInvoiceType(manageInvoiceAdapter.getList().get(position).getType());
        Utility.log(TAG, "jobId?" + jobId + "& custId?" + custId);
        ((MainFragmentActivity) getActivity()).switchFragment(manageAccountingDetailsFragment, ManageAccountingDetailsFragment.class.getSimpleName(), true);
    }
}
