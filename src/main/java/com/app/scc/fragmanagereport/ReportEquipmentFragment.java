/*
 * Lists the equipment recorded for one job, read from the database by jobId. An empty list shows
 * the no-item text. Tapping a row opens ManageReportEquipmentViewFragment in editable mode for
 * that row's customer equipment id. The add button opens ReportListCustEquipmentFragment so
 * equipment can be picked from the customer's list. The caller must set jobId and custId before
 * the view is created, because onActivityCreated builds the list from them.
 */
package com.app.scc.fragmanagereport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.ReportEquipmentAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsEquipment;

import java.util.ArrayList;

public class ReportEquipmentFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listEquipment;
    private ImageButton imgAddEqp;
    private ReportEquipmentAdapter equipmentAdapter;

    private String jobId;
    private String custId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_equipment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listEquipment = (ListView) view.findViewById(R.id.listEquipment);
        TextView txtNoItem = (TextView) view.findViewById(R.id.txtNoItem);
        // ListView shows txtNoItem in place of the list while the adapter holds no rows.
        listEquipment.setEmptyView(txtNoItem);
        listEquipment.setOnItemClickListener(this);

        imgAddEqp = (ImageButton) view.findViewById(R.id.imgAddEqp);

        imgAddEqp.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAdapter();
    }

    @Override
    public void onResume() {
        // Header title and nav menu are set again on every resume, so returning from a pushed
        // screen restores them. The cast needs the host activity to be MainFragmentActivity.
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Equipment");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    /**
     * The adapter is created once and reused, but its ids and list are refreshed on every call.
     * This lets a rebuilt view show rows added on screens pushed from here.
     */
    private void setAdapter() {
        if (equipmentAdapter == null) {
            equipmentAdapter = new ReportEquipmentAdapter(getActivity());
        }

        equipmentAdapter.setJobId(jobId);
        equipmentAdapter.setCustId(custId);
        equipmentAdapter.setList(getDataFromDatabase());
        listEquipment.setAdapter(equipmentAdapter);
    }

    private ArrayList<ClsEquipment> getDataFromDatabase() {
        return QueryDatabase.getInstance().getEquipmentData(jobId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAddEqp:

                // Passes both ids so the pick list can query the customer's equipment for this
                // job. The screen is added to the back stack, so Back returns here.
                ReportListCustEquipmentFragment equipmentFragment = new ReportListCustEquipmentFragment();
                equipmentFragment.setJobId(jobId);
                equipmentFragment.setCustId(custId);
                ((MainFragmentActivity) getActivity()).switchFragment(equipmentFragment, ReportListCustEquipmentFragment.class.getSimpleName(), true);
                break;

            default:
                break;
        }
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ManageReportEquipmentViewFragment fragment = new ManageReportEquipmentViewFragment();
        // position indexes the adapter's current list, which matches the rows the ListView shows.
        fragment.setCustEqpId(equipmentAdapter.getList().get(position).getCustEquipId());
        fragment.setEditable(true);
        fragment.setCustId(custId);
        ((MainFragmentActivity) getActivity()).switchFragment(fragment, ManageReportEquipmentViewFragment.class.getSimpleName(), true);
    }
}
