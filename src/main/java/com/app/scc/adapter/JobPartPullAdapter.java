/*
 * Lists appointments with parts to pull. Each row shows the job reference and customer, the total
 * quantity of parts, and a nested ListView of the job's part orders. Each bind builds a fresh
 * JobPartsPullChildAdapter with the current editable flag, job id, row position and part list,
 * then sizes the nested list to fit all its children so it shows in full inside the outer row.
 * setEditable and updateList change state without refreshing, so a notifyDataSetChanged is needed
 * for new child adapters to be built.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.R;
import com.app.scc.model.ClsAppointment;
import com.app.scc.model.ClsJobPartsOrder;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class JobPartPullAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ClsAppointment> list;
    private LayoutInflater inflater;
    private boolean isEditable = false;

    public JobPartPullAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class ViewHolder {
        private TextView txtJobTitle;
        private TextView txtJobPartCount;
        private ListView listJobPart;

        public ViewHolder(View view) {
            txtJobTitle = (TextView) view.findViewById(R.id.txtJobTitle);
            txtJobPartCount = (TextView) view.findViewById(R.id.txtJobPartCount);
            listJobPart = (ListView) view.findViewById(R.id.listJobPart);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ClsAppointment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_part_pull_parent, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtJobTitle.setText("Job# " + getItem(position).getJobRefNo() + " - " + getItem(position).getCustomerName());

        // Adds up quantity strings, counting an empty quantity as 0; a non-numeric one makes
        // parseInt throw. For quantities "2", "" and "1" the total is 3, shown as "3 Parts".
        int totalQty = 0;
        for (ClsJobPartsOrder clsJobPart : getItem(position).getJobPartsOrders()) {
            totalQty += (Utility.isNotEmpty(clsJobPart.getQty()) ? Integer.parseInt(clsJobPart.getQty()) : 0);
        }

        // Only totals above 1 get the plural, so both 0 and 1 show "Part".
        holder.txtJobPartCount.setText(totalQty + (totalQty > 1 ? " Parts" : " Part"));

        // A new child adapter is built on every bind, so a recycled row never keeps the previous
        // row's parts or editable state.
        holder.listJobPart.setAdapter(getAdapter(getItem(position).getJobId(), getItem(position).getJobPartsOrders(), position));

        // Runs after setAdapter because the height is measured from the new adapter's rows.
        Utility.setListViewHeightBasedOnChildren(holder.listJobPart);

        return convertView;
    }

    public ArrayList<ClsAppointment> getList() {
        return list;
    }

    public void setList(ArrayList<ClsAppointment> list) {
        this.list = list;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    /**
     * The child adapter receives this adapter's editable flag as it stands at bind time, along
     * with the job id, the parent row position and the part list.
     */
    private JobPartsPullChildAdapter getAdapter(String jobId, ArrayList<ClsJobPartsOrder> partList, int position) {
        JobPartsPullChildAdapter adapter = new JobPartsPullChildAdapter(context);
        adapter.setEditable(isEditable);
        adapter.setJobId(jobId);
        adapter.setParentPosition(position);
        adapter.setList(partList);
        return adapter;
    }

    /**
     * Replaces the part orders on the appointment at that position; the displayed row changes only
     * after the next rebind.
     */
    public void updateList(ArrayList<ClsJobPartsOrder> jobPartsOrders, int position) {
        getItem(position).setJobPartsOrders(jobPartsOrders);
    }
}
