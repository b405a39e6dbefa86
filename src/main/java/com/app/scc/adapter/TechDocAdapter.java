/*
 * Backs a ListView of ClsTechDocParts. setList swaps in the caller's list, and getView binds each
 * row through a ViewHolder cached in the recycled view's tag. Text fields pass through
 * Utility.filter, while the retail price is first parsed by Utility.getDouble and then formatted
 * by Utility.filterNumber.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.scc.R;
import com.app.scc.model.ClsTechDocParts;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

/**
 * Read-only rows of the common parts of a model: part number, description, make, model, retail
 * price and stock.
 */
public class TechDocAdapter extends BaseAdapter {

    /**
     * Holds the caller's list after setList. It must be non-null, because getCount reads its size.
     */
    private ArrayList<ClsTechDocParts> list;
    private LayoutInflater inflater;

    public TechDocAdapter(Context context) {
        this.list = new ArrayList<>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the six row views so that findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private TextView txtPartNo, txtDescription, txtMake, txtModel, txtPrice, txtQty;

        public ViewHolder(View view) {
            txtPartNo = (TextView) view.findViewById(R.id.txtPartNo);
            txtDescription = (TextView) view.findViewById(R.id.txtDescription);
            txtMake = (TextView) view.findViewById(R.id.txtMake);
            txtModel = (TextView) view.findViewById(R.id.txtModel);
            txtPrice = (TextView) view.findViewById(R.id.txtPrice);
            txtQty = (TextView) view.findViewById(R.id.txtQty);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ClsTechDocParts getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when none is offered for reuse, and its holder is then stored
        // in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_tech_doc, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClsTechDocParts item = getItem(position);
        holder.txtPartNo.setText(Utility.filter(item.getPartNumber()));
        holder.txtDescription.setText(Utility.filter(item.getDescription()));
        holder.txtMake.setText(Utility.filter(item.getMake()));
        holder.txtModel.setText(Utility.filter(item.getModelNumber()));
        // Retail is stored as text. Parsing it to a double first lets filterNumber format it as a
        // number instead of echoing the stored text.
        holder.txtPrice.setText(Utility.filterNumber(Utility.getDouble(item.getRetail())));
        // Stock is shown as the stored text, without parsing.
        holder.txtQty.setText(Utility.filter(item.getQuantityInStock()));
        return convertView;
    }

    public ArrayList<ClsTechDocParts> getList() {
        return list;
    }

    public void setList(ArrayList<ClsTechDocParts> list) {
        this.list = list;
    }
}
