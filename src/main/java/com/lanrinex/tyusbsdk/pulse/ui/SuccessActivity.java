/*
 * Shows the measurement report for one measureId in a WebView and, on commit, hands a report
 * payload to LanrinexManager before closing every tracked activity. init finds the views,
 * configures the WebView, reads the measureId extra and calls getToken, whose webViewCheck
 * response is stored in HttpUtil.AuthorizationValue and appended with measureId and the app id to
 * load the report page. Commit calls getCombinedReportDesc, which builds single-section links from
 * singleUrl and whatever HttpUtil.AuthorizationValue holds, adds them to the fetched description
 * and passes the JSON to LanrinexManager.onResult. Both requests, on failure, offer skip (clear
 * the measure, notify the skip listener, finish) or retry.
 */
package com.lanrinex.tyusbsdk.pulse.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrinex.tyusbsdk.R;
import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.tyusbsdk.pulse.net.HttpImpl;
import com.lanrinex.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.tyusbsdk.pulse.net.TokenOverDueHttpImpl;
import com.lanrinex.tyusbsdk.pulse.util.AppManager;
import com.lanrinex.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.tyusbsdk.pulse.util.LogUtil;
import com.lanrinex.tyusbsdk.pulse.util.OnClickNoDoubleListener;
import com.lanrinex.tyusbsdk.pulse.util.ProgressDialogUtil;
import com.lanrinex.tyusbsdk.pulse.util.ToastUtil;

import org.json.JSONObject;

/**
 * Shows the measurement report in a WebView once a session value is fetched. Commit fetches the
 * combined description, adds report links, passes everything to LanrinexManager and closes the whole
 * flow.
 */
public class SuccessActivity extends BaseActivity {
    /**
     * 返回
     */
    ImageView mIvBack;
    /**
     * 测量成功
     */
    TextView mTvTitle;
    /**
     * Horizontal page-load bar: shown in onPageStarted, filled by onProgressChanged, hidden in
     * onPageFinished; set to null in onDestroy, which is why every use checks it first.
     */
    ProgressBar mProgress;
    /**
     * 提交
     */
    TextView mTvCommit;
    /**
     * 测量数据
     */
    WebView mWeb;
    /**
     * Replaced in init by the "measureId" intent extra, which is null when the extra is absent;
     * used in the report query, in every single-section link and as the id passed to onResult.
     */
    private String measureId = "";
    /**
     * Starts as the base address; showResponse appends the report path and query and reassigns, so
     * afterwards the field holds the full loaded address rather than the base.
     */
    private String url = "https://web.pulse-report.example/";
    /**
     * Base for the nine links added in getCombinedReportDesc; each link appends the shared query
     * plus its own key set to true.
     */
    private String singleUrl = "https://web.pulse-report.example/report.html#/single";

    @Override
    protected int initLayoutResId() {
        return R.layout.activity_success;
    }

