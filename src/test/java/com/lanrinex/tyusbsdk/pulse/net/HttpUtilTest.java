package com.lanrinex.tyusbsdk.pulse.net;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lanrinex.tyusbsdk.OssFileUtil;
import com.lanrinex.tyusbsdk.USBDataTemp;
import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.tyusbsdk.pulse.bean.PulseParamTen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** HttpUtil's envelope rules and the OSS upload, against the loopback stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    /**
     * One list for every call in a test, so later assertions index by arrival order.
     */
    private final List<String> replies = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpUtil http;

    @Before
    public void setUp() throws Exception {
        PulseCloudServer.start();
        OssServer.start();
        LanrinexManager.getInstance().init("app-1", "secret-1", app);
        // The token is static; clearing it starts each test signed out.
        HttpUtil.AuthorizationValue = null;
        http = HttpUtil.getInstance().getRequestQueue(app);
    }

    @After
    public void tearDown() {
        PulseCloudServer.tokenLifetimeMs = 60 * 60 * 1000L;
        PulseCloudServer.stop();
        OssServer.stop();
    }

    /** Volley delivers on the main looper: idle it until `count` replies arrived. */
    private void awaitReplies(int count) throws InterruptedException {
        // Bounded at ten real seconds; the sleep gives Volley's network threads time between
        // idles.
        for (long end = System.currentTimeMillis() + 10000; replies.size() < count && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On failure the message lists the replies that did arrive.
        assertEquals(replies.toString(), count, replies.size());
    }

    private TokenOverDueHttpImpl<String> recorder() {
        // Only this interface has overdue, so the expired-token branch can be seen through it.
        return new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {
                replies.add("overdue");
            }

            @Override
            public void showError(String message) {
                replies.add("error:" + message);
            }

            @Override
            public void showResponse(String s) {
                replies.add("ok:" + s);
            }
        };
    }

    private String signIn() throws InterruptedException {
        http.check(recorder());
        awaitReplies(replies.size() + 1);
        String reply = replies.get(replies.size() - 1);
        assertTrue(reply, reply.startsWith("ok:"));
        // check's data is the session token, stored where later calls read it.
        HttpUtil.AuthorizationValue = reply.substring(3);
        return HttpUtil.AuthorizationValue;
    }

    @Test
    public void overdueGoesToOverdueOrToShowErrorForAPlainImpl() throws Exception {
        // A zero lifetime issues a token that is already out of date; the 5 ms sleep makes sure
        // time has passed before the next call.
        PulseCloudServer.tokenLifetimeMs = 0;
        signIn();
        Thread.sleep(5);
        http.getUUID(recorder());
        awaitReplies(2);
        // The overdue code reaches overdue() when the callback supports it.
        assertEquals("overdue", replies.get(1));

        // A plain HttpImpl has no overdue hook, so the same code arrives as showError with the
        // server's message.
        http.getUUID(new HttpImpl<String>() {
            @Override
            public void showError(String message) {
                replies.add("error:" + message);
            }

            @Override
            public void showResponse(String s) {
                replies.add("ok:" + s);
            }
        });
        awaitReplies(3);
        assertEquals("error:登录已过期", replies.get(2));
    }

    @Test
    public void otherCodesAndNetworkFailureGoToShowError() throws Exception {
        // An empty secret makes the server refuse, and its message goes to showError.
        LanrinexManager.getInstance().init("app-1", "", app);
        http.check(recorder());
        awaitReplies(1);
        assertEquals("error:appId或appSecret为空", replies.get(0));

        // With the server down the request fails on the network, which also ends in showError.
        PulseCloudServer.stop();
        LanrinexManager.getInstance().init("app-1", "secret-1", app);
        http.check(recorder());
        awaitReplies(2);
        assertTrue(replies.get(1), replies.get(1).startsWith("error:"));
    }

    @Test
    public void uploadedCsvIsStoredAndReadBackByTheSave() throws Exception {
        File csv = new File(app.getCacheDir(), "up.csv");
        StringBuilder rows = new StringBuilder();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 99; c++) {
                // Three rows of 99 quoted columns; the last column of row r is 24000 + r.
                rows.append(c == 0 ? "" : ",").append('"').append(c == 98 ? 24000 + r : c).append('"');
            }
            rows.append('\n');
        }
        Files.write(csv.toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
        // Capacity 1 holds the single outcome of one upload; poll returns null if nothing came in
        // time.
        BlockingQueue<Object> done = new ArrayBlockingQueue<>(1);
        OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback = new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Rebuilds the object URL from the endpoint, bucket and key of the request.
                done.add(OssFileUtil.endPoint + "/" + request.getBucketName() + "/" + request.getObjectKey());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                done.add(clientException != null ? clientException : serviceException);
            }
        };
        OssFileUtil.getInstance().upload(app, "mai3/Csv/u1/up.csv", csv.getPath(), null, callback);
        Object url = done.poll(10, TimeUnit.SECONDS);
        assertEquals("http://127.0.0.1:18081/pulse/mai3/Csv/u1/up.csv", url);
        assertArrayEquals(Files.readAllBytes(csv.toPath()), OssServer.object("/pulse/mai3/Csv/u1/up.csv"));

        signIn();
        http.getUUID(recorder());
        awaitReplies(2);
        // getUUID's data becomes the measure id that getParams reads into the save record.
        USBDataTemp.getInstance().measure_id = replies.get(1).substring(3);
        http.measurePulseSave(PulseParamTen.getParams("", 0, "20", "Android", "35", "u1", "u1", (String) url, 0, "F"), recorder());
        awaitReplies(3);
        http.getMeasurePulseResult(recorder());
        awaitReplies(4);
        // After the save the result call returns measure_result 1.
        assertEquals("ok:{\"measure_result\":1}", replies.get(3));

        OssServer.stop();
        OssFileUtil.getInstance().upload(app, "mai3/Csv/u1/up.csv", csv.getPath(), null, callback);
        // With OSS stopped the upload fails on the client side, so onFailure gets a
        // ClientException.
        assertTrue(done.poll(30, TimeUnit.SECONDS) instanceof ClientException);
    }
}
