/*
 * Binds a group of part orders to child rows, each with a checkbox for confirming the part.
 * getView shows part number, quantity, description, status text and hold location, and sets the
 * checkbox from the item's own checked flag. A tap on the checkbox writes the new state to the
 * database immediately, with no confirmation, mirrors it on the item and shows a toast.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.enums.MyEnum;
import com.app.scc.model.ClsJobPartsOrder;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class JobPartsPullChildAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Rows the list view shows. The list starts empty and is filled only through setList.
     */
    private ArrayList<ClsJobPartsOrder> list;
    private Context context;
    private LayoutInflater inflater;
    private boolean isEditable = false;
    private String jobId;
    private int parentPosition;

    public JobPartsPullChildAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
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
        // Every row reports id 0. The checkbox tag carries the row position instead.
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_job_part_pull_child, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.txtPartNo.setText(getItem(pos).getPartNo());
        viewHolder.txtQty.setText(getItem(pos).getQty());
        viewHolder.txtDescription.setText(getItem(pos).getDesc());
        viewHolder.txtStatus.setText(Utility.filter(MyEnum.getPartOrderingStatus(getItem(pos).getStatus())));
        viewHolder.txtHoldLocation.setText(Utility.filter(getItem(pos).getHoldLocation()));
        // Unlike the order adapter, the checkbox follows a stored flag on the item rather than its
        // hold location.
        viewHolder.checkConfirm.setChecked(getItem(pos).isChecked());
        viewHolder.checkConfirm.setTag(pos);
        viewHolder.checkConfirm.setOnClickListener(this);
        return view;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkConfirm:
                // The CheckBox has already toggled, so isChecked is the new state. The state is
                // saved under "IsChecked" and copied to the item, which keeps a recycled row
                // showing the right value.
                int pos = (int) v.getTag();
                String id = getItem(pos).getPartOderQueueId();
                boolean isChecked = ((CheckBox) v).isChecked();
                QueryDatabase.getInstance().updateConfirmPartListCheckBox(id, isChecked, "IsChecked");
                getItem(pos).setChecked(isChecked);
                if (isChecked) {
                    MainFragmentActivity.toast(context, "Part checked");
                } else {
                    MainFragmentActivity.toast(context, "Part unchecked");
                }
                break;
            default:
                break;
        }
    }

    private class ViewHolder {
        private TextView txtPartNo, txtQty, txtDescription, txtStatus, txtHoldLocation;
        private CheckBox checkConfirm;

        public ViewHolder(View view) {
            txtPartNo = (TextView) view.findViewById(R.id.txtPartNo);
            txtQty = (TextView) view.findViewById(R.id.txtQty);
            txtDescription = (TextView) view.findViewById(R.id.txtDescription);
            txtStatus = (TextView) view.findViewById(R.id.txtStatus);
            txtHoldLocation = (TextView) view.findViewById(R.id.txtHoldLocation);
            checkConfirm = (CheckBox) view.findViewById(R.id.checkConfirm);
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

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
