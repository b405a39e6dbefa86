/*
 * Collects a payment amount in a dialog, posts it with the job id to the server's point-of-sale
 * endpoint, and on success opens an in-app card payment page. Tapping OK checks the amount and
 * starts a NetworkTask. doBackGround runs the response parser on the task's background thread, and
 * onTaskComplete handles the parsed result. Callers set the due amount and the origin through
 * setters before the dialog is shown, because onViewCreated reads them to prefill the field.
 */
package com.app.scc.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.app.scc.BuildConfig;
import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.jsonparser.ParserCayanPayment;
import com.app.scc.network.AsyncTaskCompleteListener;
import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.network.NetworkParam;
import com.app.scc.network.NetworkTask;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

public class PaymentDialogFragment extends DialogFragment implements
View.OnClickListener, AsyncTaskCompleteListener {

	private final static String TAG = "PaymentDialogFragment";
	/**
	 * Request code sent with the task and returned on the response, used by both callbacks to
	 * route it.
	 */
	private static final int REQ_PAYMENT = 4;

	private EditText edtEmail;
	private Button btnSave, btnCancel;
	private Activity activity;
	private int isFrom;
	private String dueAmt;
	private RelativeLayout relStrip;
	private String jobId;

	public static PaymentDialogFragment newInstance() {

		PaymentDialogFragment fragment = new PaymentDialogFragment();

		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * onCreate reads back the job id stored here and sends it with the payment request. The
	 * no-argument variant leaves it null.
	 */
	public static PaymentDialogFragment newInstance(String jobId) {

		PaymentDialogFragment fragment = new PaymentDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putString("jobId", jobId);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field because onTaskComplete still needs it for the login switch right after
		// dismiss().
		activity = getActivity();
		if (getArguments() != null) {
			jobId = getArguments().getString("jobId");
		}
		setStyle(DialogFragment.STYLE_NORMAL, R.style.AppThemeDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dialog_payment, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		edtEmail = (EditText) view.findViewById(R.id.edtEmail);
		// The field named edtEmail holds the amount. When the dialog is opened from an invoice, it
		// is prefilled with the due amount after Utility.filter.
		if (isFrom == ReceivePaymentPopupFragment.IS_FROM_INVOICE) {
			edtEmail.setText(Utility.filter(dueAmt));
		}
		btnSave = (Button) view.findViewById(R.id.btnSave);
		btnSave.setText("OK");
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setText("Cancel");

		relStrip = (RelativeLayout) view.findViewById(R.id.relStrip);

		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Clears the dialog window's default background, so only the inflated layout is drawn.
		getDialog()
		.getWindow()
		.setBackgroundDrawable(
				new ColorDrawable(
						Color.TRANSPARENT));

		setTheme();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:  //PayNow
			String amt = edtEmail.getText().toString().trim();
			// Rejects empty text and any text that Utility.getDouble maps to zero. Anything else
			// is sent as typed, after trimming.
			if (amt.length() == 0 || Utility.getDouble(amt) == 0) {
				MainFragmentActivity.toast(getActivity(),
						"Please enter amount");
			} else {
				callCayanPayment(edtEmail.getText().toString().trim());
			}
			break;
		case R.id.btnCancel:
			dismiss();
			break;
		}
	}

	private void setTheme(){
		String themeColor = PreferenceData.getThemeColor();

		// Color.parseColor throws IllegalArgumentException if the stored theme value is not a
		// color string it accepts.
		relStrip.setBackgroundColor(Color.parseColor(themeColor));
	}

	public void callCayanPayment(String amount) {

		// onTaskComplete closes the progress dialog opened here through ProgressDialogUtility.
		ProgressDialogUtility.showAlertWithCancelButtonWithProgress(
				getActivity(), R.string.please_wait, true, true,
				R.string.cancel);

		String url = BuildConfig.BASE_URL + "PointOfService/cayan-integration";

		NetworkTask networkTask = new NetworkTask(getActivity());
		networkTask.setIsMultipart(false);
		networkTask.setmCallback(this);

		networkTask.setListParams(new NetworkParam().getCayanPaymentParam(amount, jobId));

		// The request code is passed as a string and comes back through getRequestCode(). The
		// trailing false is passed through unchanged.
		networkTask.execute(url, String.valueOf(REQ_PAYMENT), false);
	}

	@Override
	public ClsNetworkResponse doBackGround(ClsNetworkResponse clsNetworkResponse) {
		// Only a successful response that has a body and this dialog's request code is replaced by
		// the parser's result. Any other response is returned unchanged.
		if (clsNetworkResponse.isSuccess()) {
			if (clsNetworkResponse.getResult_String() != null) {
				int reqCode = clsNetworkResponse.getRequestCode();
				switch (reqCode) {
				case REQ_PAYMENT:
					clsNetworkResponse = new ParserCayanPayment(
							clsNetworkResponse).parse();
					break;
				}
			}
		}

		return clsNetworkResponse;
	}

	@Override
	public void onTaskComplete(ClsNetworkResponse clsNetworkResponse) {
		ProgressDialogUtility.dismiss();
		ProgressDialogUtility.dismissCustomDialog();
		// An expired session closes the dialog and sends the user to login through the cached
		// activity.
		if (clsNetworkResponse.isTokenExpired()) {
			MainFragmentActivity.toast(getActivity(), "Session expired! Please login again...");
			dismiss();
			((MainFragmentActivity)activity).switchToLogin();
		}else{
			switch (clsNetworkResponse.getRequestCode()) {
			case REQ_PAYMENT:
				if (clsNetworkResponse.isSuccess() && clsNetworkResponse.getObject() != null) {

					MainFragmentActivity.toast(getActivity(),
							clsNetworkResponse.getDispMessage());	

					// The parsed object is read as a string array: index 0 is the transport key
					// and index 1 is the order number.
					String[] payResponse = (String[]) clsNetworkResponse.getObject();
					String transportKey = Utility.filter(payResponse[0]);
					String orderNumber = Utility.filter(payResponse[1]);
					// With an empty key no payment page opens, but the dialog is still dismissed
					// below.
					if(transportKey.length() != 0){
						Utility.hideKeyboard(edtEmail);

						PaymentWebviewFragment fragment = new PaymentWebviewFragment();
						fragment.setTransportKey(transportKey);
						fragment.setOrderNumber(orderNumber);
						// The amount is read from the field again and handed to the payment page,
						// which uses it when an approved payment is saved.
						fragment.setAmount(edtEmail.getText().toString().trim());
						if (getActivity() != null) {
							((MainFragmentActivity) getActivity()).switchFragment(
									fragment,
									PaymentWebviewFragment.class.getSimpleName(),
									true);
						}
					}

					dismiss();
				} else {
					// Checked because the response can arrive after the dialog has been detached
					// from its activity.
					if (getActivity() != null) {
						MainFragmentActivity.toast(getActivity(),
								clsNetworkResponse.getDispMessage());						
					}
				}
				break;
			}
		}
	}

	public void setDueAmt(String dueAmt) {
		this.dueAmt = dueAmt;
	}

	public void setIsFrom(int isFrom) {
		this.isFrom = isFrom;
	}

}
