/*
 * Loads a local HTML page into a WebView and exposes a JSInterface to its scripts as
 * window.android, so the page can start the pulse SDK. Skip and result callbacks from the SDK come
 * back to this activity, which calls same-named functions in the page with string arguments.
 */
package com.lanrinex.usbmaidemo;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrinex.tyusbsdk.ResultListener;
import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.usbmaidemo.jsu65b9u6cd5.JSInterface;

import org.json.JSONObject;

/**
 * 宿主首页：显示 H5 页面，页面通过 JSInterface 调起脉诊 SDK，跳过与结果再交回页面。
 */
public class MainActivity extends AppCompatActivity implements LanrinexManager.SkipInterface, ResultListener {

    public static final String JS_NAME = "android";

    /**
     * Static, so other classes can reach the manager this activity sets up.
     */
    public static LanrinexManager lanrinexManager;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        lanrinexManager = LanrinexManager.getInstance();
        // The manager is set up before the page loads, so calls the page makes through JSInterface
        // find it ready.
        lanrinexManager.init(getString(R.string.app_id), getString(R.string.app_secret), getApplication());
        mWebView = findViewById(R.id.web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl so the interface exists when the page's scripts first run.
        // This activity is passed both as context and as the third argument.
        mWebView.addJavascriptInterface(new JSInterface(this, getString(R.string.uid), this, mWebView), JS_NAME);
        mWebView.loadUrl("file:///android_asset/index.html");
    }

    @Override
    public void onSkip() {
        callPage("onSkip");
    }

    @Override
    public void onResult(String pulseResult, String measureId, String reportData) {
        callPage("onResult", pulseResult, measureId, reportData);
    }

    /** 调用页面脚本里的同名函数，参数按 JSON 字符串传入。 */
    private void callPage(String function, String... args) {
        // For example, callPage("onResult", "a", "b", "c") builds onResult("a","b","c"), and
        // callPage("onSkip") builds onSkip().
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            // JSONObject.quote wraps each value in quotes and escapes quotes, backslashes and
            // control characters, so any text becomes a valid JavaScript string literal. A null
            // value becomes "".
            script.append(i == 0 ? "" : ",").append(JSONObject.quote(args[i]));
        }
        // The null callback throws away whatever the page function returns.
        mWebView.evaluateJavascript(script.append(')').toString(), null);
    }
}
