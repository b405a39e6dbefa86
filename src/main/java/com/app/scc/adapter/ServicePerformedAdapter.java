/*
 * Backs the invoice's services-performed ListView, binding each ClsServicePerformed to a row with
 * its description, start and end times, and delete and arrow markers. The adapter itself listens
 * to the delete views. getView stores the row position in the delete view's tag, and onClick reads
 * it back, asks for confirmation and removes that item. Two static flags of
 * ManageAccountingDetailsFragment steer it: isEnabled decides whether rows can be edited, and
 * isNewInvoice decides whether a deletion is also written to JobServicePerformed through
 * QueryDatabase.
 */
package com.app.scc.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.fragmanageaccount.ManageAccountingDetailsFragment;
import com.app.scc.model.ClsServicePerformed;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

/**
 * Lists the services performed on an invoice. Default services (from the job's report) cannot be
 * opened or deleted. For an existing invoice, deletion is also written to the database.
 */
public class ServicePerformedAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<ClsServicePerformed> list;
    private LayoutInflater inflater;
    /**
     * Kept for the confirmation dialog and the toast that onClick shows.
     */
    private Context context;

    public ServicePerformedAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ClsServicePerformed getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_service_performed, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Default services and a locked invoice hide delete and arrow but keep their space.
        boolean editable = !getItem(i).isDefault() && ManageAccountingDetailsFragment.isEnabled;
        // Visibility is set on every bind, not only when hiding, because a recycled row may still
        // carry the state of the item it showed before.
        holder.txtDelete.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
        holder.txtArrow.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
        holder.txtDescription.setText(Utility.filter(getItem(i).getDesc()));
        // Both times are read in the stored ISO pattern and shown with date and time, for example
        // "12 Mar 2024 09:00".
        holder.txtStartTime.setText(Utility.convertDateToFormat(getItem(i).getStartTime(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm", false));
        holder.txtEndTime.setText(Utility.convertDateToFormat(getItem(i).getEndTime(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm", false));

        // The position is rebound on every call because recycled rows move between positions, and
        // onClick relies on this tag to find the item.
        holder.txtDelete.setTag(i);
        // Attached even when the delete view is invisible, since an invisible view receives no
        // taps.
        holder.txtDelete.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txtDelete) {
            // The tag holds the boxed int set in getView, so the cast unboxes it. It is read
            // before the dialog opens and captured for the answer callback.
            final int pos = (int) view.getTag();
            ProgressDialogUtility.showAlertWithClickEvent(context, R.string.service_performed,
                    R.string.are_you_sure_you_want_to_delete, false, true, new ProgressDialogUtility.OnDialogButtonClick() {
                        @Override
                        public void onDialogButtonClick(int which) {
                            // Only the answer value 1 removes the service. Any other answer leaves
                            // both the list and the database as they are.
                            if (which == 1) {
                                // A new invoice keeps its services in memory only; otherwise the
                                // row is marked deleted and pending upload.
                                if (!ManageAccountingDetailsFragment.isNewInvoice) {
                                    ContentValues values = new ContentValues();
                                    // QueryDatabase.updateServicePerformedDataToJobAppointment
                                    // upserts by ServicePerformedId. It updates the existing row
                                    // carrying this id, or inserts a new row when none matches.
                                    values.put("ServicePerformedId", getItem(pos).getServicePerformedId());
                                    values.put("IsDeleted", true);
                                    values.put("is_sync", false);
                                    String syncDate = Utility.getCurrentSyncDateTime();
                                    values.put("sync_date", syncDate);
                                    values.put("sync_date_millis", Utility.getCurrentSyncMillis(syncDate));
                                    QueryDatabase.getInstance().updateServicePerformedDataToJobAppointment(values);
                                }
                                MainFragmentActivity.toast(context, "Service removed successfully");
                                // Removal comes after the database write, so getItem(pos) above
                                // still read the tapped item. notifyDataSetChanged then rebinds
                                // the rows, which refreshes every delete tag to its new position.
                                list.remove(pos);
                                notifyDataSetChanged();
                            }
                        }
                    }, R.string.ok, R.string.cancel);
        }
    }

    /**
     * Holds the five views of one row and is stored as the row view's tag.
     */
    private class ViewHolder {
        TextView txtDescription, txtStartTime, txtEndTime, txtDelete, txtArrow;

        public ViewHolder(View view) {
            txtDescription = (TextView) view.findViewById(R.id.txtDescription);
            txtStartTime = (TextView) view.findViewById(R.id.txtStartTime);
            txtEndTime = (TextView) view.findViewById(R.id.txtEndTime);
            txtDelete = (TextView) view.findViewById(R.id.txtDelete);
            txtArrow = (TextView) view.findViewById(R.id.txtArrow);
        }
    }

    public ArrayList<ClsServicePerformed> getList() {
        return list;
    }

    /** Keeps the caller's list itself; null (no invoice screen found) shows an empty list. */
    public void setList(ArrayList<ClsServicePerformed> list) {
        this.list = list == null ? new ArrayList<ClsServicePerformed>() : list;
    }
}
