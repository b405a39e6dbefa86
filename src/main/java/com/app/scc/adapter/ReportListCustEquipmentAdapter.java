/*
 * Shows a customer's equipment as checkable rows and keeps a job's call pad equipment links in
 * step with the checkboxes. Each row's checked state lives on its ClsEquipment item, so recycled
 * rows show the right state. Checking a box inserts a CallPadEquipments row marked unsynced,
 * creating a random unused id when the item has none. Unchecking updates the existing link
 * instead. Either way the adapter broadcasts "com.app.scc.NOTIFY_SERVICE" with message
 * "update_callpad_equipment", and jobId must be set before any toggle.
 */
package com.app.scc.adapter;

import android.content.ContentValues;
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
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsEquipment;
import com.app.scc.utility.Utility;

import java.util.ArrayList;
import java.util.Random;

public class ReportListCustEquipmentAdapter extends BaseAdapter implements View.OnClickListener, DatabaseTables {

	private static final String TAG = "ReportListCustEquipmentAdapter";

	/**
	 * Replaced by setList without copying, so selection flags and ids written by onClick land on
	 * the caller's items.
	 */
	private ArrayList<ClsEquipment>	list;
	private LayoutInflater			inflater;
	private Context					context;
	private String					jobId;

	public ReportListCustEquipmentAdapter(Context context) {
		super();
		this.context = context;
		list = new ArrayList<ClsEquipment>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.listitem_report_list_cust_equipment, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.txtApplianceType.setText(getItem(position).getApplianceType());
		holder.txtBrand.setText(getItem(position).getBrand());
		holder.txtModel.setText(getItem(position).getModel());
		holder.txtSerial.setText(getItem(position).getSerial());
		// The state comes from the model rather than the view; otherwise a recycled checkbox would
		// keep the previous row's state.
		holder.checkConfirm.setChecked(getItem(position).isSelected());

		holder.checkConfirm.setTag(position);
		holder.checkConfirm.setOnClickListener(this);

		return view;
	}

	private class ViewHolder {
		private TextView	txtApplianceType, txtBrand, txtModel, txtSerial;
		private CheckBox	checkConfirm;

		public ViewHolder(View view) {
			txtApplianceType = (TextView) view.findViewById(R.id.txtApplianceType);
			txtBrand = (TextView) view.findViewById(R.id.txtBrand);
			txtModel = (TextView) view.findViewById(R.id.txtModel);
			txtSerial = (TextView) view.findViewById(R.id.txtSerial);
			checkConfirm = (CheckBox) view.findViewById(R.id.checkConfirm);

		}

	}

	public ArrayList<ClsEquipment> getList() {
		return list;
	}

	public void setList(ArrayList<ClsEquipment> list) {
		this.list = list;
	}

	@Override 
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.checkConfirm:
			// The row index comes from the tag set in getView.
			int position = (Integer) view.getTag();
			boolean isChecked = ((CheckBox) view).isChecked();
			// The new checked state is stored on the item first, so any redraw shows it.
			getItem(position).setSelected(isChecked);
			notifyDataSetChanged();

			// The customer equipment id is resolved from the database using the item's
			// CallPadPkId, while the call pad id comes from jobId.
			String customerEquipmentId = Utility.filter(QueryDatabase.getInstance().getCallPadEqpIdUsingPkIdFromCustEqp(getItem(position).getCallPadPkId()));
			String callPadId = QueryDatabase.getInstance().getCallPadIdUsingJobIdFromJobs(jobId);
			String callPadEquipmentId = Utility.filter(getItem(position).getCallPadEqpId());
			
			// An item with no call pad equipment id gets a new random one that is not yet in
			// CallPadEquipments.
			if (callPadEquipmentId.length() == 0) {
				callPadEquipmentId = String.valueOf(generateUniqueId());
			}

			if (isChecked) { 
				ContentValues values = new ContentValues();
				
				Utility.log(TAG, "callPadEquipmentId?" + callPadEquipmentId);

				// The new link row carries IsDeleted false and, below, is_sync false with the
				// current sync time as text and as milliseconds.
				values.put("CallPadEquipmentId", callPadEquipmentId);
				values.put("CallPadId", callPadId);
				values.put("JobId", jobId);
				values.put("CustomerEquipmentId", customerEquipmentId);
				values.put("IsDeleted", false);
				
				String currentSyncDateTime = Utility.getCurrentSyncDateTime();
				values.put("is_sync", false);
				values.put("sync_date", currentSyncDateTime);
				values.put("sync_date_millis", Utility.getCurrentSyncMillis(currentSyncDateTime));

				QueryDatabase.getInstance().insertToCallPadEquipmentsTableDirect(values);
				MainFragmentActivity.toast(context, "Equipment added successfully");
				
				// The ids are written back to the item, so a later uncheck can pass the same
				// customer equipment id to the update.
				getItem(position).setCallPadEqpId(callPadEquipmentId);
				getItem(position).setCustEquipId(customerEquipmentId);
				
			} else {
				// !isChecked is always true in this branch, so the update is called with true.
				QueryDatabase.getInstance().updateCallPadEquipmentsTableDirect(!isChecked, callPadId, jobId, getItem(position).getCustEquipId());
				MainFragmentActivity.toast(context, "Equipment removed successfully");
			}
			
			// Sent after both the add and the remove paths, so listeners hear of every toggle.
			Intent intent = new Intent("com.app.scc.NOTIFY_SERVICE");
			intent.putExtra("message", "update_callpad_equipment");
			context.sendBroadcast(intent);
			
			notifyDataSetChanged();
			
			break;
		default:
			break;
		}
	}

	private int generateUniqueId() {
		// The draw is a non-negative int below Integer.MAX_VALUE - 1, passed as text through
		// Utility.getInt.
		int id = Utility.getInt("" + new Random().nextInt(Integer.MAX_VALUE - 1));

		// Pick another id while this one is already used in CallPadEquipments
		if (QueryDatabase.getInstance().checkIdExists("CallPadEquipments", "CallPadEquipmentId", String.valueOf(id))) {
			// Retries with a fresh draw, recursing until checkIdExists reports the id as unused.
			return generateUniqueId();
		}
		return id;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

}
