/*
 * Renders history log entries, each row showing a formatted timestamp, the creator's name, a note,
 * an optional document link and a background colour chosen by the kind of entry. Rows are
 * recycled, so getView sets every view's text, visibility and colour on each bind rather than
 * relying on what the row showed before. Tapping a document link reads the position stored in the
 * link's tag and passes that entry's document URL to Utility.openDocument with this adapter's
 * context. The list is held by reference and replaced through setList.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.scc.R;
import com.app.scc.cache.ImageLoader;
import com.app.scc.model.ClsHistoryLogs;
import com.app.scc.ui.ImageViewProgress;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class HistoryLogsAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<ClsHistoryLogs> list;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public HistoryLogsAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = new ImageLoader(this.context);
    }

    private class ViewHolder {
        private TextView txtDateTime;
        private TextView txtCreatedByName;
        private TextView txtNote;
        private TextView txtDocument;
        private ImageViewProgress imgDisplay;
        private LinearLayout lienarDocumentView;
        private LinearLayout linearItemView;

        public ViewHolder(View view) {
            txtDateTime = (TextView) view.findViewById(R.id.txtDateTime);
            txtCreatedByName = (TextView) view.findViewById(R.id.txtCreatedByName);
            txtNote = (TextView) view.findViewById(R.id.txtNote);
            txtDocument = (TextView) view.findViewById(R.id.txtDocument);
            imgDisplay = (ImageViewProgress) view.findViewById(R.id.imgDisplay);
            lienarDocumentView = (LinearLayout) view.findViewById(R.id.lienarDocumentView);
            linearItemView = (LinearLayout) view.findViewById(R.id.linearItemView);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ClsHistoryLogs getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; position is the only row identity used.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_history_logs, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The input pattern ends in a literal 'Z' and the output is month/day/year with 24-hour
        // time.
        String dateStr = Utility.convertDateToFormat(getItem(position).getDateTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MM/dd/yyyy HH:mm", true);
        holder.txtDateTime.setText(dateStr);

        // The name and note both pass through Utility.filter before display.
        holder.txtCreatedByName.setText(Utility.filter(getItem(position).getCreatedByName()));

        holder.txtNote.setText(Utility.filter(getItem(position).getNote()));

        // The name line is hidden when the name is empty, so an empty line does not take up space.
        holder.txtCreatedByName.setVisibility(Utility.isNotEmpty(getItem(position).getCreatedByName()) ? View.VISIBLE : View.GONE);

        String documentUrl = getItem(position).getDocument();
        // The link appears only when the document value is non-empty; otherwise the else branch
        // hides it, which recycled rows need.
        if (Utility.isNotEmpty(documentUrl)) {
            holder.txtDocument.setVisibility(View.VISIBLE);
            // Shows only the text after the last slash, so "files/a/report.pdf" becomes
            // "report.pdf"; with no slash, lastIndexOf returns -1 and the whole string is kept.
            String fileName = documentUrl.substring(documentUrl.lastIndexOf("/") + 1);
            SpannableString content = new SpannableString(fileName);
            // Underlines the whole file name so the text reads as a link.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            holder.txtDocument.setText(content);
            // The tag and listener are set only on visible links, so hidden ones cannot be
            // clicked.
            holder.txtDocument.setTag(position);
            holder.txtDocument.setOnClickListener(this);
        } else {
            holder.txtDocument.setVisibility(View.GONE);
        }

        Utility.log("TAG", "Type ::" + getItem(position).getType());
        Utility.log("TAG", "Sticky ::" + getItem(position).isStickeyNote());
        // A sticky note always gets the pale yellow background, even when it also has a type.
        // Otherwise, any non-empty type gets light grey and the rest get white. Every branch sets
        // a colour so recycled rows lose their old one.
        if (getItem(position).isStickeyNote()) {
            holder.linearItemView.setBackgroundColor(Color.parseColor("#FFFFD0"));
        } else if (Utility.isNotEmpty(getItem(position).getType())) {
            holder.linearItemView.setBackgroundColor(Color.parseColor("#F5F5F5"));
        } else {
            holder.linearItemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtDocument:
                int position = (int) view.getTag();
                // Only non-negative tag positions are looked up.
                if (position >= 0) {
                    ClsHistoryLogs logs = getList().get(position);
                    // Opens the value from getDocumentUrl, which is a different getter from the
                    // getDocument value whose file name the link shows.
                    Utility.openDocument(logs.getDocumentUrl(), context);
                }
                break;
        }
    }

    public ArrayList<ClsHistoryLogs> getList() {
        return list;
    }

    public void setList(ArrayList<ClsHistoryLogs> list) {
        this.list = list;
    }
}
