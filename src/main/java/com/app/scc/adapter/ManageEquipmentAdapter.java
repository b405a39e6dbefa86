/*
 * Lists equipment records, binding type, brand, model, serial and a reformatted purchase date into
 * each reused row. Each row's edit link carries its position as a tag. A tap opens the equipment
 * invoice view for that item's invoice equipment id, through the context cast to
 * MainFragmentActivity.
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
import com.app.scc.fragmanageaccount.ManageAccountEquipmentInvoiceViewFragment;
import com.app.scc.model.ClsInvoiceEquipment;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class ManageEquipmentAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Cast to MainFragmentActivity when an edit tap switches screens, so it must be that activity.
	 */
	private Context context;

	private LayoutInflater inflater;

	private ArrayList<ClsInvoiceEquipment> list;

	public ManageEquipmentAdapter(Context context)
	{
		this.context = context;
		// Empty until setList supplies records.
		list = new ArrayList<ClsInvoiceEquipment>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public ClsInvoiceEquipment getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0; positions, carried in the edit tags, identify rows.
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// Inflates only when no view is offered for reuse and otherwise takes the cached holder
		// from the tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.listitem_manage_equipment, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.txtApplianceType.setText(getItem(pos).getType());
		holder.txtBrand.setText(getItem(pos).getBrand());
		holder.txtModel.setText(getItem(pos).getModel());
		holder.txtSerial.setText(getItem(pos).getSerial());
		
		// Turns a timestamp such as year-month-dayThour:minute:second into day, short month name
		// and four-digit year; the final false is passed straight to the utility.
		String strPurchase = Utility.convertDateToFormat(getItem(pos).getPurchase(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", false);
		holder.txtPurchase.setText(strPurchase);

		// The position is re-tagged on each bind because a reused view may now show another item.
		holder.txtEdit.setTag(pos);
		holder.txtEdit.setOnClickListener(this);

		return convertView;
	}

	private class ViewHolder
	{
		private TextView	txtApplianceType, txtBrand, txtModel, txtSerial,
				txtPurchase, txtEdit;

		public ViewHolder(View v)
		{
			txtApplianceType = (TextView) v.findViewById(R.id.txtApplianceType);
			txtBrand = (TextView) v.findViewById(R.id.txtBrand);
			txtModel = (TextView) v.findViewById(R.id.txtModel);
			txtSerial = (TextView) v.findViewById(R.id.txtSerial);
			txtPurchase = (TextView) v.findViewById(R.id.txtPurchase);
			txtEdit = (TextView) v.findViewById(R.id.txtEdit);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.txtEdit:

			// Reads back the position stored by getView.
			int pos = (Integer) v.getTag();
			
			ManageAccountEquipmentInvoiceViewFragment frag = new ManageAccountEquipmentInvoiceViewFragment();
			// Only the invoice equipment id is handed to the next screen.
			frag.setInvoiceEquipId(getItem(pos).getInvoiceEquipId());
			((MainFragmentActivity) context).switchFragment(frag, ManageAccountEquipmentInvoiceViewFragment.class.getSimpleName(), true);
			
			break;

		default:
			break;
		}
	}

	public ArrayList<ClsInvoiceEquipment> getList()
	{
		return list;
	}

	/**
	 * Replaces the reference without a refresh; notifyDataSetChanged must follow for the list to
	 * redraw.
	 */
	public void setList(ArrayList<ClsInvoiceEquipment> list)
	{
		this.list = list;
	}
}
