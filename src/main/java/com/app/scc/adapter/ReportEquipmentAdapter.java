/*
 * Lists the equipment attached to a job, with a delete action on each row. getView fills the
 * appliance type, brand, model and serial, and tags the delete view with its position. onClick
 * asks for confirmation, then looks up the job's call pad and updates its equipment link in the
 * database. After that it removes the row and redraws the list. jobId must be set through setJobId
 * before a delete, because both database calls read it.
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
import com.app.scc.model.ClsEquipment;
import com.app.scc.utility.ProgressDialogUtility;

import java.util.ArrayList;

public class ReportEquipmentAdapter extends BaseAdapter implements View.OnClickListener {
	private ArrayList<ClsEquipment> list;
	private LayoutInflater inflater;
	private Context context;
	private String jobId;
	private String custId;

	public ReportEquipmentAdapter(Context context) {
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.listitem_report_equipment, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.txtApplianceType.setText(getItem(position).getApplianceType());
		holder.txtBrand.setText(getItem(position).getBrand());
		holder.txtModel.setText(getItem(position).getModel());
		holder.txtSerial.setText(getItem(position).getSerial());
		// The position tag is reset on each bind, so a recycled delete button points at the row it
		// now shows.
		holder.txtDelete.setTag(position);
		holder.txtDelete.setOnClickListener(this);
		return view;
	}

	private class ViewHolder {
		private TextView txtApplianceType, txtBrand, txtModel, txtSerial, txtDelete;

		public ViewHolder(View view) {
			txtApplianceType = (TextView) view.findViewById(R.id.txtApplianceType);
			txtBrand = (TextView) view.findViewById(R.id.txtBrand);
			txtModel = (TextView) view.findViewById(R.id.txtModel);
			txtSerial = (TextView) view.findViewById(R.id.txtSerial);
			txtDelete = (TextView) view.findViewById(R.id.txtDelete);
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
		case R.id.txtDelete:
			// Read at tap time and captured as final so the confirmation callback acts on the
			// tapped row.
			final int position = (Integer) view.getTag();
			ProgressDialogUtility.showAlertWithClickEvent(context,
					R.string.equipment, R.string.are_you_sure_you_want_to_delete, false,
					true, new ProgressDialogUtility.OnDialogButtonClick() {
						@Override
						public void onDialogButtonClick(int dialogClickResult) {
							// Only result 1 leads to the database update and the removal.
							if (dialogClickResult == 1) {
								// The call pad id is looked up from jobId when the user confirms,
								// not when the row is bound.
								String callpadId = QueryDatabase.getInstance().getCallPadIdUsingJobIdFromJobs(jobId);
								// Passes true with the call pad, job and customer equipment ids;
								// the checkbox adapter makes the same call when a box is
								// unchecked.
								QueryDatabase.getInstance().updateCallPadEquipmentsTableDirect(true,
										callpadId, jobId, getItem(position).getCustEquipId());
								MainFragmentActivity.toast(context, "Equipment removed successfully");
								// The row leaves the list only after the database calls return,
								// and notifyDataSetChanged then re-tags the remaining positions.
								list.remove(position);
								notifyDataSetChanged();
							}
						}
					}, R.string.ok, R.string.cancel);
		}
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

}
