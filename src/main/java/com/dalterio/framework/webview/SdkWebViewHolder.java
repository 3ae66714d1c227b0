/*
 * Makes one WebView per holder and hands it out both as a plain View for layouts and as a WebView
 * for loading pages and adding bridges.
 */
package com.dalterio.framework.webview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Holds a JavaScript-enabled WebView that keeps the pages it opens.
 */
public class SdkWebViewHolder {
    private WebView webView;

    public SdkWebViewHolder(Context context, boolean transparent) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        if (transparent) {
            // A transparent background lets whatever lies behind the view show through where the
            // page paints nothing.
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public View getHolderView() {
        return webView;
    }

    public WebView getSdkWebView() {
        return webView;
    }

    public void setWebJSObj(String name, Object obj) {
        // The arguments come in the reverse order of addJavascriptInterface's. The page reaches
        // obj as window[name].
        webView.addJavascriptInterface(obj, name);
    }
}
