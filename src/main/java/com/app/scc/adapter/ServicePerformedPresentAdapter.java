/*
 * Shows each ClsServicePerformed of the constructor's list as a description and a single
 * time-range line. The list is kept as given and read on every bind, and the holder caches the two
 * text views of listitem_service_performed_present.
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
import com.app.scc.model.ClsServicePerformed;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

/**
 * RecyclerView adapter listing the description and times of each service performed.
 */
public class ServicePerformedPresentAdapter extends RecyclerView.Adapter<ServicePerformedPresentAdapter.ViewHolder> {

    /**
     * The constructor replaces this initial list with the caller's, so a null passed there makes
     * getItemCount throw.
     */
    private ArrayList<ClsServicePerformed> list = new ArrayList<>();

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtDescription;
        private TextView txtTime;

        public ViewHolder(View view) {
            super(view);

            txtDescription = (TextView) view.findViewById(R.id.txtDescription);
            txtTime = (TextView) view.findViewById(R.id.txtTime);
        }
    }

    public ServicePerformedPresentAdapter(Context context, ArrayList<ClsServicePerformed> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // params without adding it. RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_service_performed_present, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ClsServicePerformed item = list.get(position);

        holder.txtDescription.setText(Utility.filter(item.getDesc()));
        // e.g. "12 Mar 2024 09:00 - 10:30"
        holder.txtTime.setText(Utility.convertDateToFormat(item.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm", false)
                + " - " + Utility.convertDateToFormat(item.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", false));
    }

    @Override
    public int getItemCount() {
        // Read on every layout, so changes to the shared list show only after a notify call.
        return list.size();
    }
}
