/*
 * Lists the parts recorded for one job and totals their quantity and value (quantity times price)
 * in a bottom bar. The host sets jobId, isEditable and showInvoiceTotal through the setters before
 * the view is created: onViewCreated reads the two flags to show the bar and the add button, and
 * onActivityCreated builds the adapter and the totals from the database. Separately, partsLists
 * holds a part list for the signed-in user's location. It is loaded in onCreate and reloaded after
 * each setTotal, and is handed to the adapter's constructor the first time setAdapter runs.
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
import com.app.scc.adapter.JobPartsAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.fragmanagereport.ManageReportPartsDialogFragment;
import com.app.scc.model.ClsJobParts;
import com.app.scc.model.ClsJobPartsList;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class JobPartFragment extends Fragment implements View.OnClickListener {

    private String jobId;
    private JobPartsAdapter jobPartsAdapter;
    private ListView listJobPart;
    private TextView txtQty, txtPrice;
    private LinearLayout linBottom;
    private ImageButton imgAddPart;
    private boolean isEditable = false;
    private boolean showInvoiceTotal = false;
    ArrayList<ClsJobPartsList> partsLists = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPartList();
    }

    /**
     * Empties the current list object, then points the field at a freshly queried list for the
     * location of the user stored in preferences.
     */
    private void getPartListFromDataBase() {
        if (!partsLists.isEmpty())
            partsLists.clear();

        partsLists = QueryDatabase.getInstance().getJobPartList(QueryDatabase.getInstance().getLocationIdFromUserId(PreferenceData.getUserId()), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_job_parts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listJobPart = view.findViewById(R.id.listJobPart);
        TextView txtNoItem = view.findViewById(R.id.txtNoItem);
        listJobPart.setEmptyView(txtNoItem);

        imgAddPart = view.findViewById(R.id.imgAddPart);
        imgAddPart.setOnClickListener(this);

        txtQty = view.findViewById(R.id.txtQty);
        txtPrice = view.findViewById(R.id.txtPrice);
        linBottom = view.findViewById(R.id.linBottom);

        String themeColor = PreferenceData.getThemeColor();
        // Color.parseColor throws IllegalArgumentException if the stored theme string is not a
        // colour it can parse.
        linBottom.setBackgroundColor(Color.parseColor(themeColor));

        // Both visibilities are applied only here, so flag changes made after the view exists take
        // effect only when the view is next created.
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
        ((MainFragmentActivity) getActivity()).setHeaderTitle(getString(R.string.job_parts));
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    /**
     * Reuses one adapter across calls and pushes the current jobId, editable flag and a fresh
     * database list into it each time, so calling this again refreshes the rows.
     */
    public void setAdapter() {
        if (jobPartsAdapter == null) {
            jobPartsAdapter = new JobPartsAdapter(getActivity(), partsLists);
        }
        jobPartsAdapter.setJobId(jobId);
        jobPartsAdapter.setEditable(isEditable);
        jobPartsAdapter.setList(getDataFromDatabase());
        listJobPart.setAdapter(jobPartsAdapter);
    }

    private ArrayList<ClsJobParts> getDataFromDatabase() {
        return QueryDatabase.getInstance().getJobPartsData(jobId);
    }

    /**
     * Returns early until onViewCreated has bound the total views, so it is safe to call at any
     * point in the lifecycle.
     */
    public void setTotal() {
        if (txtPrice == null || txtQty == null) return;

        ArrayList<ClsJobParts> list = getDataFromDatabase();
        Utility.log("tag", "ArrayList Size : " + list.size());
        // Worked example: rows (qty "2", price "3.5") and (qty "1", price "") give tQty 3.0 and
        // tPrice 2*3.5 + 1*0 = 7.0.
        double tPrice = 0.0, tQty = 0.0;

        if (list != null && !list.isEmpty()) {
            for (ClsJobParts clsJobParts : list) {
                double qty = 0.0;
                // An empty quantity or price counts as 0; a non-numeric string makes
                // Double.parseDouble throw NumberFormatException.
                if (Utility.isNotEmpty(clsJobParts.getQty())) {
                    qty = Double.parseDouble(clsJobParts.getQty());
                }

                double price = 0.0;
                if (Utility.isNotEmpty(clsJobParts.getPrice())) {
                    price = Double.parseDouble(clsJobParts.getPrice());
                }

                tQty += qty;
                tPrice += qty * price;
            }
        }

        txtPrice.setText("" + (Utility.getTwoDecimalFraction(tPrice)));
        // The raw double is shown, so a quantity of 3 appears as "3.0".
        txtQty.setText("" + tQty);
        setPartList();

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

    /**
     * A null part passed to the dialog means the dialog starts with no existing part, for adding a
     * new one to this job.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAddPart:
                ManageReportPartsDialogFragment fragment = ManageReportPartsDialogFragment.newInstance(jobId);
                fragment.setClsJobParts(null);
                ((MainFragmentActivity) getActivity()).showDialog(fragment);
                break;
        }
    }

    public void setPartList() {
        getPartListFromDataBase();
    }
}
