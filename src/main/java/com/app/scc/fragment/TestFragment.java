/*
 * Loads a web page built from BuildConfig.LINK_URL plus "mobile" into a WebView with JavaScript
 * enabled, and on each resume sets the header to "Mail" with the navigation menu shown.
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

public class TestFragment extends Fragment implements View.OnClickListener {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_test, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.webview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The settings are applied before loadUrl so that they already hold for the first page
        // loaded.
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Scripts may open new windows without a user gesture, while access to local files stays
        // turned off.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.loadUrl(BuildConfig.LINK_URL + "mobile");

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Mail");
        ((MainFragmentActivity) getActivity()).setNavMenu(true);


    }


    @Override
    public void onClick(View v) {

    }

}
