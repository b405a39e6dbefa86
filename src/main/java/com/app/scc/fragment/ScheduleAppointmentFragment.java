/*
 * Lists the schedule-appointment rows stored for one job, with a "no item" text shown when the
 * query returns none. setJobId must be called before onActivityCreated, where the single query
 * runs through setAdapter. appointmentId is held through its getter and setter, but nothing in the
 * display path reads it. onResume sets the header title and hides the nav menu.
 */
package com.app.scc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.ScheduleAppointmentAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsScheduleAppointment;

import java.util.ArrayList;

public class ScheduleAppointmentFragment extends Fragment {

    private ListView listSchEquip;
    private ScheduleAppointmentAdapter scheduleAppointmentAdapter;
    private String appointmentId, jobId;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_appointment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listSchEquip = (ListView) view.findViewById(R.id.listSchEquip);
        TextView txtNoItem = (TextView) view.findViewById(R.id.txtNoItem);
        // The ListView shows txtNoItem instead of the list whenever the adapter has zero rows.
        listSchEquip.setEmptyView(txtNoItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded here because the list view is only available after onViewCreated.
        setAdapter();
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Schedule Appointment");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    /**
     * The adapter is created once and reused; each call replaces its rows with a fresh query
     * result.
     */
    private void setAdapter() {
        if (scheduleAppointmentAdapter == null) {
            scheduleAppointmentAdapter = new ScheduleAppointmentAdapter(getActivity());
        }
        scheduleAppointmentAdapter.setList(getDataFromDatabase());
        listSchEquip.setAdapter(scheduleAppointmentAdapter);
    }

    private ArrayList<ClsScheduleAppointment> getDataFromDatabase() {
        // A null jobId is passed straight to the query.
        return QueryDatabase.getInstance().getScheduleAppointmentData(jobId);
    }


    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
