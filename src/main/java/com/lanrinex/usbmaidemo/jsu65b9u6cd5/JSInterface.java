/*
 * Bridges page script in a WebView to Android actions: showing a toast, opening a URL in an
 * external browser or in the app's own WebActivity, closing the hosting activity, and starting a
 * pulse measurement. Methods that return a String hand a fixed status text back to the script.
 * Each method acts only on the Context, uid, MainActivity and WebView passed to the constructor.
 */
package com.lanrinex.usbmaidemo.jsu65b9u6cd5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanrinex.usbmaidemo.MainActivity;
import com.lanrinex.usbmaidemo.WebActivity;
import com.lanrinex.zhimai.ui.activity.MeasureMainActivity;

public class JSInterface {

    private Context context;
    private String  uid;
    private MainActivity mainActivity;
    private WebView mWebView;
    public JSInterface(Context context, String uid, MainActivity mainActivity, WebView mWebView) {
        this.context = context;
        this.uid = uid;
        this.mainActivity = mainActivity;
        this.mWebView = mWebView;
    }
    /**
     * Only methods carrying this annotation can be called from page script.
     */
    @android.webkit.JavascriptInterface
    public String showToast(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        return "我是安卓端java程序给你的返回值";
    }


    @android.webkit.JavascriptInterface
    public String openBrowser(String url) {
        try {
            //跳转到外部浏览器
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Without NEW_TASK, starting an activity fails when context is not an Activity, for
            // example an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return "打开外部浏览器成功";
        } catch (Exception e) {
            e.printStackTrace();
            // The failure text goes back to the script, for example when no installed app handles
            // the URL's scheme.
            return "打开外部浏览器失败：" + e.getMessage();
        }
    }

    @android.webkit.JavascriptInterface
    public void openNewWebView(String url) {
        try {
            //自定义app内的WEB界面用于显示指定URL
            Intent intent = new Intent(context, WebActivity.class);
            // The receiving screen must read the URL under this same "url" key.
            intent.putExtra("url", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @android.webkit.JavascriptInterface
    public void closeWebView() {
        // When context is not an Activity, this call does nothing.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @android.webkit.JavascriptInterface
    public String createMzy(String journeyPlanId) {
        // When mainActivity is null, nothing is started, yet the same success text is returned.
        if (mainActivity != null) {
            // Starts measurement through the static manager on MainActivity, passing this bridge's
            // uid and MeasureMainActivity's class.
            MainActivity.lanrinexManager.toMeasure(this.uid, mainActivity, MeasureMainActivity.class,mainActivity,mainActivity );
        }

        return "打开脉诊仪成功";
    }
}
