/*
 * Binds a job's parts to list rows and handles editing and deleting them. The constructor reads
 * the current user's location name and loads the stock records for that location. getView formats
 * each part's quantity, price and total, and shows the edit and delete controls only when the
 * adapter is editable. A confirmed delete marks the part deleted in the database and adds its
 * quantity back to the matching stock record. It then drops the row, asks JobPartFragment to
 * recompute its total and broadcasts a "job_part" notice.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.fragmanagereport.ManageReportPartsDialogFragment;
import com.app.scc.fragment.JobPartFragment;
import com.app.scc.model.ClsJobParts;
import com.app.scc.model.ClsJobPartsList;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class JobPartsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Rows the list view shows. The list starts empty and is filled only through setList.
     */
    private ArrayList<ClsJobParts> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * When false, getView hides the edit and delete controls on every row.
     */
    private boolean isEditable = false;
    private String jobId;
    /**
     * The user's location name, read once in the constructor and shown for rows that have no
     * location of their own.
     */
    private String locName, locId;
    /**
     * Stock records for the user's location. refreshList reloads them, and a delete searches them
     * for the stock record to restore.
     */
    private ArrayList<ClsJobPartsList> partsLists = new ArrayList<>();

    public JobPartsAdapter(Context context, ArrayList<ClsJobPartsList> list) {
        this.context = context;
        this.list = new ArrayList<ClsJobParts>();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        locName = Utility.filter(QueryDatabase.getInstance().getLocationNameFromUserId(PreferenceData.getUserId()));
        locId = QueryDatabase.getInstance().getLocationIdFromUserId(PreferenceData.getUserId());

        refreshList();
    }

    /**
     * Replaces partsLists with the part list for the current user's location, queried again on
     * each call so the stock values match what the database holds at that moment.
     */
    private void refreshList() {

        if (!partsLists.isEmpty()) {
            partsLists.clear();

        }

        partsLists = QueryDatabase.getInstance().
                getJobPartList(QueryDatabase.getInstance().getLocationIdFromUserId(PreferenceData.getUserId()), true);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ClsJobParts getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. Rows are told apart by position, which getView stores in the
        // edit and delete view tags.
        return 0;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when the list view has no recycled one to offer. The ViewHolder
        // kept in the view tag saves repeating the findViewById lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_job_part, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String partNo = Utility.filter(getItem(pos).getJobPartNo());
        viewHolder.txtPartNo.setText(partNo);
        viewHolder.txtQty.setText(getItem(pos).getQty());
        viewHolder.txtPrice.setText(getItem(pos).getPrice());

        try {
            // Shows the price with two decimals, treating an empty price as 0. Text that does not
            // parse is shown as it stands.
            double price = Utility.isNotEmpty(getItem(pos).getPrice()) ? Double.parseDouble(getItem(pos).getPrice().trim()) : 0;
            viewHolder.txtPrice.setText("" + Utility.getTwoDecimalFraction(price));
        } catch (NumberFormatException nfe) {
            viewHolder.txtPrice.setText(getItem(pos).getPrice());
            Utility.log("tag", "Number format  exception");
        }

        try {
            // An empty quantity counts as 1 and an empty price as 0. For example, quantity "3" and
            // price "2.5" give a total of 7.5 before two-decimal formatting. If parsing fails the
            // total is left empty, so a recycled row does not keep the text it showed before.
            double qty = Utility.isNotEmpty(getItem(pos).getQty()) ? Double.parseDouble(getItem(pos).getQty().trim()) : 1;
            double price = Utility.isNotEmpty(getItem(pos).getPrice()) ? Double.parseDouble(getItem(pos).getPrice().trim()) : 0;
            viewHolder.txtTotal.setText("" + Utility.getTwoDecimalFraction(qty * price));
        } catch (NumberFormatException nfe) {
            viewHolder.txtTotal.setText("");
            Utility.log("tag", "Number format  exception");
        }
        // A row with an empty location falls back to the user's location name loaded in the
        // constructor.
        String loc = Utility.filter(getItem(pos).getLocation());
        if (loc.length() == 0)
            viewHolder.txtLocation.setText(locName);
        else
            viewHolder.txtLocation.setText(loc);
        // The tags carry the row position so onClick can find the item. This adapter is the click
        // listener for every row.
        if (isEditable) {
            viewHolder.txtEdit.setVisibility(View.VISIBLE);
            viewHolder.txtDelete.setVisibility(View.VISIBLE);
            viewHolder.txtEdit.setTag(pos);
            viewHolder.txtDelete.setTag(pos);
            viewHolder.txtEdit.setOnClickListener(this);
            viewHolder.txtDelete.setOnClickListener(this);
        } else {
            viewHolder.txtEdit.setVisibility(View.GONE);
            viewHolder.txtDelete.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the parts dialog for the current job, preloaded with the tapped row's item.
            case R.id.txtEdit:
                int position = (int) v.getTag();
                ManageReportPartsDialogFragment fragment = ManageReportPartsDialogFragment.newInstance(jobId);
                fragment.setClsJobParts(getItem(position));
                ((MainFragmentActivity) context).showDialog(fragment);
                break;
            case R.id.txtDelete:
                // Reloads stock before asking, so the later restore adds to the stock values
                // current at the time of this tap.
                refreshList();
                final int pos = (int) v.getTag();
                ProgressDialogUtility.showAlertWithClickEvent(context, R.string.job_part, R.string.are_you_sure_you_want_to_delete, false, true, new ProgressDialogUtility.OnDialogButtonClick() {

                    @Override
                    public void onDialogButtonClick(int index) {
                        // Only index 1 goes ahead. Any other choice closes the dialog without
                        // changing anything.
                        if (index == 1) {
                            // Marks the part deleted. Stock is restored and the row removed only
                            // when the update reports at least one changed row.
                            if (QueryDatabase.getInstance().updateJobPart(true, getItem(pos).getJobPartId()) > 0) {
                                // Return the removed quantity to the matching part location's stock
                                for (int i = 0; i < partsLists.size(); i++) {

                                    if (getItem(pos).getPartLocId() != null) {
                                        if (Utility.isNotEmpty(getItem(pos).getPartLocId())) {
                                            if (getItem(pos).getPartLocId().equals(partsLists.get(i).getPartLocationId())) {
                                                // New stock is the removed quantity plus current
                                                // stock. Removing qty "2" from a location holding 5
                                                // writes "7". As in the row's total, an empty qty
                                                // counts as 1.
                                                QueryDatabase.getInstance().updateQuantityInStockToJobPart(getItem(pos).getPartLocId(),
                                                        Utility.getStockQuantity(getItem(pos).getQty())
                                                                + partsLists.get(i).getQuantityInStock() + "");
                                                break;
                                            }
                                        }

                                    }

                                }

                                MainFragmentActivity.toast(context, "Job part removed successfully");
                                // pos is an int, so this removes the element at that index.
                                list.remove(pos);
                            }
                            // Runs whether or not the update changed a row. It redraws the list,
                            // has JobPartFragment recompute its total if it is attached, and
                            // broadcasts the "job_part" notice.
                            notifyDataSetChanged();
                            Fragment fragment = ((MainFragmentActivity) context).getSupportFragmentManager().findFragmentByTag(JobPartFragment.class.getSimpleName());
                            if (fragment != null) {
                                ((JobPartFragment) fragment).setTotal();
                            }
                            Intent iPartList = new Intent("com.app.scc.NOTIFY_SERVICE");
                            iPartList.putExtra("message", "job_part");
                            context.sendBroadcast(iPartList);
                        }
                    }
                }, R.string.ok, R.string.cancel);
                break;
            default:
                break;
        }
    }

    private class ViewHolder {
        TextView txtPartNo, txtLocation, txtQty, txtPrice, txtTotal, txtEdit, txtDelete;

        public ViewHolder(View view) {
            txtPartNo = (TextView) view.findViewById(R.id.txtPartNo);
            txtLocation = (TextView) view.findViewById(R.id.txtLocation);
            txtQty = (TextView) view.findViewById(R.id.txtQty);
            txtPrice = (TextView) view.findViewById(R.id.txtPrice);
            txtTotal = (TextView) view.findViewById(R.id.txtTotal);
            txtEdit = (TextView) view.findViewById(R.id.txtEdit);
            txtDelete = (TextView) view.findViewById(R.id.txtDelete);
        }
    }

    public ArrayList<ClsJobParts> getList() {
        return list;
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged to redraw.
     */
    public void setList(ArrayList<ClsJobParts> list) {
        this.list = list;
    }

    public boolean isEditable() {
        return isEditable;
    }

    /**
     * Takes effect on the next getView, so the caller should refresh the list after changing it.
     */
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public String getJobId() {
        return jobId;
    }

    /**
     * The job id passed to the edit dialog.
     */
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
