/*
 * Backs the call-search ListView with ClsSearchCall rows. setList swaps in the caller's list, and
 * getView binds each row through a ViewHolder cached in the recycled view's tag. Each row shows
 * the job reference prefixed with "#", the customer, the address, the appointment date in "dd MMM
 * yyyy" form and the time frame.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.scc.R;
import com.app.scc.model.ClsSearchCall;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

/**
 * Rows of found calls: job reference, customer, address, date and time frame. A row tap reaches
 * the list's OnItemClickListener, so rows hold no focusable views.
 */
public class SearchCallAdapter extends BaseAdapter {

    /**
     * Shared with the caller after setList, so changes to it show only after notifyDataSetChanged.
     */
    private ArrayList<ClsSearchCall> list;
    private LayoutInflater inflater;

    public SearchCallAdapter(Context context) {
        this.list = new ArrayList<>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class ViewHolder {
        private TextView txtJobRefNo, txtCustomerName, txtAddress, txtAppointmentDate, txtTimeFrame;

        public ViewHolder(View view) {
            txtJobRefNo = (TextView) view.findViewById(R.id.txtJobRefNo);
            txtCustomerName = (TextView) view.findViewById(R.id.txtCustomerName);
            txtAddress = (TextView) view.findViewById(R.id.txtAddress);
            txtAppointmentDate = (TextView) view.findViewById(R.id.txtAppointmentDate);
            txtTimeFrame = (TextView) view.findViewById(R.id.txtTimeFrame);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ClsSearchCall getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row view is inflated with a null parent only when none is offered for reuse. Later
        // binds take the holder back from the tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_search_call, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClsSearchCall item = getItem(position);
        // Unlike ScheduleAppointmentAdapter, the "#" is prefixed to whatever Utility.filter
        // returns, with no check for an empty reference.
        holder.txtJobRefNo.setText("#" + Utility.filter(item.getJobRefNo()));
        holder.txtCustomerName.setText(Utility.filter(item.getCustomerName()));
        holder.txtAddress.setText(Utility.filter(item.getAddress()));
        holder.txtAppointmentDate.setText(Utility.convertDateToFormatTemp(item.getAppointmentDate(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", false));
        holder.txtTimeFrame.setText(Utility.filter(item.getApptTimeFrame()));
        return convertView;
    }

    public ArrayList<ClsSearchCall> getList() {
        return list;
    }

    /**
     * Precondition: list must be non-null, because getCount reads its size.
     */
    public void setList(ArrayList<ClsSearchCall> list) {
        this.list = list;
    }
}
