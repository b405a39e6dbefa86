package com.app.scc.fragment;

import com.app.scc.MainFragmentActivity;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsHistoryLogs;

import java.util.ArrayList;

/**
 * Lists the history of the job's call pad from its earlier jobs, the way HistoryLogsFragment lists
 * the job's own history.
 */
public class PreviousHistoryFragment extends HistoryLogsFragment {

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).setHeaderTitle("Previous History");
	}

	@Override
	protected ArrayList<ClsHistoryLogs> getDataFromDatabase() {
		return QueryDatabase.getInstance().getPreviousHistoryLogsData(getJobId());
	}
}