    @Override
    protected void init() {
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mProgress = findViewById(R.id.progress);
        mTvCommit = findViewById(R.id.tv_commit);
        mWeb = findViewById(R.id.web);
        //settings ,如下方法尽量调用
        setupWebView();
        // Read after the WebView is configured and before getToken, because showResponse embeds
        // measureId in the address it loads.
        measureId = getIntent().getStringExtra("measureId");
        getToken();

        // Back only finishes this activity; unlike the skip option it neither clears the measure
        // nor calls the skip listener.
        mIvBack.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                finish();
            }
        });

        // Each accepted tap starts a new description request; only a successful response closes
        // the flow.
        mTvCommit.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                //获取综合报告描述
                getCombinedReportDesc(measureId);
            }
        });
    }

    /**
     * Fetches the session value the report page needs; the dialog's right button calls getToken
     * again, so the user can retry any number of times, while the left button takes the skip path.
     */
    private void getToken() {
        HttpUtil
                .getInstance()
                .getRequestQueue(this)
                .webViewCheck(new HttpImpl<String>() {
                    @Override
                    public void showError(String error) {
                        DialogTipUtil.showSelectDialog(SuccessActivity.this,
                                getString(R.string.dialog_tip_tip),
                                getString(R.string.measure_skip_tip_1),
                                R.string.measure_skip,
                                R.string.dialog_tip_retry,
                                new DialogTipUtil.OptionClickCallback_I() {
                                    @Override
                                    public void leftClick() {
                                        // Skip path order: clear the measure, notify the skip
                                        // listener if one is registered, then close this screen.
                                        LanrinexManager.getInstance().clearMeasure();
                                        if (LanrinexManager.getInstance().getSkipInterface() != null) {
                                            LanrinexManager.getInstance().getSkipInterface().onSkip();
                                        }
                                        finish();
                                    }

                                    @Override
                                    public void rightClick() {
                                        getToken();
                                    }
                                });
                    }

                    @Override
                    public void showResponse(String response) {
                        // Kept in the shared static field so getCombinedReportDesc can build its
                        // links later without another request.
                        HttpUtil.AuthorizationValue = response;

                        // With measureId m1, session s and app id a, the appended part is
                        // report.html#/?mid=m1&access_session=s&appId=a.
                        url = url + "report.html#/?mid=" + measureId + "&access_session=" + response + "&appId=" + LanrinexManager.getInstance().getAppId();
                        mWeb.loadUrl(url);
                        // 地址中带有会话凭证，不写入日志
                        LogUtil.w("SuccessActivity", "url loaded, mid:" + measureId);
                    }
                });
    }

    /**
     * Requests the combined description for combinedId; errors show the same skip/retry dialog,
     * and retry repeats the call with the same combinedId.
     */
    public void getCombinedReportDesc(final String combinedId) {
        HttpUtil.getInstance().getPulseTotalDesc(combinedId, new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {
                // An expired token is only logged: no dialog appears and no retry starts, so the
                // screen stays as it is.
                LogUtil.e("SuccessActivity", "Token过期");
            }

            @Override
            public void showError(String error) {
                LogUtil.e("SuccessActivity", "获取报告描述失败" + error);
                DialogTipUtil.showSelectDialog(SuccessActivity.this,
                        getString(R.string.dialog_tip_tip),
                        getString(R.string.measure_skip_tip_1),
                        R.string.measure_skip,
                        R.string.dialog_tip_retry,
                        new DialogTipUtil.OptionClickCallback_I() {
                            @Override
                            public void leftClick() {
                                LanrinexManager.getInstance().clearMeasure();
                                if (LanrinexManager.getInstance().getSkipInterface() != null) {
                                    LanrinexManager.getInstance().getSkipInterface().onSkip();
                                }
                                finish();
                            }

                            @Override
                            public void rightClick() {
                                getCombinedReportDesc(combinedId);
                            }
                        });
            }

            @Override
            public void showResponse(String successJson) {
                System.out.println("报告描述：" + successJson);
                LogUtil.w("SuccessActivity","报告描述："+successJson);
                try {
                    // The body must be a JSON object; anything else throws here and ends in the
                    // catch block below.
                    JSONObject jsonObject = new JSONObject(successJson);
                    // Each of the nine puts stores singleUrl plus the shared mid, access_session
                    // and appId query and then its own key, so leftHand gets a value ending in
                    // &leftHand=true; a field of the same name in the response is overwritten.
                    jsonObject.put("overallLeft", singleUrl + "?mid=" + measureId + "&access_session=" + HttpUtil.AuthorizationValue + "&appId=" + LanrinexManager.getInstance().getAppId() + "&overallLeft=" + true);
                    jsonObject.put("leftHand", singleUrl + "?mid=" + measureId + "&access_session=" + HttpUtil.AuthorizationValue + "&appId=" + LanrinexManager.getInstance().getAppId() + "&leftHand=" + true);
                    jsonObject.put("leftAtlas", singleUrl + "?mid=" + measureId + "&access_session=" + HttpUtil.AuthorizationValue + "&appId=" + LanrinexManager.getInstance().getAppId() + "&leftAtlas=" + true);
                    jsonObject.put("overallRight", singleUrl + "?mid=" + measureId + "&access_session=" + HttpUtil.AuthorizationValue + "&appId=" + LanrinexManager.getInstance().getAppId() + "&overallRight=" + true);
                    jsonObject.put("rightHand", singleUrl + "?mid=" + measureId + "&access_session=" + HttpUtil.AuthorizationValue + "&appId=" + LanrinexManager.getInstance().getAppId() + "&rightHand=" + true);
                    jsonObject.put("rightAtlas", singleUrl + "?mid=" + measureId + "&access_session=" + HttpUtil.AuthorizationValue + "&appId=" + LanrinexManager.getInstance().getAppId() + "&rightAtlas=" + true);

                    jsonObject.put("channel", singleUrl + "?mid=" + measureId + "&access_session=" + HttpUtil.AuthorizationValue + "&appId=" + LanrinexManager.getInstance().getAppId() + "&channel=" + true);
                    jsonObject.put("qxjy", singleUrl + "?mid=" + measureId + "&access_session=" + HttpUtil.AuthorizationValue + "&appId=" + LanrinexManager.getInstance().getAppId() + "&qxjy=" + true);
                    jsonObject.put("heresy", singleUrl + "?mid=" + measureId + "&access_session=" + HttpUtil.AuthorizationValue + "&appId=" + LanrinexManager.getInstance().getAppId() + "&heresy=" + true);

                    // onResult receives the current pulse result, measureId and the augmented
                    // JSON; it runs before the empty check, so an empty pulse result is still
                    // reported and only then flagged with a toast.
                    LanrinexManager.getInstance().onResult(LanrinexManager.getInstance().getPulseResult(), measureId, jsonObject.toString());

                    if (TextUtils.isEmpty(LanrinexManager.getInstance().getPulseResult())) {
                        LogUtil.w("SuccessActivity", "pulse result null");
                        ToastUtil.show(SuccessActivity.this, "pulse result null");
                    } else {
                        LogUtil.w("SuccessActivity", LanrinexManager.getInstance().getPulseResult());
                    }
                    // Closes every activity AppManager tracks, this one included, ending the
                    // measurement flow.
                    AppManager.getAppManager().finishAllActivity();

                } catch (Exception e) {
                    // Any failure while building or delivering the payload shows the message as a
                    // toast and in a dialog; confirming the dialog finishes only this activity,
                    // without the skip path.
                    Toast.makeText(SuccessActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    LogUtil.w("exception", e.getMessage());
                    //出现异常时提示，确认后关闭界面
                    DialogTipUtil.showIKnow(SuccessActivity.this, "跳转失败,失败原因:" + e.getMessage(), new DialogTipUtil.CommonCallback_I() {
                        @Override
                        public void onSuccess(String result) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * 配置 WebView 设置
     */
    private void setupWebView() {
        // 基本设置
        setWebViewSettings();

        // 设置 WebViewClient 和 WebChromeClient
        setWebClient();

        // 添加 JavaScript 接口
        addJsInterface();
    }

    /**
     * 配置 WebView 的基本设置
     */
    private void setWebViewSettings() {
        // JavaScript must be on for the report page and for its calls to the interface added in
        // addJsInterface.
        WebSettings webSettings = mWeb.getSettings();

        // 允许 JavaScript
        webSettings.setJavaScriptEnabled(true);

        // 启用 WebView 的广泛视口设置
        webSettings.setUseWideViewPort(true);

        // 设置 WebView 使用的布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 启用网页适应屏幕
        webSettings.setLoadWithOverviewMode(true);

        // 设置 WebView 的 userAgent
        webSettings.setUserAgentString("LanrinexMai");

        // 禁用网页垂直滚动条样式
        mWeb.setVerticalScrollBarEnabled(false);

        // 隐藏滚动条样式
        mWeb.setHorizontalScrollBarEnabled(false);
    }

    /**
     * 设置 WebChromeClient 和 WebViewClient
     */
    private void setWebClient() {
        // 设置 WebChromeClient
        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's title replaces the header text each time a title is received.
                mTvTitle.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (mProgress != null) {
                    // newProgress runs from 0 to 100 and is written straight into the bar.
                    mProgress.setProgress(newProgress);
                }
            }
        });

        // 设置 WebViewClient
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView; returning true tells the
                // WebView the host has handled the address, so nothing else is asked to open it.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mProgress != null) {
                    mProgress.setVisibility(View.VISIBLE);
                }
                // A modal loading dialog opens on every page start; it is closed by
                // onPageFinished, onReceivedError or the page's own loadFinished call, whichever
                // comes first.
                ProgressDialogUtil.show(SuccessActivity.this, getString(R.string.loading));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mProgress != null) {
                    mProgress.setVisibility(View.GONE);
                }
                ProgressDialogUtil.close();
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Certificate errors stop the load rather than proceed, so the report does not
                // appear for that address.
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // 证书校验失败时取消加载
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // Only the loading dialog is closed here; the progress bar is left to
                // onPageFinished.
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // 页面加载出错时关闭加载对话框
                ProgressDialogUtil.close();
            }
        });
    }

    /**
     * 添加 JavaScript 接口
     */
    private void addJsInterface() {
        // Page script reaches this object as window.android; only methods marked with
        // @JavascriptInterface are callable from it.
        mWeb.addJavascriptInterface(new WebAppInterface(), "android");
    }

    /**
     * WebApp 与 JavaScript 接口交互类
     */
    class WebAppInterface {
        /**
         * Lets the report page close the loading dialog itself once its own content is ready,
         * which can be later than onPageFinished.
         */
        @JavascriptInterface
        public void loadFinished() {
            LogUtil.w("SuccessActivity", "loadFinished");
            ProgressDialogUtil.close();

        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed with the activity, and mProgress is cleared so callbacks that
        // still arrive skip it through their null checks.
        super.onDestroy();
        if (mWeb != null) {
            mWeb.destroy();
        }

        if (mProgress != null) {
            mProgress = null;
        }
    }
}
