/*
 * Builds a screen made of one WebView: onCreate creates it as the whole content, lets the subclass
 * change its settings, then loads the subclass's address.
 */
package kr.dorlatra.encoreseoul2014;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Shows one web page: subclasses give its address and adjust the WebView's settings.
 */
public abstract class BaseWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // Settings are applied before loadUrl, so the first load already uses them.
        updateSettings(webView.getSettings());
        webView.loadUrl(getUrl());
    }

    public abstract String getUrl();

    public abstract void updateSettings(WebSettings settings);
}
