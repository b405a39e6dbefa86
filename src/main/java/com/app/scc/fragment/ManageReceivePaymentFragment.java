/*
 * Shows one job's invoices in a list, and one customer's invoice, paid and due totals in a bottom
 * bar tinted with the stored theme color. A button opens the payment entry screen. The caller must
 * set the customer and job ids through the setters before the fragment's activity is created,
 * because onActivityCreated reads them at once: the job id selects the list rows and the customer
 * id selects the totals. Tapping the button passes both ids on to ReceivePaymentPopupFragment and
 * switches to it through the hosting MainFragmentActivity.
 */
package com.app.scc.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.ManageReceivePaymentAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsReceivePayment;
import com.app.scc.prefs.PreferenceData;

import java.util.ArrayList;

public class ManageReceivePaymentFragment extends Fragment implements OnClickListener {
	private static final String TAG = ManageReceivePaymentFragment.class.getSimpleName();

	private ManageReceivePaymentAdapter receivePaymentInvoiceAdapter = null;
	private ListView listManageInvoice;

	private TextView txtTotalInvoice, txtTotalPaid, txtTotalDue;
	private String custId, jobId;
	private ImageView imgReceivePayment;
	private LinearLayout linBottom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_receive_payment_invoice, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listManageInvoice = (ListView) view.findViewById(R.id.listManageInvoice);
		TextView txtNoItem = (TextView) view.findViewById(R.id.txtNoItem);
		// The no-item text takes the list's place whenever the adapter holds no rows, so a job
		// without invoices shows a message rather than a blank area.
		listManageInvoice.setEmptyView(txtNoItem);

		// setting theme color on bottom bar
		linBottom = (LinearLayout) view.findViewById(R.id.linBottom);
		String themeColor = PreferenceData.getThemeColor();
		// Color.parseColor throws IllegalArgumentException for a string it cannot read, so the
		// stored theme color must be in a form it accepts, such as a hex value with a leading '#'.
		linBottom.setBackgroundColor(Color.parseColor(themeColor));

		txtTotalInvoice = (TextView) view.findViewById(R.id.txtTotalInvoice);
		txtTotalPaid = (TextView) view.findViewById(R.id.txtTotalPaid);
		txtTotalDue = (TextView) view.findViewById(R.id.txtTotalDue);

		imgReceivePayment = (ImageView) view.findViewById(R.id.imgReceivePayment);
		imgReceivePayment.setOnClickListener(this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so the list and total views found there already exist when
		// they are filled.
		setAdapter();
		setTotal();

	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).setHeaderTitle("Receive Payment");
		((MainFragmentActivity) getActivity()).setNavMenu(false);
	}

	// setting adapter
	private void setAdapter() {
		// The adapter is created only once per fragment instance; later calls reuse it and only
		// replace its rows with a fresh database read for the current job id.
		if (receivePaymentInvoiceAdapter == null) {
			receivePaymentInvoiceAdapter = new ManageReceivePaymentAdapter(getActivity());
		}
		receivePaymentInvoiceAdapter.setList(getDataFromDatabase());
		listManageInvoice.setAdapter(receivePaymentInvoiceAdapter);
	}

	// setting total text
	private void setTotal() {
		// The query returns the three totals as strings by position: index 0 is the invoice total,
		// 1 the amount paid and 2 the amount due.
		String[] total = QueryDatabase.getInstance().getReceivePaymentInvoiceTotalData(custId);
		txtTotalInvoice.setText(total[0]);
		txtTotalPaid.setText(total[1]);
		txtTotalDue.setText(total[2]);
	}

	// getting invoice data of the job from database
	private ArrayList<ClsReceivePayment> getDataFromDatabase() {
		return QueryDatabase.getInstance().getReceivePaymentInvoiceData(jobId);
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	/**
	 * Only the receive-payment image is registered with this listener, so any other id falls to
	 * the default and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReceivePayment:
			ReceivePaymentPopupFragment rpFragment = new ReceivePaymentPopupFragment();
			rpFragment.setCustId(custId);
			rpFragment.setJobId(jobId);
			((MainFragmentActivity) getActivity())
					.switchFragment(rpFragment, ReceivePaymentPopupFragment.class.getSimpleName(), true);

			break;

		default:
			break;
		}
	}
}
