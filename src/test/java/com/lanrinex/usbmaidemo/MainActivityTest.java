/*
 * Tests the web demo: MainActivity loads a bundled page and exposes a JSInterface bridge under
 * JS_NAME, with the app id and secret set on a static manager. The bridge's calls are checked
 * against toasts, started intents and the manager's state. The manager's skip and result callbacks
 * are turned into JavaScript calls on the page. WebActivity loads the URL it is given and offers
 * the same bridge.
 */
package com.lanrinex.usbmaidemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lanrinex.usbmaidemo.jsu65b9u6cd5.JSInterface;
import com.lanrinex.zhimai.ui.activity.MeasureMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Shared lookup of the page's WebView by id, used for both MainActivity and WebActivity.
     */
    private static ShadowWebView web(android.app.Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web));
    }

    @Test
    public void startsWithThePageAndTheBridge() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowWebView web = web(activity);
        assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface(MainActivity.JS_NAME) instanceof JSInterface);
        // lanrinexManager is static, so its values are read from the class and not from the
        // instance.
        assertEquals("demo-app", MainActivity.lanrinexManager.getAppId());
        assertEquals("demo-secret", MainActivity.lanrinexManager.getAppSecret());
    }

    @Test
    public void bridgeCallsReachTheSdkAndTheSystem() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        JSInterface bridge = (JSInterface) web(activity).getJavascriptInterface(MainActivity.JS_NAME);

        // showToast toasts its argument but returns a fixed reply string to the page.
        assertEquals("我是安卓端java程序给你的返回值", bridge.showToast("你好"));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        assertEquals("打开外部浏览器成功", bridge.openBrowser("https://www.example.com/"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/", view.getDataString());

        bridge.openNewWebView("https://www.example.com/a");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/a", web.getStringExtra("url"));

        bridge.createMzy("plan");
        Intent measure = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeasureMainActivity.class.getName(), measure.getComponent().getClassName());
        // Launching the measurement also registers this activity as the skip handler and sets the
        // demo user id.
        assertSame(activity, MainActivity.lanrinexManager.getSkipInterface());
        assertEquals("demo-user", MainActivity.lanrinexManager.getUid());

        bridge.closeWebView();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipAndResultAreHandedToThePage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The activity is passed as both the skip and the result listener, so both callbacks reach
        // its WebView.
        MainActivity.lanrinexManager.toMeasure("u", activity, MeasureMainActivity.class, activity, activity);

        MainActivity.lanrinexManager.getSkipInterface().onSkip();
        assertEquals("onSkip()", web(activity).getLastEvaluatedJavascript());

        MainActivity.lanrinexManager.onResult("滑脉", "m-1", "{\"a\":\"b\"}");
        // Each argument becomes a quoted JavaScript string with inner quotes escaped: the JSON
        // {"a":"b"} arrives as "{\"a\":\"b\"}", the third argument of onResult.
        assertEquals("onResult(\"滑脉\",\"m-1\",\"{\\\"a\\\":\\\"b\\\"}\")", web(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void webActivityShowsTheUrlAndClosesFromItsPage() {
        Intent intent = new Intent().putExtra("url", "https://www.example.com/b");
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebActivity activity = controller.get();
        assertEquals("https://www.example.com/b", web(activity).getLastLoadedUrl());
        JSInterface bridge = (JSInterface) web(activity).getJavascriptInterface(MainActivity.JS_NAME);
        assertNotNull(bridge);

        bridge.createMzy("plan");
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the looper is drained, createMzy from this screen starts nothing, unlike the
        // same call in MainActivity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        bridge.closeWebView();
        assertTrue(activity.isFinishing());
    }
}
