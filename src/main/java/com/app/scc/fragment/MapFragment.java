/*
 * Signs in to the web dispatch center inside a WebView, lands on its map page, and lets the user
 * hide the app header and status bar to view the map full screen. onActivityCreated configures the
 * WebView and builds a form body from the user's stored email and password, company id and token.
 * It posts that body to the login address along with a return address pointing at the map page. A
 * progress dialog covers the load, and the full-screen button appears only once a page finishes
 * loading. Each tap of that button flips isFullScreen and changes the window flags and icon to
 * match.
 */
package com.app.scc.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.app.scc.BuildConfig;
import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

public class MapFragment extends Fragment implements OnClickListener {
	private WebView webView;
	private ImageView imgFullScreen;
	/**
	 * Public so the hosting activity can read the current mode; it starts false, matching the
	 * normal window with the header shown.
	 */
	public boolean isFullScreen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_map, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		webView = (WebView) view.findViewById(R.id.webview);
		imgFullScreen = (ImageView) view.findViewById(R.id.imgFullScreen);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).setHeaderTitle("Manage Appointment");
		((MainFragmentActivity) getActivity()).setNavMenu(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(false);

		// imgFullScreen click listener
		imgFullScreen.setOnClickListener(this);
		// Kept hidden until a page finishes, so full screen cannot be toggled over a view that is
		// still loading.
		imgFullScreen.setVisibility(View.INVISIBLE);

		// Index 0 is the email address and index 1 the password of the logged-in user.
		String emailPass[] = QueryDatabase.getInstance().getEmailAndPassword(PreferenceData.getUserId());
		String mapUrl = BuildConfig.LINK_URL + "mobile/default/Login1";
		String body = "emailaddress="
				+ Uri.encode(emailPass[0]) + "&password=" + Uri.encode(emailPass[1]) + "&companyId=" + PreferenceData.getCompanyId()
				+ "&token=" + Uri.encode(PreferenceData.getToken())
				+ "&returnUrl=" + Uri.encode(BuildConfig.LINK_URL + "mobile/dispatchcenter/mapareaforapp")
				+ "&toShowMap=true";

		// the login form carries credentials, so it is posted, not put in the address, and not logged
		Utility.log("Map Url : loading map");
		// setting web view
		webView.postUrl(mapUrl, body.getBytes());
		ProgressDialogUtility.show(getActivity(), "Map Initializing...", false);
		// dismissing progress and showing full screen button once page is loaded
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, final String url) {
				ProgressDialogUtility.dismiss();
				imgFullScreen.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgFullScreen:
			showHideHeaderAndStatusbar();
			break;

		default:
			break;
		}
	}

	public void showHideHeaderAndStatusbar() {

		// The header is shown exactly when not in full screen: the first tap makes isFullScreen
		// true and hides the header, and the second tap restores both.
		isFullScreen = !isFullScreen;

		((MainFragmentActivity) getActivity()).showHideHeaderView(!isFullScreen);
		Utility.log("tag", "isFullScreen : " + isFullScreen);

		if (isFullScreen) {
			// enter fullscreen
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN ask for opposite states, so each
			// branch sets one and clears the other to leave the window with no conflicting pair.
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			// The icon shows the mode the next tap will switch to.
			imgFullScreen.setImageResource(R.drawable.ic_normal_screen);

		} else {
			// exit fullscreen

			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			imgFullScreen.setImageResource(R.drawable.ic_full_screen);

		}
	}

}
