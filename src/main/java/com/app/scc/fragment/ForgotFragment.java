/*
 * Asks the server for a password reset for an email address. Send checks that the field is
 * non-empty and that there is a connection, then posts to Account/forgot-password through
 * NetworkTask with an inline listener. That listener parses successful replies with
 * ParserForgotPswd and, on success, toasts the server message and navigates back. logoWidth,
 * supplied by the caller, sets the width of both the logo and the input panel, and is applied
 * again after a configuration change.
 */
package com.app.scc.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.scc.BuildConfig;
import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.jsonparser.ParserForgotPswd;
import com.app.scc.network.AsyncTaskCompleteListener;
import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.network.NetworkParam;
import com.app.scc.network.NetworkTask;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

public class ForgotFragment extends Fragment implements View.OnClickListener {

	private static final int REQ_FORGOT_PSWD = 1;
	private EditText edtPassword;
	private EditText edtEmail;
	private Button btnSend;

	/**
	 * Width in pixels for the logo and the input panel; left at the default 0, both get zero
	 * width, so set it before the view is created.
	 */
	private int logoWidth = 0;

	/**
	 * @return the logoWidth
	 */
	public int getLogoWidth() {
		return logoWidth;
	}

	/**
	 * @param logoWidth
	 *            the logoWidth to set
	 */
	public void setLogoWidth(int logoWidth) {
		this.logoWidth = logoWidth;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_forgot, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		edtEmail = (EditText) view.findViewById(R.id.edtEmail);
		btnSend = (Button) view.findViewById(R.id.btnSend);

		btnSend.setOnClickListener(this);

		setLandscapeViewWidth(view);
	}

	/**
	 * Uses LinearLayout.LayoutParams, so both views are expected to sit directly inside a
	 * LinearLayout; height stays wrap_content.
	 */
	private void setLandscapeViewWidth(View view) {
		RelativeLayout relativeUserInputView = (RelativeLayout) view
				.findViewById(R.id.realtiveUserInputView);

		ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);

		android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams(
				logoWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		imgLogo.setLayoutParams(param);

		relativeUserInputView
				.setLayoutParams(new LinearLayout.LayoutParams(logoWidth,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnSend: // Send
			if (!validate()) {
				return;
			}

			callForgotPswd();
			break;
		}

	}

	private boolean validate() {
		// Checks only that the raw text is non-empty; the address format is not validated here.
		if (edtEmail.getText().toString().length() == 0) {
			MainFragmentActivity.toast(getActivity(),
					"Please enter email address");
			return false;
		}
		return true;
	}

	private void callForgotPswd() {
		// Without a connection the user gets a toast and no task is created.
		if (!Utility.checkInternetConnection(getActivity())) {
			MainFragmentActivity.toast(getActivity(),
					"Internet connection required");
			return;
		}

		NetworkTask networkTask = new NetworkTask(getActivity());
		networkTask.setIsMultipart(false);
		AsyncTaskCompleteListener asyncTaskCompleteListener = new AsyncTaskCompleteListener() {

			@Override
			public void onTaskComplete(ClsNetworkResponse result) {

				// Responses with another request code are ignored, including the progress
				// dismissal.
				if (result.getRequestCode() == REQ_FORGOT_PSWD) {
					ProgressDialogUtility.dismiss();
					if (result.isSuccess()) {
						MainFragmentActivity.toast(getActivity(),
								result.getDispMessage());
						((MainFragmentActivity) getActivity()).goBack();
					} else {
						MainFragmentActivity.toast(getActivity(),
								result.getDispMessage());
					}
				}
			}

			@Override
			public ClsNetworkResponse doBackGround(ClsNetworkResponse result) {

				// Parses only a successful response with a non-null body; anything else is passed
				// through unchanged.
				if (result.isSuccess()) {
					if (result.getResult_String() != null
							&& result.getRequestCode() == REQ_FORGOT_PSWD) {
						ParserForgotPswd parserForgotPassword = new ParserForgotPswd(
								result);
						return parserForgotPassword.parse();
					}
				}
				return result;
			}
		};

		networkTask.setmCallback(asyncTaskCompleteListener);

		String userEmailId = edtEmail.getText().toString().trim();

		PreferenceData.getToken();

		networkTask.setListParams(new NetworkParam()
				.getForgotPswdParam(userEmailId));
		// The request code goes out as a string and returns as result.getRequestCode(), which both
		// callbacks compare against REQ_FORGOT_PSWD.
		networkTask.execute(BuildConfig.BASE_URL + "Account/forgot-password",
				String.valueOf(REQ_FORGOT_PSWD), true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the logoWidth-based layout params to the current view after the configuration
		// change.
		setLandscapeViewWidth(getView());
	}
}
