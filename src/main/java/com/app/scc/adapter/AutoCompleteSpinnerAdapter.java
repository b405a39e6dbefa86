/*
 * Spinner-style adapter that shows each ClsKeyValue's value in the regular typeface loaded by
 * AppDelegate. The multiLines flag decides whether the text stays on one line or wraps.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.scc.AppDelegate;
import com.app.scc.R;
import com.app.scc.network.ClsKeyValue;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteSpinnerAdapter extends ArrayAdapter<ClsKeyValue> {
    private Context activity;
    private ArrayList<ClsKeyValue> list = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private boolean multiLines = false;

    public AutoCompleteSpinnerAdapter(Context activity, int textViewResourceId, List<ClsKeyValue> objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        // The list is cast to ArrayList, so passing any other List type throws a
        // ClassCastException. The same list also backs the ArrayAdapter's rows.
        this.list = (ArrayList<ClsKeyValue>) objects;
        layoutInflater = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView, so the typeface and
        // line mode are applied fresh each time.
        convertView = layoutInflater.inflate(R.layout.item_spinner_text, null);

        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);
        holder.textView.setTypeface(AppDelegate.proximaReg);
        holder.textView.setText(String.valueOf(getItem(position).getValue()));

        if (multiLines) {
            holder.textView.setSingleLine(false);
        } else {
            holder.textView.setSingleLine();
        }


        return convertView;

    }

    public boolean isMultiLines() {
        return multiLines;
    }

    public void setMultiLines(boolean multiLines) {
        this.multiLines = multiLines;
    }

    public ArrayList<ClsKeyValue> getList() {
        return list;
    }

    /**
     * A null list is ignored and the previous list is kept. A new list changes only what getList
     * returns, because rows come from the list given to the constructor.
     */
    public void setList(ArrayList<ClsKeyValue> list) {
        if (list == null) {
            return;
        }
        this.list = list;
    }

    private class ViewHolder {
        TextView textView;

        public ViewHolder(View convertView) {
            this.textView = (TextView) convertView.findViewById(R.id.text1);
        }
    }
}
