/*
 * Shows one WebView as the whole screen and loads the "url" extra from the starting Intent, with
 * JavaScript on. The caller must supply that extra: with no extras Bundle, getExtras() returns
 * null and onCreate throws.
 */
package com.cn.jaltetia.applefarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * H5 支付页面：用 WebView 打开 BuyActivity 传来的 url
 */
public class H5PayDemoActivity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        //链接在本 WebView 内打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getExtras().getString("url"));
    }
}
