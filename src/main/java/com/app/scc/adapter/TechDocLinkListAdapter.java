/*
 * Backs a ListView of a job's ClsEquipment. Each row shows model, appliance type and brand, and
 * its container is coloured by the item's selected flag. Rows are recycled through a ViewHolder
 * kept in the view's tag, and the list is the caller's own, swapped in by setList.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.scc.R;
import com.app.scc.model.ClsEquipment;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

/**
 * Rows of a job's equipment (model, appliance type, brand); the selected one is highlighted. Row
 * taps reach the list's OnItemClickListener, so rows hold no focusable views.
 */
public class TechDocLinkListAdapter extends BaseAdapter {

    /**
     * Shared with the caller. Toggling an item's selected flag and then calling
     * notifyDataSetChanged repaints the highlight.
     */
    private ArrayList<ClsEquipment> list;
    private LayoutInflater inflater;

    public TechDocLinkListAdapter(Context context) {
        this.list = new ArrayList<>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class ViewHolder {
        /**
         * The row's container, whose background marks the selection. It is typed as a plain View
         * because only its colour is set.
         */
        private View linearItemView;
        private TextView txtModel, txtApplianceType, txtBrand;

        public ViewHolder(View view) {
            linearItemView = view.findViewById(R.id.linearItemView);
            txtModel = (TextView) view.findViewById(R.id.txtModel);
            txtApplianceType = (TextView) view.findViewById(R.id.txtApplianceType);
            txtBrand = (TextView) view.findViewById(R.id.txtBrand);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ClsEquipment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_tech_doc_link, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClsEquipment item = getItem(position);
        holder.txtModel.setText(Utility.filter(item.getModel()));
        holder.txtApplianceType.setText(Utility.filter(item.getApplianceType()));
        holder.txtBrand.setText(Utility.filter(item.getBrand()));
        // The background is set on every bind, selected or not, so a recycled row never keeps the
        // highlight of the item it showed before.
        holder.linearItemView.setBackgroundColor(item.isSelected() ? Color.parseColor("#E3F2FD") : Color.WHITE);
        return convertView;
    }

    public ArrayList<ClsEquipment> getList() {
        return list;
    }

    public void setList(ArrayList<ClsEquipment> list) {
        this.list = list;
    }
}
