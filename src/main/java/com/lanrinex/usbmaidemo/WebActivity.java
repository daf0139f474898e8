/*
 * Shows the page named by the intent's "url" extra in a WebView, with scripts enabled and a
 * JSInterface registered under the same name MainActivity uses.
 */
package com.lanrinex.usbmaidemo;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrinex.usbmaidemo.jsu65b9u6cd5.JSInterface;

/**
 * 应用内网页：显示 url 参数指定的页面，注册不带 MainActivity 的 JSInterface。
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps links that the page follows inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        // null goes where MainActivity passes itself, so this interface has no activity to report
        // back to.
        webView.addJavascriptInterface(new JSInterface(this, getString(R.string.uid), null, webView), MainActivity.JS_NAME);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
