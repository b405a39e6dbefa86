/*
 * Shows one job's details as text — zone, source, office, department, dispatch and authorization
 * values, notes, service rate and complaint — plus its status in a spinner and an in-shop check
 * box. The status choices are loaded from MyEnum.getStatusList in onCreate. The job's row is read
 * from the local database in onActivityCreated, so the job id must be set through setJobId before
 * then. When the spinner reports a selection, that status is written to the job and a confirmation
 * toast is shown.
 */
package com.app.scc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.enums.MyEnum;
import com.app.scc.interfaces.OnItemSelected;
import com.app.scc.model.ClsOtherDetails;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.ui.CustomSpinner;

import java.util.ArrayList;

public class OtherDetailsFragment extends Fragment implements OnItemSelected {
	private String jobId;
	
	private TextView txtSpinnerZone, txtSpinnerSource, txtSpinnerOffice, txtSpinnerDept, txtDispatchNo, txtLimit,
			txtAuth, txtAuthLimit, txtCustomerNotes, txtNextJobCount, txtServiceRate, txtCustomerComplaint;
	private CustomSpinner spinnerStatus;
	private ArrayList<ClsKeyValue> listStatus = new ArrayList<ClsKeyValue>();
	private CheckBox checkInShop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is emptied before it is filled, so each fill leaves every status in it once.
		if(listStatus != null){
			listStatus.clear();
			listStatus.addAll(MyEnum.getStatusList());	
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_other_details, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		txtSpinnerZone = (TextView) view.findViewById(R.id.txtSpinnerZone);
		txtSpinnerSource = (TextView) view.findViewById(R.id.txtSpinnerSource);
		txtSpinnerOffice = (TextView) view.findViewById(R.id.txtSpinnerOffice);
		txtSpinnerDept = (TextView) view.findViewById(R.id.txtSpinnerDept);
		txtDispatchNo = (TextView) view.findViewById(R.id.txtDispatchNo);
		txtLimit = (TextView) view.findViewById(R.id.txtLimit);
		txtAuth = (TextView) view.findViewById(R.id.txtAuth);
		txtAuthLimit = (TextView) view.findViewById(R.id.txtAuthLimit);
		txtCustomerNotes = (TextView) view.findViewById(R.id.txtCustomerNotes);
		txtNextJobCount = (TextView) view.findViewById(R.id.txtNextJobCount);
		txtServiceRate = (TextView) view.findViewById(R.id.txtServiceRate);
		txtCustomerComplaint = (TextView) view.findViewById(R.id.txtCustomerComplaint);
		spinnerStatus = (CustomSpinner) view.findViewById(R.id.spinnerStatus);
		spinnerStatus.setOnItemSelected(this);
		// Disabled right after its listener is attached, so the spinner opens showing the job's
		// stored status rather than taking input.
		spinnerStatus.setEnabled(false);

		checkInShop = (CheckBox) view.findViewById(R.id.checkInShop);

	}

	@Override
	public void onItemSelected(Object obj) {
		// A null selection carries no status key, so nothing is written.
		if(obj == null)
			return;
		
		// Only ClsKeyValue items carry a status key; other objects are ignored with no database
		// write and no toast.
		if (obj instanceof ClsKeyValue) {
			ClsKeyValue status = (ClsKeyValue) obj;
			// updating status to job
			QueryDatabase.getInstance().updateJobStatusToJob(getJobId(),  status.getKey());
			MainFragmentActivity.toast(getActivity(), R.string.job_status_update_succ);

		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so every view that setData fills has already been found.
		setData();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).setHeaderTitle("Other Details");
		((MainFragmentActivity) getActivity()).setNavMenu(false);
	}

	// setting data from database
	private void setData() {
		ClsOtherDetails details = QueryDatabase.getInstance().getOtherDetails(getJobId());
		// With no row for the job id, every view keeps its layout default and the spinner is given
		// no choices.
		if(details ==null){
			return;
		}
		
		txtSpinnerZone.setText(details.getZoneName());
		txtSpinnerSource.setText(details.getSourceName());
		txtSpinnerOffice.setText(details.getOfficeName());
		txtSpinnerDept.setText(details.getDeptName());
		txtDispatchNo.setText(details.getDispatchNo());
		txtLimit.setText(details.getDispatchLimit());
		txtAuth.setText(details.getAuthNo());
		txtAuthLimit.setText(details.getAuthAmount());
		txtCustomerNotes.setText(details.getCustomerNote());
		txtNextJobCount.setText(details.getNextJobCount());
		txtServiceRate.setText(details.getServiceRate());
		txtCustomerComplaint.setText(details.getCustomerComplaint());

		// The spinner gets the full status list from onCreate first, and only then is the job's
		// stored status id chosen among those choices.
		spinnerStatus.setData(listStatus);
		spinnerStatus.setSelectedKey(details.getStatusId());
		spinnerStatus.setSelection();

		// The check box shows the stored in-shop flag.
		checkInShop.setChecked(details.isInShop());
		
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

}
