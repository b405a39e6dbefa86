/*
 * Lists the call-history logs for one job, loaded from the local database, with txtNoItem as the
 * empty view. setJobId must be called before onActivityCreated, since setAdapter queries with
 * getJobId then. onResume sets the header title from R.string.call_history and passes false to
 * setNavMenu.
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
import com.app.scc.adapter.HistoryLogsAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsHistoryLogs;

import java.util.ArrayList;

public class HistoryLogsFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private ListView listHistoryLogs;
	private HistoryLogsAdapter historyLogsAdapter;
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
		return inflater.inflate(R.layout.fragment_history_logs, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listHistoryLogs = (ListView) view.findViewById(R.id.listHistoryLogs);
		TextView txtEmptyView = (TextView) view.findViewById(R.id.txtNoItem);
		listHistoryLogs.setEmptyView(txtEmptyView);
		listHistoryLogs.setOnItemClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setAdapter();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity())
				.setHeaderTitle(getString(R.string.call_history));
		((MainFragmentActivity) getActivity()).setNavMenu(false);
	}

	/**
	 * Reuses a single adapter instance but reloads its list from the database on each call.
	 */
	private void setAdapter() {
		if (historyLogsAdapter == null) {
			historyLogsAdapter = new HistoryLogsAdapter(getActivity());
		}
		historyLogsAdapter.setList(getDataFromDatabase());
		listHistoryLogs.setAdapter(historyLogsAdapter);
	}

	/**
	 * Being protected, a subclass can override this method to supply a different list.
	 */
	protected ArrayList<ClsHistoryLogs> getDataFromDatabase() {
		return QueryDatabase.getInstance().getHistoryLogsData(getJobId());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (historyLogsAdapter == null) {
			return;
		}
	}

	public String getJobId() {
		return jobId;
	}

	/**
	 * Must be set before onActivityCreated so the query uses the right job.
	 */
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
}
