/*
 * Lists equipment entries, one row each showing brand and appliance type, with a
 * technical-document link. Clicking the link first checks for an internet connection and only
 * shows a toast when there is none. With a connection, it builds a TechnicalDocLinkFragment from
 * the row's model, serial and customer-equipment id and asks the host activity to switch to it.
 * The context given to the constructor must be a MainFragmentActivity, because onClick casts it to
 * one.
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
import com.app.scc.fragment.TechnicalDocLinkFragment;
import com.app.scc.model.ClsEquipment;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class EquipmentAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<ClsEquipment> list;
    private LayoutInflater inflater;

    public EquipmentAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class ViewHolder {
        private TextView txtBrand;
        private TextView txtApplianceType;
        private TextView txtTechnicalDoc;

        public ViewHolder(View view) {
            txtBrand = (TextView) view.findViewById(R.id.txtBrand);
            txtApplianceType = (TextView) view.findViewById(R.id.txtApplianceType);
            txtTechnicalDoc = (TextView) view.findViewById(R.id.txtTechnicalDoc);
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
        // Every row reports id 0; rows are found by their position in the list instead.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates and stores a holder only when no recycled row is offered; otherwise the cached
        // holder is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_equipment, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtApplianceType.setText(getItem(position).getApplianceType());
        holder.txtBrand.setText(getItem(position).getBrand());

        // The row position is stored on the link view so the single onClick handler can find which
        // equipment entry was tapped.
        holder.txtTechnicalDoc.setTag(position);
        holder.txtTechnicalDoc.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtTechnicalDoc:
                // The connection check comes first, so no fragment is created while offline.
                if (!Utility.checkInternetConnection(context)) {
                    MainFragmentActivity.toast(context, "Internet connection required");
                } else {
                    // Reads the position stored in getView and copies the entry's model, serial
                    // and customer-equipment id into the new fragment before it is shown.
                    int position = (int) view.getTag();
                    TechnicalDocLinkFragment techDoc = new TechnicalDocLinkFragment();
                    techDoc.setModel(list.get(position).getModel());
                    techDoc.setSerial(list.get(position).getSerial());
                    techDoc.setCustEquipId(list.get(position).getCustEquipId());
                    ((MainFragmentActivity) context).switchFragment(techDoc, TechnicalDocLinkFragment.class.getSimpleName(), true);
                }
                break;
        }
    }

    public ArrayList<ClsEquipment> getList() {
        return list;
    }

    /**
     * Keeps the caller's list by reference with no refresh; call notifyDataSetChanged afterwards.
     */
    public void setList(ArrayList<ClsEquipment> list) {
        this.list = list;
    }
}
