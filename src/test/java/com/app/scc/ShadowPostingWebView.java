package com.app.scc;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView with postUrl: it keeps the address and the form of the last post. */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {
    public String postedUrl;
    public byte[] postedForm;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedForm = postData;
    }

    public static ShadowPostingWebView of(WebView webView) {
        return Shadow.extract(webView);
    }
}
