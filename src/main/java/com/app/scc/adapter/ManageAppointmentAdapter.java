/*
 * Drives a list of appointments: each row shows one ClsAppointment, and row taps become database
 * updates or screen changes. getView reuses row views through a cached ViewHolder and binds every
 * field from the item. It stores the row position in the tag of the confirm box and the report and
 * invoice links, and the adapter itself is their single click listener. onClick reads that tag
 * back. Report and invoice taps open fragments through the context cast to MainFragmentActivity,
 * so the adapter must be built with that activity. A confirm tap writes the new state to the
 * database, mirrors it in the item and sends a broadcast.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.fragmanagereport.ManageReportDetailsFragment;
import com.app.scc.fragment.ManageInvoiceFragment;
import com.app.scc.fragment.ManageReceivePaymentFragment;
import com.app.scc.model.ClsAppointment;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class ManageAppointmentAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Must be a MainFragmentActivity whenever report, invoice or payment navigation runs, because
	 * those paths cast it.
	 */
	private Context								context;
	private LayoutInflater						inflater;
	/**
	 * Rows in display order; getCount and every getItem call read this reference, which setList
	 * replaces.
	 */
	private ArrayList<ClsAppointment>	list;

	public ManageAppointmentAdapter(Context context)
	{
		this.context = context;
		// Starts empty, so getCount is 0 until setList supplies data.
		list = new ArrayList<ClsAppointment>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public ClsAppointment getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every position reports id 0, so rows are told apart by position alone, which is what the
		// click tags carry.
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// A new row view is inflated only when none is offered for reuse; its holder rides in the
		// view tag so the child lookups run once per view, not once per bind.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.listitem_manage_app, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		Utility.log("TAG", "[" + pos + "] ==> isReported / isQuasi : " + getItem(pos).isReported() + " / " + getItem(pos).isQuasi());

		// set color of quasi office job
		if (getItem(pos).isQuasi())
		{

			// Quasi is tested first, so a quasi row that is also reported still gets this colour.
			// Each branch sets a background so a reused view never keeps the previous row's
			// colour.
			int color = Color.parseColor("#F5F5F5");
			holder.linearMain.setBackgroundColor(color);
		}
		else // Set color if reported or not reported
		{
			if (getItem(pos).isReported())
			{
				int color = Color.parseColor("#e6ffe6");
				holder.linearMain.setBackgroundColor(color);
			}
			else
				holder.linearMain.setBackgroundColor(Color.WHITE);
		}
		// show or hide in shop field
		holder.txtInShop.setVisibility(getItem(pos).isInShop() ? View.VISIBLE : View.GONE);

		// Vendor ref. & shop location should be set here
		String strVendorRefShopLocation = "";
		// With both values present, "V12" and "Bay 3" give "V12, Bay 3". With only the vendor ref,
		// the text is "V12".
		if (Utility.isNotEmpty(getItem(pos).getVendorRef()))
			strVendorRefShopLocation += getItem(pos).getVendorRef();
		// The ", " separator is added only when vendor text is already present, so a lone shop
		// location has no leading comma.
		if (Utility.isNotEmpty(getItem(pos).getShopLocation()))
			strVendorRefShopLocation += (strVendorRefShopLocation.isEmpty() ? "" : ", ") + getItem(pos).getShopLocation();

		// Hidden when both parts are empty, so a reused row does not show stale text.
		if (Utility.isNotEmpty(strVendorRefShopLocation))
		{
			holder.txtVendorRefShopLocation.setVisibility(View.VISIBLE);
			holder.txtVendorRefShopLocation.setText(strVendorRefShopLocation);
		}
		else
		{
			holder.txtVendorRefShopLocation.setVisibility(View.GONE);
		}
		try
		{
			// The job row and arrow show only for a job id that parses to a positive int: "15"
			// shows them, while "0", "-3" or an empty id hides them.
			if (Utility.isNotEmpty(getItem(pos).getJobId()) && Integer.parseInt(getItem(pos).getJobId()) > 0)
			{
				holder.relativeFirstRaw.setVisibility(View.VISIBLE);
				holder.txtArrow.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.relativeFirstRaw.setVisibility(View.GONE);
				holder.txtArrow.setVisibility(View.GONE);
			}
		}
		catch (NumberFormatException e)
		{
			// A non-numeric id such as "A7" lands here and the job row and arrow stay visible
			// rather than hidden.
			e.printStackTrace();
			holder.relativeFirstRaw.setVisibility(View.VISIBLE);
			holder.txtArrow.setVisibility(View.VISIBLE);
		}
		holder.txtJobRefNo.setText("#" + getItem(pos).getJobRefNo());
		
		holder.txtCustomerName.setText(getItem(pos).getCustomerName());
		holder.txtAddress.setText(getItem(pos).getAddress());
		holder.txtCount.setText(getItem(pos).getJobCount());
		holder.txtNoOfParts.setText(getItem(pos).getPartCount());
		holder.txtTimeFrame.setText(getItem(pos).getApptTimeFrame());
		holder.checkConfirm.setChecked(getItem(pos).isConfirm());
		holder.txtStickeyNotes.setVisibility(getItem(pos).isStickyNote() ? View.VISIBLE : View.GONE);

		// Tags are reset on every bind because a reused view may now stand for another position;
		// onClick reads them back as Integer.
		holder.checkConfirm.setTag(pos);
		holder.checkConfirm.setOnClickListener(this);
		holder.txtReport.setTag(pos);
		holder.txtReport.setOnClickListener(this);
		holder.txtInvoice.setTag(pos);
		holder.txtInvoice.setOnClickListener(this);

		// Status 1, 2, 3, 4, 5 and 20 each pick their own icon.
		if (getItem(pos).getJobStatus() == 1)
		{
			holder.imgJobStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_timeframe_sent));
		}
		else if (getItem(pos).getJobStatus() == 2)
		{
			holder.imgJobStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrived));
		}
		else if (getItem(pos).getJobStatus() == 3)
		{
			holder.imgJobStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_complete));
		}
		else if (getItem(pos).getJobStatus() == 4)
		{
			holder.imgJobStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_incomplete));
		}
		else if (getItem(pos).getJobStatus() == 5)
		{
			holder.imgJobStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_reviewed));
		}
		else if (getItem(pos).getJobStatus() == 20)
		{
			holder.imgJobStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_block));
		}
		else
		{
			// Any other status clears the icon so a reused row does not keep the previous row's
			// icon.
			holder.imgJobStatus.setImageDrawable(null);
		}

		return convertView;
	}

	/**
	 * Holds the child views of one row so getView binds without repeated findViewById calls.
	 */
	private class ViewHolder
	{
		private RelativeLayout	relativeFirstRaw;
		private TextView			txtArrow,txtJobRefNo;
		private LinearLayout		linearMain;
		private TextView			txtCustomerName, txtAddress, txtTimeFrame;
		private TextView			txtCount, txtNoOfParts, txtInShop, txtVendorRefShopLocation;
		private TextView			txtStickeyNotes, txtReport, txtInvoice;
		private CheckBox			checkConfirm;
		private ImageView			imgJobStatus;

		public ViewHolder(View v)
		{
			relativeFirstRaw = (RelativeLayout) v.findViewById(R.id.relativeFirstRaw);
			txtArrow = (TextView) v.findViewById(R.id.txtArrow);
			linearMain = (LinearLayout) v.findViewById(R.id.linearMain);
			txtJobRefNo = (TextView) v.findViewById(R.id.txtJobRefNo);
			txtCustomerName = (TextView) v.findViewById(R.id.txtCustomerName);
			txtAddress = (TextView) v.findViewById(R.id.txtAddress);
			txtTimeFrame = (TextView) v.findViewById(R.id.txtTimeFrame);
			txtCount = (TextView) v.findViewById(R.id.txtCount);
			txtNoOfParts = (TextView) v.findViewById(R.id.txtNoOfParts);
			txtInShop = (TextView) v.findViewById(R.id.txtInShop);
			txtVendorRefShopLocation = (TextView) v.findViewById(R.id.txtVendorRefShopLocation);
			txtStickeyNotes = (TextView) v.findViewById(R.id.txtStickeyNotes);
			checkConfirm = (CheckBox) v.findViewById(R.id.checkConfirm);
			txtReport = (TextView) v.findViewById(R.id.txtReport);
			txtInvoice = (TextView) v.findViewById(R.id.txtInvoice);
			// The field reads the view with id imgStatus.
			imgJobStatus = (ImageView) v.findViewById(R.id.imgStatus);
		}
	}

	/**
	 * Dispatches on the clicked view's id; every handled view carries its row position as an
	 * Integer tag set in getView.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.txtReport:
				callManageReport((Integer) v.getTag());
				break;

			case R.id.txtInvoice:
				openChoiceDialog((Integer) v.getTag());
				break;

			case R.id.checkConfirm:

				int pos = (Integer) v.getTag();
				String appointmentId = getItem(pos).getAppointmentId();
				String jobId = getItem(pos).getJobId();

				// A CheckBox toggles before its click listener runs, so this is already the new
				// state the user chose.
				boolean checked = ((CheckBox) v).isChecked();

				// The database is written first, then the in-memory item, so the next bind shows
				// the same state without reloading the list.
				QueryDatabase.getInstance().updateConfirmCheckBox(appointmentId, checked);
				getItem(pos).setIsConfirm(checked);

				if(checked){
					MainFragmentActivity.toast(context, "Appointment confirmed");
				}else{
					MainFragmentActivity.toast(context, "Appointment un-confirmed");
				}
				
				// Announces the change as a broadcast on this action with a message extra, for
				// whatever receivers are registered for it.
				Intent intent = new Intent("com.app.scc.NOTIFY_SERVICE");
				intent.putExtra("message", "appointment_confirm_statis");
				context.sendBroadcast(intent);
				break;
		}
	}

	/**
	 * Returns the live list, so changes made through it alter what the adapter shows.
	 */
	public ArrayList<ClsAppointment> getList()
	{
		return list;
	}

	/**
	 * Only swaps the reference; the list view redraws once notifyDataSetChanged is called.
	 */
	public void setList(ArrayList<ClsAppointment> list)
	{
		this.list = list;
	}

	/**
	 * Offers two choices by index: 0 opens invoice management and any other index, here only 1,
	 * opens payment.
	 */
	private void openChoiceDialog(final int pos)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String[] items = { "Manage Invoice", "Receive Payment" };
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0)// Manage Invoice
				{
					callManageInvoice(pos);
				}
				else
				// Receive Payment
				{
					callReceivePayment(pos);
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void callManageInvoice(int pos)
	{
		// The invoice screen gets the job and customer ids of the tapped row before the switch.
		ManageInvoiceFragment frag = new ManageInvoiceFragment();
		frag.setJobId(getItem(pos).getJobId());
		frag.setCustId(getItem(pos).getCustId());

		((MainFragmentActivity) context).switchFragment(frag, ManageInvoiceFragment.class.getSimpleName(), true);
	}

	private void callReceivePayment(int pos)
	{
		// The payment screen gets the same job and customer ids as the invoice screen.
		ManageReceivePaymentFragment frag = new ManageReceivePaymentFragment();
		frag.setJobId(getItem(pos).getJobId());
		frag.setCustId(getItem(pos).getCustId());

		((MainFragmentActivity) context).switchFragment(frag, ManageReceivePaymentFragment.class.getSimpleName(), true);
	}

	private void callManageReport(int pos)
	{
		// The report screen gets four values from the row: job, appointment and customer ids plus
		// the job reference number.
		ManageReportDetailsFragment frag = new ManageReportDetailsFragment();
		frag.setJobId(getItem(pos).getJobId());
		frag.setAppointmentId(getItem(pos).getAppointmentId());
		frag.setCustId(getItem(pos).getCustId());
		frag.setJobRefNo(getItem(pos).getJobRefNo());

		((MainFragmentActivity) context).switchFragment(frag, ManageReportDetailsFragment.class.getSimpleName(), true);
	}
}
