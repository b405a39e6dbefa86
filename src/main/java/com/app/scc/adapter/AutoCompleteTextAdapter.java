/*
 * Auto-complete adapter for choosing job parts by part number, showing each part with its stock
 * quantity. The constructor sets up three lists. originalPartList is the same list passed to
 * ArrayAdapter, so the clear and add calls in publishResults rewrite it, and getCount and getItem
 * follow those changes. itemsAll is a fixed copy that every filter pass searches, and
 * filterJobPartList holds the latest matches.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.scc.R;
import com.app.scc.model.ClsJobPartsList;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteTextAdapter extends ArrayAdapter<ClsJobPartsList> {


    Context context;
    LayoutInflater inflater;
    List<ClsJobPartsList> originalPartList = new ArrayList<>();
    List<ClsJobPartsList> filterJobPartList = new ArrayList<>();
    List<ClsJobPartsList> itemsAll = new ArrayList<>();

    public AutoCompleteTextAdapter(Context context, @LayoutRes int resource, @NonNull List<ClsJobPartsList>
            objects) {
        super(context, resource, objects);
        this.originalPartList = objects;
        this.context = context;
        filterJobPartList.clear();
        this.filterJobPartList.addAll(objects);

        itemsAll.clear();
        itemsAll.addAll(objects);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return originalPartList.size();
    }

    @Override
    public ClsJobPartsList getItem(int position) {
        return originalPartList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClsJobPartsList autoModel = originalPartList.get(position);
        MyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.autocomplete_dialog_item, parent, false);

            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        // Row text is a hash sign, the part number, then the qty label and the stock in brackets;
        // part 123 with 4 in stock shows as #123 (label: 4).
        holder.txtItem.setText("#"+ autoModel.getPartNumber() + " (" + context.getString(R.string.qty) + ": " +
                autoModel.getQuantityInStock()+")");
        // Parts with zero or negative stock stay in the data but are shrunk to a 1 by 1 pixel row.
        // The else branch restores full size because recycled rows may carry the shrunken layout.
        if (autoModel.getQuantityInStock() <= 0) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(1, 1);
            holder.convertView.setLayoutParams(param);
        } else {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.convertView.setLayoutParams(param);
        }

        return convertView;
    }

    public List<ClsJobPartsList> getOriginalPartList() {
        return originalPartList;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // When a suggestion is chosen, the text field receives only the part number, not the
            // full row text.
            ClsJobPartsList part = (ClsJobPartsList) resultValue;
            return part.getPartNumber();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Matching is a case-insensitive substring test on the part number, run against
            // itemsAll. Both narrowing and widening the query therefore start from the full set.
            if (constraint != null && constraint.length() > 0) {

                // Each pass fills a new list, so the one publishResults iterates is never cleared.
                filterJobPartList = new ArrayList<>();
                for (ClsJobPartsList partsList : itemsAll) {
                    if (partsList.getPartNumber().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterJobPartList.add(partsList);
                    }
                }

                filterResults = new FilterResults();
                checkIfFilterListVisible();
                filterResults.values = filterJobPartList;
                filterResults.count = filterJobPartList.size();
            } else if (constraint != null) {

                // An empty query restores the full list. A null query returns empty results with a
                // count of 0, which publishResults ignores.
                filterJobPartList = new ArrayList<>();
                filterJobPartList.addAll(itemsAll);
                filterResults = new FilterResults();
                filterResults.values = filterJobPartList;
                filterResults.count = filterJobPartList.size();
            }
            return filterResults;
        }

        // If every match has stock at or below zero, the matches are cleared. For example, three
        // matches all at 0 give count 3, equal to size 3, so the published count becomes 0.
        private void checkIfFilterListVisible() {
            int count = 0;
            for (int i = 0; i < filterJobPartList.size(); i++) {
                if (filterJobPartList.get(i).getQuantityInStock() <= 0) {
                    count++;
                }
            }
            if (count == filterJobPartList.size()) {
                filterJobPartList.clear();
            }

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            ArrayList<ClsJobPartsList> filteredParts = (ArrayList<ClsJobPartsList>) results.values;
            // A count of zero, whether from no match or from matches that are all out of stock,
            // leaves the current suggestions exactly as they were.
            if (results != null && results.count > 0) {
                clear();
                for (ClsJobPartsList jobPartsList : filteredParts) {
                    add(jobPartsList);
                }
                notifyDataSetChanged();
            }

        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private class MyViewHolder {
        LinearLayout linLayout;
        TextView txtItem;
        View convertView;

        public MyViewHolder(View convertView) {
            this.convertView = convertView;
            txtItem = (TextView) convertView.findViewById(R.id.txtItem);
            linLayout = (LinearLayout) convertView.findViewById(R.id.linLayout);
        }
    }
}
