/*
 * Feeds a ListView with document records, one row each showing the name, note, creator and
 * reformatted creation date, plus a delete control. getView tags each delete control with its row
 * position, so the shared onClick handler can find the record. Deleting asks for confirmation
 * first. It then marks the record in the local database by its history-log id, removes it from the
 * list and refreshes the view. setList only swaps the reference and does not refresh, so callers
 * must call notifyDataSetChanged after it.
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
import com.app.scc.model.ClsDocument;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class DocumentAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<ClsDocument> list;
    private LayoutInflater inflater;

    public DocumentAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
        // The inflater is fetched once here and reused for every new row in getView.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        private TextView txtDocument;
        private TextView txtDesc;
        private TextView txtCreatedBy;
        private TextView txtCreatedDate;
        private TextView txtDelete;

        public ViewHolder(View view) {
            txtDocument = (TextView) view.findViewById(R.id.txtDocument);
            txtDesc = (TextView) view.findViewById(R.id.txtDesc);
            txtCreatedBy = (TextView) view.findViewById(R.id.txtCreatedBy);
            txtCreatedDate = (TextView) view.findViewById(R.id.txtCreatedDate);
            txtDelete = (TextView) view.findViewById(R.id.txtDelete);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ClsDocument getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are identified by position, never by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so one is inflated and its holder
        // stored; otherwise the stored holder is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_document, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtDocument.setText(getItem(position).getName());
        holder.txtDesc.setText(getItem(position).getNote());
        holder.txtCreatedBy.setText(getItem(position).getCreateBy());

        // Reparses the stored timestamp, which has milliseconds and no zone suffix, into day,
        // short month name and year for display.
        String dateStr = Utility.convertDateToFormat(getItem(position).getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS", "dd MMM yyyy", false);
        holder.txtCreatedDate.setText(dateStr);

        // The tag is reset on every bind because a recycled view may still carry the position of
        // the row it showed before.
        holder.txtDelete.setTag(position);
        holder.txtDelete.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtDelete:
                // The position comes from the tag set at bind time and is made final so the dialog
                // callback can use it.
                final int pos = (int) view.getTag();
                ProgressDialogUtility.showAlertWithClickEvent(context, R.string.alert_document, R.string.are_you_sure_you_want_to_delete, false, true, new ProgressDialogUtility.OnDialogButtonClick() {
                    @Override
                    public void onDialogButtonClick(int choice) {
                        // Only choice 1, the confirm button, acts; any other choice leaves the
                        // list and database untouched.
                        if (choice == 1) {
                            // The database is updated before the list removal because getItem(pos)
                            // must still return this record to supply its history-log id.
                            QueryDatabase.getInstance().updateDocumentTableDirect(true, (getItem(pos).getCallPadHistoryLogId()));
                            MainFragmentActivity.toast(context, "Document removed successfully");
                            // Removing shifts every later row down by one; notifyDataSetChanged
                            // rebinds the rows so their tags match the new positions.
                            list.remove(pos);
                            DocumentAdapter.this.notifyDataSetChanged();
                        }
                    }
                }, R.string.ok, R.string.cancel);
                break;
        }
    }

    public ArrayList<ClsDocument> getList() {
        return list;
    }

    public void setList(ArrayList<ClsDocument> list) {
        this.list = list;
    }
}
