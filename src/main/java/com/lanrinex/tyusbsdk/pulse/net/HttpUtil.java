/*
 * Sends requests to the cloud API through one shared Volley queue and hands each reply to an
 * HttpImpl. getRequestQueue must run first, because it creates the queue and sets the base URL
 * that send puts before every path. Each public method builds a JSON body, from key pairs in body
 * or from a bean's public fields in toJson, and passes it to send. onReply then unwraps the
 * response text from its envelope. The static AuthorizationValue is shared by all requests as
 * their Authorization header.
 */
package com.lanrinex.tyusbsdk.pulse.net;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lanrinex.tyusbsdk.R;
import com.lanrinex.tyusbsdk.USBDataTemp;
import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.tyusbsdk.pulse.bean.BaseBean;
import com.lanrinex.tyusbsdk.pulse.bean.PulseParam;
import com.lanrinex.tyusbsdk.pulse.bean.PulseParamTen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 脉诊云接口。地址为 R.string.api_base_url 加下列路径，token 放在 Authorization 头里
 * (保存脉象时也写入 access_session / session)。应答都是 BaseBean 信封 {code, message, data}，
 * data 原样(对象为其 JSON 文本)交给 showResponse。
 * <pre>
 * POST auth/token            {appId, appSecret}      -> token          check, webViewCheck
 * POST measures              {}                      -> 测量id          getUUID
 * POST mai                   PulseParam              -> 测量id          saveMai
 * POST mai/heatmap           PulseParam              -> 测量id          saveHeatMapMai
 * POST pulse                 PulseParamTen           -> 测量id          measurePulseSave
 * GET  measures/{id}/status  -> {"measure_result":0|1}                getResultStatus, getMeasurePulseResult
 * POST combined              {left, right}           -> 合并id          saveCombined
 * GET  combined/{id}/desc    -> 描述文本                                getCombinedDesc
 * GET  combined/{id}/total   -> 报告描述 JSON 对象                      getPulseTotalDesc
 * </pre>
 */
public class HttpUtil {

    /**
     * Read by getHeaders when each request is sent, so changing it also affects queued requests
     * that have not gone out yet; null sends no header.
     */
    public static String AuthorizationValue;

    private static HttpUtil instance;
    private RequestQueue queue;
    private String baseUrl;

    public static HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /**
     * Creates the queue from the first context only, but rereads the base URL on every call;
     * returns this for chaining.
     */
    public HttpUtil getRequestQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        baseUrl = context.getString(R.string.api_base_url);
        return this;
    }

    public void check(HttpImpl<String> impl) {
        send(Request.Method.POST, "auth/token", body("appId", LanrinexManager.getInstance().getAppId(),
                "appSecret", LanrinexManager.getInstance().getAppSecret()), impl);
    }

    public void webViewCheck(HttpImpl<String> impl) {
        check(impl);
    }

    public void getUUID(HttpImpl<String> impl) {
        send(Request.Method.POST, "measures", new JSONObject(), impl);
    }

    public void saveMai(PulseParam param, HttpImpl<String> impl) {
        // The current token is copied into the body; when it is null, toJson leaves the field out.
        param.access_session = AuthorizationValue;
        send(Request.Method.POST, "mai", toJson(param), impl);
    }

    public void saveHeatMapMai(PulseParam param, HttpImpl<String> impl) {
        param.access_session = AuthorizationValue;
        send(Request.Method.POST, "mai/heatmap", toJson(param), impl);
    }

    public void measurePulseSave(PulseParamTen param, HttpImpl<String> impl) {
        param.session = AuthorizationValue;
        send(Request.Method.POST, "pulse", toJson(param), impl);
    }

    public void getResultStatus(String id, HttpImpl<String> impl) {
        // Uri.encode escapes the id, so a slash or space in it cannot change the path.
        send(Request.Method.GET, "measures/" + Uri.encode(id) + "/status", null, impl);
    }

    public void getMeasurePulseResult(HttpImpl<String> impl) {
        // Uses the measure id held in USBDataTemp at the moment of the call.
        getResultStatus(USBDataTemp.getInstance().measure_id, impl);
    }

    public void saveCombined(String leftId, String rightId, HttpImpl<String> impl) {
        send(Request.Method.POST, "combined", body("left", leftId, "right", rightId), impl);
    }

    public void getCombinedDesc(String combinedId, HttpImpl<String> impl) {
        send(Request.Method.GET, "combined/" + Uri.encode(combinedId) + "/desc", null, impl);
    }

    public void getPulseTotalDesc(String combinedId, HttpImpl<String> impl) {
        send(Request.Method.GET, "combined/" + Uri.encode(combinedId) + "/total", null, impl);
    }

    /**
     * 键值对转成 JSON，值为 null 的键不发送
     */
    private static JSONObject body(String... pairs) {
        // Arguments alternate key and value, so an odd count throws
        // ArrayIndexOutOfBoundsException; body("left", "a", "right", null) yields {"left":"a"}.
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // JSON errors are rethrown unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /**
     * 公共字段转成 JSON，数组转成 JSONArray，null 字段不发送
     */
    private static JSONObject toJson(Object bean) {
        JSONObject json = new JSONObject();
        try {
            // getFields returns only public fields, inherited ones included; static fields are
            // skipped so constants are not sent.
            for (Field field : bean.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object value = field.get(bean);
                // Object arrays become a JSONArray of their elements; other values are put as they
                // are, and a null value drops the key.
                json.put(field.getName(), value instanceof Object[] ? new JSONArray(Arrays.asList((Object[]) value)) : value);
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /**
     * Wraps one call in an anonymous Volley request whose body, headers and parsing are fixed
     * here; Volley runs deliverResponse and the error listener on the main thread.
     */
    private void send(int method, String path, final JSONObject body, final HttpImpl<String> impl) {
        Request<String> request = new Request<String>(method, baseUrl + path, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null error message is replaced by a fixed fallback text.
                impl.showError(error.getMessage() != null ? error.getMessage() : "网络连接失败");
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The body is decoded as UTF-8 whatever charset the server names, and no cache
                // entry is kept.
                return Response.success(new String(response.data, StandardCharsets.UTF_8), null);
            }

            @Override
            protected void deliverResponse(String response) {
                onReply(response, impl);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if (AuthorizationValue != null) {
                    headers.put("Authorization", AuthorizationValue);
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // GET calls pass null, so they send no body.
                return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        // 保存类请求不能重发
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        // Along with the 10000 ms timeout and zero retries set above, turning off the cache makes
        // every status poll a fresh network call.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * 000000 交给 showResponse，10000401 交给 overdue(普通回调为 showError)，其余交给 showError
     */
    private static void onReply(String text, HttpImpl<String> impl) {
        // Reads code, message and data from the envelope. Missing or null data becomes null and
        // any other data becomes its text, so {"code":"000000","data":{"measure_result":1}}
        // delivers {"measure_result":1}. A body that is not JSON goes to showError with the
        // parser's message.
        BaseBean bean = new BaseBean();
        try {
            JSONObject json = new JSONObject(text);
            bean.code = json.optString("code");
            bean.message = json.optString("message");
            bean.data = json.isNull("data") ? null : json.get("data").toString();
        } catch (JSONException e) {
            impl.showError(e.getMessage());
            return;
        }
        if (bean.success()) {
            impl.showResponse(bean.data);
        } else if (bean.overdue() && impl instanceof TokenOverDueHttpImpl) {
            ((TokenOverDueHttpImpl<?>) impl).overdue();
        } else {
            impl.showError(bean.message);
        }
    }
}
