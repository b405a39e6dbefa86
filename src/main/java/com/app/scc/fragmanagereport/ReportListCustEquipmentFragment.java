/*
 * Lists a customer's equipment for a job, queried by jobId and custId, so an item can be chosen
 * for the job. Tapping a row opens ManageReportEquipmentViewFragment in editable mode for that
 * row's customer equipment id. The add button opens the same screen with no id, to enter new
 * equipment. Both paths pass jobId and custId on and add the screen to the back stack. The caller
 * must set both ids before the view is created, because onActivityCreated runs the query with
 * them.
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
import com.app.scc.adapter.ReportListCustEquipmentAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsEquipment;

import java.util.ArrayList;

public class ReportListCustEquipmentFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    private ListView listEquipment;
    private ImageButton imgAddEqp;
    private ReportListCustEquipmentAdapter equipmentAdapter;

    private String jobId;
    private String custId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_list_cust_equipment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listEquipment = (ListView) view.findViewById(R.id.listEquipment);
        TextView txtNoItem = (TextView) view.findViewById(R.id.txtNoItem);
        // ListView shows txtNoItem in place of the list while the query returns no rows.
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
        // Header title and nav menu are set again on every resume, so they are restored when Back
        // returns to this screen. The cast needs the host to be MainFragmentActivity.
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Add Equipment");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    private void setAdapter() {
        // The adapter receives jobId only when it is first created, so a later setJobId call does
        // not reach an existing adapter.
        if (equipmentAdapter == null) {
            equipmentAdapter = new ReportListCustEquipmentAdapter(getActivity());
            equipmentAdapter.setJobId(jobId);
        }

        // The list is queried again each time the view is rebuilt, so equipment added on the
        // pushed screen appears on return.
        equipmentAdapter.setList(getDataFromDatabase());
        listEquipment.setAdapter(equipmentAdapter);
    }

    private ArrayList<ClsEquipment> getDataFromDatabase() {
        // Both ids are passed to the query; a null id is passed through as it is.
        return QueryDatabase.getInstance().getListCustEquipmentData(jobId,custId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAddEqp:
                ManageReportEquipmentViewFragment fragment = new ManageReportEquipmentViewFragment();
                // No customer equipment id is given here; an id is set only when an existing row
                // is tapped.
                fragment.setCustEqpId(null);
                fragment.setEditable(true);
                fragment.setCustId(custId);
                fragment.setJobId(jobId);
                ((MainFragmentActivity) getActivity()).switchFragment(fragment, ManageReportEquipmentViewFragment.class.getSimpleName(), true);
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
        // position indexes the adapter's current list, and that row's customer equipment id
        // selects the item to show.
        fragment.setCustEqpId(equipmentAdapter.getList().get(position).getCustEquipId());
        fragment.setEditable(true);
        fragment.setCustId(custId);
        fragment.setJobId(jobId);
        ((MainFragmentActivity) getActivity()).switchFragment(fragment, ManageReportEquipmentViewFragment.class.getSimpleName(), true);
    }
}
