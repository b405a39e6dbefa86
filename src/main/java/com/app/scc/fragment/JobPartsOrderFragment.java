/*
 * Lists the part orders for one job and totals their quantity and value (quantity times price) in
 * a bottom bar. The host sets jobId, isEditable and showInvoiceTotal before the view is created.
 * onViewCreated applies the two flags to the bar and the add button, and onActivityCreated fills
 * the list and totals from the database. The add button opens a dialog that cannot be cancelled by
 * tapping outside or pressing back.
 */
package com.app.scc.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.JobPartsOrderAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.fragmanagereport.ManageReportPartsOrderDialogFragment;
import com.app.scc.model.ClsJobPartsOrder;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class JobPartsOrderFragment extends Fragment implements View.OnClickListener {
    private String jobId;
    private TextView txtQty, txtTotal, txtPrice;
    private JobPartsOrderAdapter jobPartsOrderAdapter;
    private ListView listJobPartOrder;
    private LinearLayout linBottom;
    private ImageButton imgAddPart;

    private boolean isEditable = false;
    private boolean showInvoiceTotal = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_job_parts_order, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imgAddPart = view.findViewById(R.id.imgAddPart);
        imgAddPart.setOnClickListener(this);

        listJobPartOrder = view.findViewById(R.id.listJobPartOrder);
        TextView txtNoItem = view.findViewById(R.id.txtNoItem);
        listJobPartOrder.setEmptyView(txtNoItem);

        txtQty = view.findViewById(R.id.txtQty);
        txtPrice = view.findViewById(R.id.txtPrice);
        txtTotal = view.findViewById(R.id.txtTotal);
        linBottom = view.findViewById(R.id.linBottom);

        String themeColor = PreferenceData.getThemeColor();
        linBottom.setBackgroundColor(Color.parseColor(themeColor));


        // These visibilities are set only at view creation, so the setters must be called before
        // the fragment's view is built.
        if (showInvoiceTotal) {
            linBottom.setVisibility(View.VISIBLE);
        } else {
            linBottom.setVisibility(View.GONE);
        }

        if (isEditable) {
            imgAddPart.setVisibility(View.VISIBLE);
        } else {
            imgAddPart.setVisibility(View.GONE);
        }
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
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Job Parts Order");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    /**
     * Creates the adapter once and then refreshes its editable flag, jobId and rows from the
     * database each call, so it can be called again to reload the list.
     */
    public void setAdapter() {
        if (jobPartsOrderAdapter == null) {
            jobPartsOrderAdapter = new JobPartsOrderAdapter(getActivity());
        }
        jobPartsOrderAdapter.setEditable(isEditable);
        jobPartsOrderAdapter.setJobId(jobId);
        jobPartsOrderAdapter.setList(getDataFromDatabase());
        listJobPartOrder.setAdapter(jobPartsOrderAdapter);
    }

    private ArrayList<ClsJobPartsOrder> getDataFromDatabase() {
        // Queries the order rows for this job; the second argument is passed through unchanged on
        // every call.
        return QueryDatabase.getInstance().getJobPartsOrderData(jobId, 3);
    }

    /**
     * Returns early until the total views are bound, so callers may invoke it before or after view
     * creation.
     */
    public void setTotal() {
        if (txtPrice == null || txtQty == null) return;

        ArrayList<ClsJobPartsOrder> list = getDataFromDatabase();
        Utility.log("tag", "ArrayList Size : " + list.size());
        // Worked example: orders (qty "4", price "2.25") and (qty "", price "10") give tQty 4.0
        // and tPrice 4*2.25 + 0*10 = 9.0.
        double tPrice = 0.0, tQty = 0.0;

        if (list != null && !list.isEmpty()) {
            for (ClsJobPartsOrder clsJobPartsOrder : list) {
                double qty = 0.0;
                // An empty quantity or price counts as 0; a non-numeric string makes
                // Double.parseDouble throw NumberFormatException.
                if (Utility.isNotEmpty(clsJobPartsOrder.getQty())) {
                    qty = Double.parseDouble(clsJobPartsOrder.getQty());
                }

                double price = 0.0;
                if (Utility.isNotEmpty(clsJobPartsOrder.getPrice())) {
                    price = Double.parseDouble(clsJobPartsOrder.getPrice());
                }

                tQty += qty;
                tPrice += qty * price;
            }
        }

        // Only the price and quantity views are written here.
        txtPrice.setText("" + (Utility.getTwoDecimalFraction(tPrice)));
        txtQty.setText("" + tQty);
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public boolean isShowInvoiceTotal() {
        return showInvoiceTotal;
    }

    public void setShowInvoiceTotal(boolean showInvoiceTotal) {
        this.showInvoiceTotal = showInvoiceTotal;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAddPart:
                // Passing a null order opens the dialog to create a new order for this job. Making
                // it non-cancelable forces the user to leave through the dialog's own controls.
                ManageReportPartsOrderDialogFragment fragment = ManageReportPartsOrderDialogFragment.newInstance(jobId);
                fragment.setClsJobPartsOrder(null);
                fragment.setCancelable(false);
                ((MainFragmentActivity) getActivity()).showDialog(fragment);
                break;
        }

    }
}
