package com.app.scc.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.app.scc.BuildConfig;
import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.Utility;

/**
 * A page of the company portal in a WebView, as RolodexFragment opens one: it logs in by posting
 * the user's credentials, company and token to LINK_URL's mobile/default/Login1, which then
 * redirects to the page's returnUrl.
 */
public abstract class PortalPageFragment extends Fragment {

	private WebView webView;

	/** The header title of the page. */
	protected abstract String getPageTitle();

	/** The page's path under LINK_URL, e.g. "mobile/rolodex/index". */
	protected abstract String getPagePath();

	/** Drawer pages show the menu button; pages opened from a job show Back. */
	protected boolean isDrawerPage() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dashboard, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		webView = (WebView) view.findViewById(R.id.webview);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).setHeaderTitle(getPageTitle());
		((MainFragmentActivity) getActivity()).setNavMenu(isDrawerPage());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(false);

		String data[] = QueryDatabase.getInstance().getEmailAndPassword(PreferenceData.getUserId());
		String url = BuildConfig.LINK_URL + "mobile/default/Login1";
		String body = "emailaddress=" + Uri.encode(data[0]) + "&password="
				+ Uri.encode(data[1]) + "&companyId=" + PreferenceData.getCompanyId() + "&token="
				+ Uri.encode(PreferenceData.getToken()) + "&returnUrl=" + Uri.encode(BuildConfig.LINK_URL + getPagePath());

		// The login credentials go in the posted form, not in the logged address
		Utility.log(getPageTitle() + " Url : " + url);
		webView.postUrl(url, body.getBytes());
	}
}
