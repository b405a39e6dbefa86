/*
 * Read-only list adapter for received payments. Each row shows the received amount, the
 * TransCheque value, the date received and the name of the receiver. Rows are recycled through a
 * ViewHolder. The caller supplies data with setList and must refresh the view itself.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.scc.R;
import com.app.scc.model.ClsReceivePayment;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class AttachPaymentAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<ClsReceivePayment> list;
    private LayoutInflater inflater;
    private Context context;

    public AttachPaymentAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ClsReceivePayment getItem(int i) {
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
            view = inflater.inflate(R.layout.listitem_attach_payment, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The amount and the TransCheque value are shown as stored text, without number
        // formatting.
        holder.txtRecAmount.setText(getItem(i).getRecvAmount());
        holder.txtTransCheque.setText(getItem(i).getTransCheque());
        // The server timestamp pattern yyyy-MM-dd'T'HH:mm:ss.SSS is converted to the dd MMM yyyy
        // display pattern, which drops the time of day.
        String dateReceived = Utility.convertDateToFormat(getItem(i).getDateReceived(), "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "dd MMM yyyy", false);
        holder.txtDateReceived.setText(dateReceived);
        holder.txtReceivedBy.setText(getItem(i).getReceivedByName());

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    private class ViewHolder {
        private TextView txtRecAmount, txtReceivedBy, txtTransCheque, txtDateReceived;

        public ViewHolder(View view) {
            txtRecAmount = (TextView) view.findViewById(R.id.txtRecAmount);
            txtReceivedBy = (TextView) view.findViewById(R.id.txtReceivedBy);
            txtTransCheque = (TextView) view.findViewById(R.id.txtTransCheque);
            txtDateReceived = (TextView) view.findViewById(R.id.txtDateReceived);
        }
    }

    public ArrayList<ClsReceivePayment> getList() {
        return list;
    }

    /**
     * Swaps in a new list without calling notifyDataSetChanged, so the caller must refresh after
     * setting it.
     */
    public void setList(ArrayList<ClsReceivePayment> list) {
        this.list = list;
    }
}
