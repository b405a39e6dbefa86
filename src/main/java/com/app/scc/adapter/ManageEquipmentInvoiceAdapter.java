/*
 * Shows the equipment attached to an invoice and lets the user flag items for transmission or
 * remove them. getView binds each reused row and reads the static
 * ManageAccountingDetailsFragment.isEnabled flag to enable the checkbox and show or hide delete. A
 * checkbox tap stores the new flag in the database by customer equipment id, mirrors it in the
 * item and sends a broadcast. A delete tap asks for confirmation and then drops the row from the
 * list. It writes to the database only when ManageAccountingDetailsFragment.isNewInvoice is false.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.fragmanageaccount.ManageAccountingDetailsFragment;
import com.app.scc.model.ClsEquipment;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class ManageEquipmentInvoiceAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Used for toasts, dialogs and broadcasts in the click handlers.
	 */
	private Context								context;

	private LayoutInflater						inflater;

	/**
	 * Backing rows; delete removes from this same list, so a list passed to setList is changed in
	 * place.
	 */
	private ArrayList<ClsEquipment>	list;

	public ManageEquipmentInvoiceAdapter(Context context)
	{
		this.context = context;
		list = new ArrayList<ClsEquipment>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public ClsEquipment getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0; positions in view tags identify rows.
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			// Passing the parent with false applies the row root's layout params without attaching
			// it, leaving attachment to the list view.
			convertView = inflater.inflate(R.layout.listitem_manage_equipment_invoice, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.txtApplianceType.setText(getItem(pos).getApplianceType());
		holder.txtBrand.setText(getItem(pos).getBrand());
		holder.txtModel.setText(getItem(pos).getModel());
		holder.txtSerial.setText(getItem(pos).getSerial());
		
		// Same conversion as elsewhere: a year-month-dayThour:minute:second text becomes day,
		// short month name and year.
		String strPurchase = Utility.convertDateToFormat(getItem(pos).getPurchase(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", false);
		holder.txtPurchase.setText(strPurchase);

		holder.checkConfirm.setChecked(getItem(pos).isMarkTransmit());
		
		// Both tags are reset per bind so a reused view points at its current position.
		holder.checkConfirm.setTag(pos);
		holder.checkConfirm.setOnClickListener(this);
		
		holder.txtDelete.setTag(pos);
		holder.txtDelete.setOnClickListener(this);

		// The flag is read at bind time, so a change takes effect only when rows are bound again,
		// for example after notifyDataSetChanged.
		if (ManageAccountingDetailsFragment.isEnabled)
		{
			holder.checkConfirm.setEnabled(true);
			holder.txtDelete.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.checkConfirm.setEnabled(false);
			// INVISIBLE keeps the link's space, so the row layout is the same in both modes.
			holder.txtDelete.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class ViewHolder
	{
		private TextView txtApplianceType,txtBrand, txtModel, txtSerial, txtPurchase, txtDelete;
		private CheckBox checkConfirm;

		public ViewHolder(View v)
		{
			txtApplianceType = (TextView) v.findViewById(R.id.txtApplianceType);
			txtBrand = (TextView) v.findViewById(R.id.txtBrand);
			txtModel = (TextView) v.findViewById(R.id.txtModel);
			txtSerial = (TextView) v.findViewById(R.id.txtSerial);
			txtPurchase = (TextView) v.findViewById(R.id.txtPurchase);
			txtDelete = (TextView) v.findViewById(R.id.txtDelete);
			checkConfirm = (CheckBox) v.findViewById(R.id.checkConfirm);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		
			case R.id.checkConfirm:
			{
				int pos = (Integer) v.getTag();
				// The CheckBox has already toggled when the click arrives, so this is the new
				// state.
				boolean checked = ((CheckBox) v).isChecked();
				
				// The database write is keyed by customer equipment id, not by position.
				QueryDatabase.getInstance().updateConfirmCheckBoxInvoiceEquip(getItem(pos).getCustEquipId(), checked);

				getItem(pos).setMarkTransmit(checked);

				// Only checking shows a toast; unchecking is silent apart from the broadcast.
				if (checked)
				{
					MainFragmentActivity.toast(context, "Marked as Transmit to third party");
				}

				// Sends the same action and message extra as the appointment confirm box.
				Intent intent = new Intent("com.app.scc.NOTIFY_SERVICE");
				intent.putExtra("message", "appointment_confirm_statis");
				context.sendBroadcast(intent);

				break;
			}
				
			case R.id.txtDelete:
			{
				// Final so the dialog callback can use the position tapped when the dialog opened.
				final int pos = (Integer) v.getTag();
				
				ProgressDialogUtility.showAlertWithClickEvent(context, R.string.equipment, R.string.are_you_sure_you_want_to_delete,
						false, true, new ProgressDialogUtility.OnDialogButtonClick()
						{
							@Override
							public void onDialogButtonClick(int which)
							{
								// Only which == 1 deletes; any other value leaves the row
								// untouched.
								if (which == 1)
								{
									// For a new invoice only the in-memory list changes; otherwise
									// the stored record is updated with true for this customer
									// equipment id.
									if(!ManageAccountingDetailsFragment.isNewInvoice)
										QueryDatabase.getInstance().updateInvoiceEquipmentsTableDirect(true, getItem(pos).getCustEquipId());
									
									MainFragmentActivity.toast(context, "Equipment removed successfully");
									// An int argument selects remove(int), so this drops the item
									// at that index, not a matching object.
									list.remove(pos);
									// Redraws the rows so the remaining ones are bound again and
									// get fresh position tags.
									notifyDataSetChanged();
								}
							}
						},
						R.string.ok,
						R.string.cancel);
				
				break;
			}

		default:
			break;
		}
	}

	public ArrayList<ClsEquipment> getList()
	{
		// Returns the live list, including any deletions made in the adapter.
		return list;
	}

	public void setList(ArrayList<ClsEquipment> list)
	{
		// Swaps the reference only; call notifyDataSetChanged to redraw.
		this.list = list;
	}
}
