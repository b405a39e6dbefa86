/*
 * Shows a server-hosted page of parts not yet returned inside a WebView, reusing the dashboard
 * layout. onViewCreated finds the WebView, and onActivityCreated configures and loads it, so it
 * relies on that call order. The header title and the current-top name are set on the host
 * activity when the screen starts and resumes.
 */
package com.app.scc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.app.scc.BuildConfig;
import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.utility.Utility;

public class PartsNotYetReturnedFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Built once, when the class loads, from the build-time link base plus a fixed path.
	 */
	private static final String PARTS_NOT_YET_RETURNED_URL = BuildConfig.LINK_URL + "mobile/dispatchcenter/PartsNotYetReturned";
	
	private WebView webView; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dashboard, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		((MainFragmentActivity) getActivity())
		.setCurrentTop(PartsNotYetReturnedFragment.class.getSimpleName());
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		webView = (WebView) view.findViewById(R.id.webview);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).setHeaderTitle(getString(R.string.parts_not_yet_returned));
		((MainFragmentActivity) getActivity()).setNavMenu(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Scripts are enabled so the page's own scripts can run, while file access is turned off
		// for this view.
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(false);
		
		Utility.log("PartsNotYetReturned Url : " + PARTS_NOT_YET_RETURNED_URL);
		
		webView.loadUrl(PARTS_NOT_YET_RETURNED_URL);
	}

	@Override
	public void onClick(View v) {
	}
}
