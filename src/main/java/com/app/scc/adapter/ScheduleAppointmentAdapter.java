/*
 * Backs a ListView of ClsScheduleAppointment rows. The list field starts empty and setList swaps
 * in the caller's list, while getView fills each recycled row through the ViewHolder kept in the
 * row's tag. A row shows the reference with a leading "#", the stored date in day-month-year form,
 * the time frame, the technician, and an icon that getStatusIcon picks from the job status number.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.scc.R;
import com.app.scc.model.ClsScheduleAppointment;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

/**
 * Read-only rows of a job's appointments: reference, date, time frame, technician and the status
 * icon (the same icons as ManageAppointmentAdapter).
 */
public class ScheduleAppointmentAdapter extends BaseAdapter {

    /**
     * Holds the caller's own list once setList has run, so changes the caller makes show only
     * after notifyDataSetChanged.
     */
    private ArrayList<ClsScheduleAppointment> list;
    private LayoutInflater inflater;

    public ScheduleAppointmentAdapter(Context context) {
        this.list = new ArrayList<>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the row's five views so a recycled row skips findViewById. It is stored as the row
     * view's tag.
     */
    private class ViewHolder {
        private TextView txtRefNo, txtAppointmentDate, txtTimeFrame, txtTechnician;
        private ImageView imgStatus;

        public ViewHolder(View view) {
            txtRefNo = (TextView) view.findViewById(R.id.txtRefNo);
            txtAppointmentDate = (TextView) view.findViewById(R.id.txtAppointmentDate);
            txtTimeFrame = (TextView) view.findViewById(R.id.txtTimeFrame);
            txtTechnician = (TextView) view.findViewById(R.id.txtTechnician);
            imgStatus = (ImageView) view.findViewById(R.id.imgStatus);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ClsScheduleAppointment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder attached. Otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_schedule_appointment, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClsScheduleAppointment item = getItem(position);
        // An empty reference shows nothing rather than a lone "#". For example, "A12" shows as
        // "#A12".
        holder.txtRefNo.setText(Utility.isNotEmpty(item.getAppointmentRefNo()) ? "#" + item.getAppointmentRefNo() : "");
        // Reads the date in the stored yyyy-MM-dd'T'HH:mm:ss pattern and shows it in the "dd MMM
        // yyyy" pattern.
        holder.txtAppointmentDate.setText(Utility.convertDateToFormatTemp(item.getAppointmentDate(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", false));
        holder.txtTimeFrame.setText(Utility.filter(item.getApptTimeFrame()));
        holder.txtTechnician.setText(Utility.filter(item.getTechnicianName()));
        // The status arrives as text, and Utility.getInt turns it into the number that
        // getStatusIcon switches on.
        holder.imgStatus.setImageResource(getStatusIcon(Utility.getInt(item.getJobStatus())));
        return convertView;
    }

    /**
     * Statuses 1 to 5 and 20 each have an icon; for example, 3 gives ic_complete and 20 gives
     * ic_block. Any other value returns 0, which names no drawable.
     */
    private int getStatusIcon(int status) {
        switch (status) {
            case 1:
                return R.drawable.ic_timeframe_sent;
            case 2:
                return R.drawable.ic_arrived;
            case 3:
                return R.drawable.ic_complete;
            case 4:
                return R.drawable.ic_incomplete;
            case 5:
                return R.drawable.ic_reviewed;
            case 20:
                return R.drawable.ic_block;
            default:
                return 0;
        }
    }

    public ArrayList<ClsScheduleAppointment> getList() {
        return list;
    }

    /**
     * Precondition: list must be non-null, because getCount calls size() on it.
     */
    public void setList(ArrayList<ClsScheduleAppointment> list) {
        this.list = list;
    }
}
