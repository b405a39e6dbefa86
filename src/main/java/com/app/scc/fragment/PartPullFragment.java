/*
 * Lists the signed-in user's appointments for part pulling, and opens the not-yet-returned parts
 * screen when its label is tapped. onViewCreated finds the list and wires up its empty-state text.
 * onActivityCreated then fills the list through setAdapter, so the list view must exist before
 * setAdapter runs. The adapter is kept in a field and reused, and updateAdapter passes changed
 * part orders for one job to it once it exists.
 */
package com.app.scc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.JobPartPullAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsAppointment;
import com.app.scc.model.ClsJobPartsOrder;
import com.app.scc.prefs.PreferenceData;

import java.util.ArrayList;

public class PartPullFragment extends Fragment implements View.OnClickListener {

	private JobPartPullAdapter jobPartPullAdapter;

	private ListView listJobPartPull;
	private boolean isEditable = false;
	private LinearLayout linBottom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_part_pull, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listJobPartPull = (ListView) view.findViewById(R.id.listJobPartPull);
		TextView txtNoData = (TextView) view.findViewById(R.id.txtNoItem);
		// The list shows the no-item text by itself whenever the adapter has no rows.
		listJobPartPull.setEmptyView(txtNoData);

		TextView txtPartsNotReturned = (TextView) view.findViewById(R.id.txtPartsNotYetReturned);
		txtPartsNotReturned.setOnClickListener(this);
	}

	/**
	 * Reads the user and company ids from preferences and queries the local database for their
	 * appointments, passing the true flag through unchanged.
	 */
	private ArrayList<ClsAppointment> getDataFromDatabase() {
		String uid = PreferenceData.getUserId();
		String cid = PreferenceData.getCompanyId();
		return QueryDatabase.getInstance().getAppointmentData(uid, cid, true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setAdapter();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).setHeaderTitle("Parts Pull Management");
		((MainFragmentActivity) getActivity()).setNavMenu(false);
	}

	/**
	 * The adapter is created on the first call only, so later calls refill the same instance with
	 * a fresh database query. It is always set non-editable here.
	 */
	public void setAdapter() {
		if (jobPartPullAdapter == null) {
			jobPartPullAdapter = new JobPartPullAdapter(getActivity());
		}
		jobPartPullAdapter.setEditable(false);
		jobPartPullAdapter.setList(getDataFromDatabase());
		listJobPartPull.setAdapter(jobPartPullAdapter);
	}
	
	/**
	 * Does nothing if called before setAdapter has created the adapter.
	 */
	public void updateAdapter(ArrayList<ClsJobPartsOrder> list, int jobId){
		if(jobPartPullAdapter != null){
			jobPartPullAdapter.updateList(list, jobId);
		}
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtPartsNotYetReturned:
			PartsNotYetReturnedFragment fragment = new PartsNotYetReturnedFragment();
			((MainFragmentActivity) getActivity()).switchFragment(fragment, PartsNotYetReturnedFragment.class.getSimpleName(), true);
			break;
		}
	}
	
	/**
	 * Registers this fragment's class name as the activity's current top screen each time it
	 * starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		((MainFragmentActivity) getActivity())
		.setCurrentTop(PartPullFragment.class.getSimpleName());
	}
}
