/*
 * RecyclerView adapter that shows the part number and quantity for each job part in the list given
 * to its constructor. It keeps that list by reference, so changes made by the caller appear only
 * after one of RecyclerView's notify calls.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.scc.R;
import com.app.scc.model.ClsAccountJobParts;

import java.util.ArrayList;

public class JobPartPresentAdapter extends RecyclerView.Adapter<JobPartPresentAdapter.ViewHolder> {

    /**
     * The empty list set here is always replaced by the constructor.
     */
    private ArrayList<ClsAccountJobParts> list = new ArrayList<>();
    private Context mContext;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtQty;
        private TextView txtPartNo;

        public ViewHolder(View view) {
            super(view);

            txtQty = (TextView) view.findViewById(R.id.txtQty);
            txtPartNo = (TextView) view.findViewById(R.id.txtPartNo);
        }
    }

    public JobPartPresentAdapter(Context context, ArrayList<ClsAccountJobParts> list) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent gives the row the parent's layout params; attachToRoot is
        // false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_job_part_present, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each bind reads the item at the given position straight from the shared list.
        ClsAccountJobParts item = list.get(position);

        holder.txtPartNo.setText(item.getPartNo());
        holder.txtQty.setText(item.getQty());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
