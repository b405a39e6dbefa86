/*
 * Lists the equipment recorded for one job in the local database and opens the equipment detail
 * screen when a row is tapped. setJobId must be called before onActivityCreated, because
 * setAdapter queries with getJobId then. A tap builds ManageReportEquipmentViewFragment with the
 * row's customer equipment id and hands it to MainFragmentActivity.switchFragment under its
 * class-name tag.
 */
package com.app.scc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.EquipmentAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.fragmanagereport.ManageReportEquipmentViewFragment;
import com.app.scc.model.ClsEquipment;

import java.util.ArrayList;

public class EquipmentFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private ListView listEquipment;
	private EquipmentAdapter equipmentAdapter;
	private String jobId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_equipment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listEquipment = (ListView) view.findViewById(R.id.listEquipment);
		TextView txtEmptyView = (TextView) view.findViewById(R.id.txtNoItem);
		// The list shows txtNoItem whenever the adapter has no rows.
		listEquipment.setEmptyView(txtEmptyView);
		listEquipment.setOnItemClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so listEquipment is already bound when the adapter is
		// attached.
		setAdapter();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity())
				.setHeaderTitle("Equipment");
		((MainFragmentActivity) getActivity()).setNavMenu(false);
	}

	/**
	 * The adapter is created once and reused, but its list is reloaded from the database on every
	 * call.
	 */
	private void setAdapter() {
		if (equipmentAdapter == null) {
			equipmentAdapter = new EquipmentAdapter(getActivity());
		}
		equipmentAdapter.setList(getDataFromDatabase());
		listEquipment.setAdapter(equipmentAdapter);
	}

	private ArrayList<ClsEquipment> getDataFromDatabase() {
		return QueryDatabase.getInstance().getEquipmentData(getJobId());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (equipmentAdapter == null) {
			return;
		}
		// position indexes the same list that setAdapter loaded into the adapter.
		ClsEquipment clsEquipment = equipmentAdapter.getList().get(position);
		ManageReportEquipmentViewFragment manageReportEquipmentViewFragment = new ManageReportEquipmentViewFragment();
		manageReportEquipmentViewFragment.setCustEqpId(clsEquipment
				.getCustEquipId());
		((MainFragmentActivity) getActivity()).switchFragment(
				manageReportEquipmentViewFragment,
				ManageReportEquipmentViewFragment.class.getSimpleName(), true);
	}

	public String getJobId() {
		return jobId;
	}

	/**
	 * Must be set before the fragment reaches onActivityCreated, or the query runs with a null job
	 * id.
	 */
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

}
