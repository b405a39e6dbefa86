/*
 * Binds a job's part orders to list rows and handles edit, delete and an "installed" checkbox on
 * each row. getView formats price and total and marks the checkbox when the hold location is
 * "Instld". It shows the edit and delete controls only for editable rows that are not yet
 * received. Delete and checkbox changes each ask for confirmation before writing to the database.
 * After writing, they update the in-memory item, redraw the list and broadcast a
 * "part_order_queue" notice.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.enums.MyEnum;
import com.app.scc.fragmanagereport.ManageReportPartsOrderDialogFragment;
import com.app.scc.fragment.JobPartsOrderFragment;
import com.app.scc.model.ClsJobPartsOrder;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class JobPartsOrderAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Rows the list view shows. The list starts empty and is filled only through setList.
     */
    private ArrayList<ClsJobPartsOrder> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * When false, getView hides the edit and delete container on every row.
     */
    private boolean isEditable = false;
    private String jobId;

    public JobPartsOrderAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<ClsJobPartsOrder>();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ClsJobPartsOrder getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. Rows are found by the position stored in the view tags.
        return 0;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_job_part_order, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Sets the raw quantity and price first. The blocks below then replace the price and total
        // with formatted values.
        viewHolder.txtPartNo.setText(getItem(pos).getPartNo());
        viewHolder.txtQty.setText(getItem(pos).getQty());
        viewHolder.txtPrice.setText(getItem(pos).getPrice());
        viewHolder.txtDescription.setText(getItem(pos).getDesc());
        try {
            // Shows the price with two decimals, treating an empty price as 0. Unparseable text is
            // shown as it stands.
            double price = Utility.isNotEmpty(getItem(pos).getPrice()) ? Double.parseDouble(getItem(pos).getPrice().trim()) : 0;
            viewHolder.txtPrice.setText("" + Utility.getTwoDecimalFraction(price));
        } catch (NumberFormatException nfe) {
            viewHolder.txtPrice.setText(getItem(pos).getPrice());
            Utility.log("tag", "Number format  exception");
        }
        try {
            // An empty quantity counts as 1 and an empty price as 0, so quantity "2" and price
            // "4.5" show 9 before formatting. If parsing fails, the total text is not set here.
            double qty = Utility.isNotEmpty(getItem(pos).getQty()) ? Double.parseDouble(getItem(pos).getQty().trim()) : 1;
            double price = Utility.isNotEmpty(getItem(pos).getPrice()) ? Double.parseDouble(getItem(pos).getPrice().trim()) : 0;
            viewHolder.txtTotal.setText("" + Utility.getTwoDecimalFraction(qty * price));
        } catch (NumberFormatException nfe) {
            Utility.log("tag", "Number format  exception");
        }
        // Maps the stored status code to its display text through MyEnum.
        viewHolder.txtStatus.setText(Utility.filter(MyEnum.getPartOrderingStatus(getItem(pos).getStatus())));
        viewHolder.txtHoldLocation.setText(Utility.filter(getItem(pos).getHoldLocation()));
        // The checkbox has no separate stored flag. It is derived from the hold location equalling
        // "Instld" in any case.
        viewHolder.checkConfirm.setChecked("Instld".equalsIgnoreCase(getItem(pos).getHoldLocation()));
        viewHolder.checkConfirm.setTag(pos);
        viewHolder.checkConfirm.setOnClickListener(this);
        // On editable rows, received orders hide the whole edit and delete container. INVISIBLE
        // keeps the space the container takes up, so rows stay aligned.
        if (isEditable) {
            if (!getItem(pos).isReceived()) {
                viewHolder.linearEditDelete.setVisibility(View.VISIBLE);
                viewHolder.txtDelete.setTag(pos);
                viewHolder.txtDelete.setOnClickListener(this);
            } else {
                viewHolder.linearEditDelete.setVisibility(View.INVISIBLE);
            }
            // The edit tag is set on every editable row, but the container holding it stays hidden
            // for received orders.
            viewHolder.txtEdit.setTag(pos);
            viewHolder.txtEdit.setOnClickListener(this);
        } else {
            viewHolder.linearEditDelete.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtEdit:
                int position = (int) v.getTag();
                ManageReportPartsOrderDialogFragment fragment = ManageReportPartsOrderDialogFragment.newInstance(jobId);
                fragment.setClsJobPartsOrder(getItem(position));
                ((MainFragmentActivity) context).showDialog(fragment);
                break;
            case R.id.txtDelete:
                final int pos = (int) v.getTag();
                ProgressDialogUtility.showAlertWithClickEvent(context, R.string.job_part_order, R.string.are_you_sure_you_want_to_delete, false, true, new ProgressDialogUtility.OnDialogButtonClick() {

                    @Override
                    public void onDialogButtonClick(int index) {
                        if (index == 1) {
                            // Flags the part order deleted in the database, then drops the row
                            // from the list and redraws.
                            QueryDatabase.getInstance().updateJobPartOrder(true, getItem(pos).getPartOderQueueId());
                            MainFragmentActivity.toast(context, "Part order deleted successfully");
                            list.remove(pos);
                            notifyDataSetChanged();
                            // Lets JobPartsOrderFragment recompute its total if it is attached.
                            Fragment fragment = ((MainFragmentActivity) context).getSupportFragmentManager().findFragmentByTag(JobPartsOrderFragment.class.getSimpleName());
                            if (fragment != null) {
                                ((JobPartsOrderFragment) fragment).setTotal();
                            }
                            Intent iPartList = new Intent("com.app.scc.NOTIFY_SERVICE");
                            iPartList.putExtra("message", "part_order_queue");
                            context.sendBroadcast(iPartList);
                        }
                    }
                }, R.string.ok, R.string.cancel);
                break;
            // The CheckBox toggles before onClick runs, so isChecked is the new state. The
            // database is written only after the user confirms.
            case R.id.checkConfirm:
                final int confirmPos = (int) v.getTag();
                final boolean isChecked = ((CheckBox) v).isChecked();
                // Asks "un-use" when the box was just cleared and "use" when it was just ticked.
                ProgressDialogUtility.showAlertWithClickEvent(context, R.string.job_part_order, !isChecked ? R.string.are_you_sure_to_un_use_this_part : R.string.are_you_sure_to_use_this_part, false, true, new ProgressDialogUtility.OnDialogButtonClick() {

                    @Override
                    public void onDialogButtonClick(int index) {
                        if (index == 1) {
                            String id = getItem(confirmPos).getPartOderQueueId();
                            // Passes the current and old hold locations before the model changes
                            // below, so the database sees the values from before the change.
                            QueryDatabase.getInstance().updateJobPartOrderCheckBox(id, isChecked, getItem(confirmPos).getHoldLocation(),
                                    getItem(confirmPos).getOldHoldLocation());
                            // Ticking a row held at "Shelf A" saves "Shelf A" as the old location
                            // and sets "Instld". Clearing it later restores "Shelf A" and empties
                            // the old location.
                            if (isChecked) {
                                getItem(confirmPos).setOldHoldLocation(getItem(confirmPos).getHoldLocation());
                                getItem(confirmPos).setHoldLocation("Instld");
                            } else {
                                getItem(confirmPos).setHoldLocation(getItem(confirmPos).getOldHoldLocation());
                                getItem(confirmPos).setOldHoldLocation("");
                            }
                            // The redraw recomputes the checkbox from the new hold location.
                            notifyDataSetChanged();
                            Intent iPartList = new Intent("com.app.scc.NOTIFY_SERVICE");
                            iPartList.putExtra("message", "part_order_queue");
                            context.sendBroadcast(iPartList);
                        } else {
                            // Cancelled: revert the checkbox to its previous state
                            ((CheckBox) v).setChecked(!isChecked);
                        }

                    }
                }, R.string.ok, R.string.cancel);
                break;
            default:
                break;
        }
    }

    private class ViewHolder {
        private TextView txtPartNo, txtQty, txtPrice, txtTotal, txtDescription, txtStatus, txtHoldLocation;
        private CheckBox checkConfirm;
        private LinearLayout linearEditDelete;
        private TextView txtEdit, txtDelete;

        public ViewHolder(View view) {
            txtPartNo = (TextView) view.findViewById(R.id.txtPartNo);
            txtQty = (TextView) view.findViewById(R.id.txtQty);
            txtPrice = (TextView) view.findViewById(R.id.txtPrice);
            txtTotal = (TextView) view.findViewById(R.id.txtTotal);
            txtDescription = (TextView) view.findViewById(R.id.txtDescription);
            txtStatus = (TextView) view.findViewById(R.id.txtStatus);
            txtHoldLocation = (TextView) view.findViewById(R.id.txtHoldLocation);
            checkConfirm = (CheckBox) view.findViewById(R.id.checkConfirm);
            linearEditDelete = (LinearLayout) view.findViewById(R.id.linearEditDelete);
            txtEdit = (TextView) view.findViewById(R.id.txtEdit);
            txtDelete = (TextView) view.findViewById(R.id.txtDelete);
        }
    }

    public ArrayList<ClsJobPartsOrder> getList() {
        return list;
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged to redraw.
     */
    public void setList(ArrayList<ClsJobPartsOrder> list) {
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
