/*
 * Backs a list of a job's invoices and routes each row's actions. getView reuses or inflates a
 * row, fills the invoice fields, and tags every action view with its row position so the single
 * onClick can find the ClsInvoice behind the tap. Email and billing-info taps open dialogs through
 * the hosting MainFragmentActivity, and receive-payment switches to a payment screen. Delete asks
 * for confirmation, updates the database unless ManageAccountingDetailsFragment.isNewInvoice is
 * set, then drops the row. The context must be a MainFragmentActivity, and jobId and custId should
 * be set before the email or payment actions read them.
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
import com.app.scc.enums.MyEnum;
import com.app.scc.fragmanageaccount.ManageAccountingDetailsFragment;
import com.app.scc.fragment.AttachPaymentFragment;
import com.app.scc.fragment.EmailJobDialogFragment;
import com.app.scc.fragment.ManageBillingInfoFragment;
import com.app.scc.model.ClsInvoice;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class ManageInvoiceAdapter extends BaseAdapter implements View.OnClickListener {
	private static final String TAG = "ManageInvoiceAdapter";
	/**
	 * Replaced by setList without copying, so the caller's list is the one that a confirmed delete
	 * shrinks.
	 */
	private ArrayList<ClsInvoice> list;
	private LayoutInflater inflater;
	private Context context;
	private String custId, jobId;

	public ManageInvoiceAdapter(Context context) {
		super();
		this.context = context;
		list = new ArrayList<ClsInvoice>();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ClsInvoice getItem(int position) {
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
			// Inflated without a parent; the holder is stored as the view's tag so a recycled row
			// skips the findViewById lookups.
			view = inflater.inflate(R.layout.listitem_manage_invoice, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// @formatter:off
		holder.txtInvoiceNo.setText(getItem(position).getInvoiceNo());
		holder.txtInvoice.setText(getItem(position).getInvoice());
		holder.txtType.setText(MyEnum.getInvoiceType(getItem(position).getType()));
		holder.txtPaid.setText(getItem(position).getPaid());
		// The due text is shown only when it is non-empty and its value, with commas removed, is
		// above zero; "1,250.50" parses to 1250.5 and is shown as given, while "0" or "-5" shows
		// "0.0". A non-empty text that is not a number makes parseDouble throw.
		if (Utility.isNotEmpty(getItem(position).getDue())&&Double.parseDouble(getItem(position).getDue().replace(",", "")) > 0) {
			holder.txtDue.setText(getItem(position).getDue());
		} else {
			holder.txtDue.setText("0.0");
		}

		// Positions are re-tagged on every bind because recycled rows move, so a tap always
		// resolves to the row's current item.
		holder.txtEmail.setTag(position);
		holder.txtEmail.setOnClickListener(this);
		// Type "2" or a due of zero hides the receive-payment action; only other cases make it
		// visible.
		if (Utility.filter(getItem(position).getType()).equalsIgnoreCase("2")) {
			holder.txtReceivePayment.setVisibility(View.GONE);
		} else if (Utility.getDouble(getItem(position).getDue()) == 0) {
			holder.txtReceivePayment.setVisibility(View.GONE);
		} else {
			holder.txtReceivePayment.setVisibility(View.VISIBLE);
		}

        // Receive payment is always hidden for now
        holder.txtReceivePayment.setVisibility(View.GONE);

		// The tag and listener are still set, so onClick can resolve the row if the action is
		// shown.
		holder.txtReceivePayment.setTag(position);
		holder.txtReceivePayment.setOnClickListener(this);

		holder.txtQuickBillingInfo.setTag(position);
		holder.txtQuickBillingInfo.setOnClickListener(this);

		holder.txtDelete.setTag(position);
		holder.txtDelete.setOnClickListener(this);

		// @formatter:on
		return view;
	}
 
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.txtEmail: {
				// The invoice id comes from the tapped row; jobId and custId are the adapter's
				// fields and are null if their setters were never called.
				EmailJobDialogFragment fragment = EmailJobDialogFragment.newInstance(EmailJobDialogFragment.FROM_INVOICE, getItem((Integer) view.getTag())
						.getInvoiceId(), jobId, custId);
				((MainFragmentActivity) context).showDialog(fragment);
				break;
			}
			case R.id.txtQuickBillingInfo: {
				int tag = (Integer) view.getTag();
				ManageBillingInfoFragment fragment = new ManageBillingInfoFragment();
				fragment.setInvoiceId(getItem(tag).getInvoiceId());
				((MainFragmentActivity) context).showDialog(fragment);
				break;
			}
			case R.id.txtReceivePayment: {
				int tag = (Integer) view.getTag();
				AttachPaymentFragment fragment = new AttachPaymentFragment();
				fragment.setInvoiceId(getItem(tag).getInvoiceId());
				fragment.setJobId(jobId);
                ( (MainFragmentActivity) context ).switchFragment( fragment, AttachPaymentFragment.class.getSimpleName(), true );
                break;
			}
			case R.id.txtDelete: {
				// Captured as final so the dialog callback deletes the row that was tapped, even
				// though the answer arrives later.
				final int positionDelete = (Integer) view.getTag();
				ProgressDialogUtility.showAlertWithClickEvent(context,
						R.string.alert_invoice, R.string.are_you_sure_you_want_to_delete, false,
						true, new ProgressDialogUtility.OnDialogButtonClick() {
							@Override
							public void onDialogButtonClick(int dialogClickResult) {
								// Only result 1 proceeds; any other button result leaves the list
								// and database untouched.
								if (dialogClickResult == 1) {
										// While the static isNewInvoice flag is set, no database
										// call is made and the row is only removed from the list.
										if(!ManageAccountingDetailsFragment.isNewInvoice) {
                                            QueryDatabase.getInstance().updateJobInvoiceDeleteFlag(getItem(positionDelete).getInvoiceId(), true);
                                            QueryDatabase.getInstance().syncUpdateInvoiceIdsToEquipmentPartsServicePerformed(getItem(positionDelete).getInvoiceId(), true);
                                        }
                                        MainFragmentActivity.toast(context, "Invoice removed successfully");
										// Removes by index, then redraws so the remaining rows get
										// fresh position tags.
										list.remove(positionDelete);
										notifyDataSetChanged();
								}
							}
						}, R.string.ok, R.string.cancel);
			}
				// Sits outside the case block's braces but still ends the delete case.
				break;
		}
	}

	private class ViewHolder {
		TextView txtInvoiceNo, txtInvoice, txtType, txtPaid, txtDue, txtEmail, txtQuickBillingInfo, txtReceivePayment,
				txtDelete;

		public ViewHolder(View view) {
			txtInvoiceNo = (TextView) view.findViewById(R.id.txtInvoiceNo);
			txtInvoice = (TextView) view.findViewById(R.id.txtInvoice);
			txtType = (TextView) view.findViewById(R.id.txtType);
			txtPaid = (TextView) view.findViewById(R.id.txtPaid);
			txtDue = (TextView) view.findViewById(R.id.txtDue);
			txtEmail = (TextView) view.findViewById(R.id.txtEmail);
			txtReceivePayment = (TextView) view.findViewById(R.id.txtReceivePayment);
			txtQuickBillingInfo = (TextView) view.findViewById(R.id.txtQuickBillingInfo);
			txtDelete = (TextView) view.findViewById(R.id.txtDelete);

		}

	}

	public ArrayList<ClsInvoice> getList() {
		return list;
	}

	public void setList(ArrayList<ClsInvoice> list) {
		this.list = list;
	}

	/**
	 * @return the custId
	 */
	public String getCustId() {
		return custId;
	}

	/**
	 * @param custId
	 *            the custId to set
	 */
	public void setCustId(String custId) {
		this.custId = custId;
	}

	/**
	 * @return the jobId
	 */
	public String getJobId() {
		return jobId;
	}

	/**
	 * @param jobId
	 *            the jobId to set
	 */
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
}
