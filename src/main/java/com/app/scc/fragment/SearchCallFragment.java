/*
 * Shows today's jobs for the logged-in user and company, read from the local database once in
 * onActivityCreated. Tapping a row copies that row's job, customer, appointment and job reference
 * ids into a new ClsAppointment and opens the job detail screen through Utility. The filter icon
 * switches to a new SearchFilterFragment. onResume sets the header to "Today's Job" and shows the
 * nav menu.
 */
package com.app.scc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.SearchCallAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsAppointment;
import com.app.scc.model.ClsSearchCall;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class SearchCallFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {

    private static final String TAG =SearchCallFragment.class.getSimpleName() ;
    private ListView listSearchCall;
    private SearchCallAdapter searchCallAdapter;
    private ImageView imgFilter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_call, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listSearchCall = (ListView) view.findViewById(R.id.listSearchCall);
        // This fragment handles row taps itself, in onItemClick.
        listSearchCall.setOnItemClickListener(this);

        TextView txtNoItem = (TextView) view.findViewById(R.id.txtNoItem);
        // txtNoItem replaces the list when the query returns no rows.
        listSearchCall.setEmptyView(txtNoItem);

        imgFilter=(ImageView)view.findViewById(R.id.imgFilter);
        imgFilter.setOnClickListener(this);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded here because listSearchCall is only set once onViewCreated has run.
        setAdapter();
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Today's Job");
        ((MainFragmentActivity) getActivity()).setNavMenu(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The position indexes the adapter's list directly. This matches the tapped row because no
        // header views are added to this ListView.
        ClsSearchCall searchCall = searchCallAdapter.getList().get(position);
        // Only the four ids below are copied; every other field of the appointment keeps its
        // default.
        ClsAppointment appointment = new ClsAppointment();
        appointment.setJobId(searchCall.getJobId());
        appointment.setCustId(searchCall.getCustId());
        appointment.setAppointmentId(searchCall.getAppointmentId());
        appointment.setJobRefNo(searchCall.getJobRefNo());
        Utility.switchToManageJobDetailFragment(getActivity(), appointment, true);
    }

    /**
     * The adapter is created once and reused; each call replaces its rows with a fresh query.
     */
    private void setAdapter() {
        if (searchCallAdapter == null) {
            searchCallAdapter = new SearchCallAdapter(getActivity());
        }
        searchCallAdapter.setList(getDataFromDatabase());
        listSearchCall.setAdapter(searchCallAdapter);
    }

    private ArrayList<ClsSearchCall> getDataFromDatabase() {
        // Rows are scoped by both the user id and the company id from preferences.
        return QueryDatabase.getInstance().getSearchCallData(PreferenceData.getUserId(), PreferenceData.getCompanyId());
    }

    @Override
    public void onClick(View view) {
       int id = view.getId();
        // Compared by id rather than with a switch; imgFilter is the only view registered with
        // this listener.
        if (id == R.id.imgFilter) {
            // A new filter fragment is created on each tap and switched in under its class's
            // simple name as the tag.
            Fragment fragment = new SearchFilterFragment();
            ((MainFragmentActivity) getActivity()).switchFragment(fragment, SearchFilterFragment.class.getSimpleName(), true);
       }
    }
}
