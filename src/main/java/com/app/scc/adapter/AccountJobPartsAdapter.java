/*
 * List adapter for the parts on an accounting job or invoice. Each row shows the part number,
 * description, quantity, unit price and line total. Parts that are not default can be deleted
 * after a confirmation dialog. The caller owns the list through getList and setList. A deletion
 * removes the entry from that same list and, for an invoice that is not new, also updates its
 * invoice-part row through QueryDatabase.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.fragmanageaccount.ManageAccountingDetailsFragment;
import com.app.scc.model.ClsAccountJobParts;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class AccountJobPartsAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<ClsAccountJobParts> list;
    private LayoutInflater inflater;
    private Context context;

    public AccountJobPartsAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ClsAccountJobParts getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are recycled: a holder is created once per inflated view and reused, so every field
        // below is set again on each call.
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_account_job_part, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }

        // Default parts hide the delete and arrow views with INVISIBLE, which keeps their layout
        // space while removing the delete action.
        holder.txtDelete.setVisibility(getItem(i).isDefault() ? View.INVISIBLE : View.VISIBLE);
        holder.txtArrow.setVisibility(getItem(i).isDefault() ? View.INVISIBLE : View.VISIBLE);
        holder.txtPartNo.setText(getItem(i).getPartNo());
        holder.txtQty.setText(getItem(i).getQty());

        try {
            // An empty price counts as 0.0. A price that does not parse is shown as its raw text
            // instead of a formatted number.
            double price = Utility.isNotEmpty(getItem(i).getPrice()) ? Double.parseDouble(getItem(i).getPrice().trim()) : 0.0;

            holder.txtPrice.setText(""+ Utility.getTwoDecimalFraction(price));
        } catch (NumberFormatException e) {
            holder.txtPrice.setText(getItem(i).getPrice());

            Utility.log("tag", "Number format  exception");
        }

        holder.txtDescription.setText(getItem(i).getDesc());

        try {
            // The line total is quantity times unit price, so quantity 2 and price 3.5 give 7.0
            // before two-decimal formatting. An empty quantity or price counts as zero.
            double qty = Utility.isNotEmpty(getItem(i).getQty()) ? Double.parseDouble(getItem(i).getQty().trim()) : 0.0;
            double price = Utility.isNotEmpty(getItem(i).getPrice()) ? Double.parseDouble(getItem(i).getPrice().trim
                    ()) : 0.0;

            holder.txtTotal.setText(""+ Utility.getTwoDecimalFraction(qty * price));

        } catch (NumberFormatException e) {
            // A recycled row must not keep the total of the part it showed before.
            holder.txtTotal.setText("");
            Utility.log("tag", "Number format  exception");
        }
        // The row position is stored on the delete view so that the one shared click listener
        // knows which part was tapped.
        holder.txtDelete.setTag(i);
        holder.txtDelete.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txtDelete) {
            // The position is read when delete is tapped and used later, once the user confirms.
            final int pos = (int) view.getTag();
            ProgressDialogUtility.showAlertWithClickEvent(context, R.string.parts, R.string
                            .are_you_sure_you_want_to_delete,
                    false, true, new ProgressDialogUtility.OnDialogButtonClick() {
                        @Override
                        public void onDialogButtonClick(int which) {
                            if (which == 1) {
                                // Only an invoice that is not new updates the database, using the
                                // part's invoice-part id. For a new invoice the removal stays in
                                // this in-memory list.
                                if (!ManageAccountingDetailsFragment.isNewInvoice) {
                                    QueryDatabase.getInstance().updateInvoicePartsTableDirect(true, getItem
                                            (pos).getInvoicePartId());
                                }

                                MainFragmentActivity.toast(context, "Part removed successfully");
                                list.remove(pos);
                                notifyDataSetChanged();
                            }
                        }
                    }, R.string.ok, R.string.cancel);
        }
    }

    private class ViewHolder {
        TextView txtPartNo, txtDescription, txtQty, txtPrice, txtDelete, txtArrow, txtTotal;

        public ViewHolder(View view) {
            txtPartNo = (TextView) view.findViewById(R.id.txtPartNo);
            txtDescription = (TextView) view.findViewById(R.id.txtDescription);
            txtQty = (TextView) view.findViewById(R.id.txtQty);
            txtPrice = (TextView) view.findViewById(R.id.txtPrice);
            txtDelete = (TextView) view.findViewById(R.id.txtDelete);
            txtArrow = (TextView) view.findViewById(R.id.txtArrow);
            txtTotal = (TextView) view.findViewById(R.id.txtTotal);
        }
    }

    public ArrayList<ClsAccountJobParts> getList() {
        return list;
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged to redraw
     * the rows.
     */
    public void setList(ArrayList<ClsAccountJobParts> list) {
        this.list = list;
    }
}
