/*
 * Loads the hosted card payment page for a transport key and watches the page's navigations to
 * learn the outcome. PaymentDialogFragment sets the key, order number and amount through setters
 * before showing this fragment. They are held only in fields. The WebViewClient shows a progress
 * dialog while pages load. When a navigated URL carries a known Status value, it reports the
 * result, saves an approved payment through ReceivePaymentPopupFragment if that fragment is still
 * found, and goes back.
 */
package com.app.scc.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

public class PaymentWebviewFragment extends Fragment implements View.OnClickListener{

	private String transportKey;
	private String amount;
	private String orderNumber;
	private WebView webView; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_payment_webview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		webView = (WebView) view.findViewById(R.id.webview);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).setHeaderTitle("Creditcard Payment");
		((MainFragmentActivity) getActivity()).setNavMenu(false);
	}

	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(false);
		
		webView.setWebViewClient(new MyWebViewClient());
		// The transport key returned by the server picks the payment session on the hosted page.
		String path = "https://transport.merchantware.net/v4/transportmobile.aspx?transportKey=" + transportKey;
		webView.loadUrl(path);

	}

	public void setTransportKey(String transportKey) {
		this.transportKey = transportKey;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	@Override
	public void onClick(View v) {
	}
	/**
	 * An inner class, so its callbacks can reach the fragment's getActivity() and the stored
	 * amount and order number.
	 */
	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Skips opening a second progress dialog while one is already shown, because each
			// redirect starts a new page load.
			if(!ProgressDialogUtility.isCusomDialogShown()){
				Utility.log("WEB", "Started");
				ProgressDialogUtility.showAlertWithCancelButtonWithProgress(
						getActivity(), R.string.please_wait, true, true,
						R.string.cancel);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Parses the query of each requested URL. getValue returns null when Status is absent,
			// no branch matches null, and ordinary navigation just goes on.
			UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer(url);
			
			String status = urlQuerySanitizer.getValue("Status");
			if("APPROVED".equalsIgnoreCase(status)){
				MainFragmentActivity.toast(getActivity(), "Transaction was approved");
				
				String authCode = urlQuerySanitizer.getValue("AuthCode");
				
				// The popup is looked up by its class-name tag. If it is no longer there, the
				// approval is still announced but nothing is saved.
				Fragment fragmentFromTag = ((MainFragmentActivity) getActivity()).getFragmentFromTag(ReceivePaymentPopupFragment.class.getSimpleName());
				if (fragmentFromTag != null) {
					((ReceivePaymentPopupFragment) fragmentFromTag).saveToDatabaseFromPayment(amount, orderNumber, authCode);
				}
				
				((MainFragmentActivity) getActivity()).goBack();
				
			}else if("ERROR".equalsIgnoreCase(status)){
				// ERROR, DECLINED and REFERRAL all show the same declined message, and every
				// matched status pops this fragment off the stack.
				MainFragmentActivity.toast(getActivity(), "Transaction was declined");
				((MainFragmentActivity) getActivity()).goBack();
			}else if("DECLINED".equalsIgnoreCase(status)){
				MainFragmentActivity.toast(getActivity(), "Transaction was declined");
				((MainFragmentActivity) getActivity()).goBack();
			}else if("FAILED".equalsIgnoreCase(status)){
				MainFragmentActivity.toast(getActivity(), "Transaction was failed, please check entered details");
				((MainFragmentActivity) getActivity()).goBack();
			}else if("REFERRAL".equalsIgnoreCase(status)){
				MainFragmentActivity.toast(getActivity(), "Transaction was declined");
				((MainFragmentActivity) getActivity()).goBack();
			}else if("USER_CANCELLED".equalsIgnoreCase(status)){
				MainFragmentActivity.toast(getActivity(), "User cancelled the transaction");
				((MainFragmentActivity) getActivity()).goBack();
			}
			
			// Returning false lets the WebView load the URL itself, even after a matched status
			// has already called goBack.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Closes the progress dialog after every finished page load, including each redirect.
			ProgressDialogUtility.dismissCustomDialog();
		}
	}
}
