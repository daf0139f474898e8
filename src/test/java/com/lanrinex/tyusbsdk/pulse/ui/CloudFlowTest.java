package com.lanrinex.tyusbsdk.pulse.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrinex.tyusbsdk.R;
import com.lanrinex.tyusbsdk.USBDataTemp;
import com.lanrinex.tyusbsdk.UsbRig;
import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.tyusbsdk.pulse.bean.PulseParam;
import com.lanrinex.tyusbsdk.pulse.bean.PulseParamTen;
import com.lanrinex.tyusbsdk.pulse.net.HttpImpl;
import com.lanrinex.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.tyusbsdk.pulse.net.OssServer;
import com.lanrinex.tyusbsdk.pulse.net.PulseCloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The cloud jobs of the USB screens, with the cloud and OSS stand-ins on loopback. */
@RunWith(RobolectricTestRunner.class)
public class CloudFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        UsbRig.start();
        LanrinexManager.getInstance().init("app-1", "secret-1", app);
        // Creates the request queue before any HttpUtil call is made.
        HttpUtil.getInstance().getRequestQueue(app);
    }

    @After
    public void tearDown() {
        PulseCloudServer.tokenLifetimeMs = 60 * 60 * 1000L;
        PulseCloudServer.stop();
        OssServer.stop();
    }

    /** Runs one HttpUtil call and returns its data, or "error:" + message. */
    private static String call(Consumer<HttpImpl<String>> request) {
        // A one-element array lets the callback write the reply; it stays null until a reply
        // arrives.
        String[] reply = new String[1];
        request.accept(new HttpImpl<String>() {
            @Override
            public void showError(String message) {
                reply[0] = "error:" + message;
            }

            @Override
            public void showResponse(String s) {
                reply[0] = s;
            }
        });
        // UsbRig.until fails with "timed out" if no reply comes within its step limit.
        UsbRig.until(() -> reply[0] != null);
        return reply[0];
    }

    /** Signs in with a token that is already out of date when the next call is made. */
    private static void expireToken() throws InterruptedException {
        // The zero lifetime applies only to this sign-in; renewal later gets an hour-long token,
        // and the sleep lets the expiry pass.
        PulseCloudServer.tokenLifetimeMs = 0;
        HttpUtil.AuthorizationValue = call(impl -> HttpUtil.getInstance().check(impl));
        PulseCloudServer.tokenLifetimeMs = 60 * 60 * 1000L;
        Thread.sleep(5);
    }

    private static Dialog awaitSkipDialog(Dialog previous) {
        // Comparing with the previous dialog keeps an older one from matching; tv_content marks
        // the skip dialog.
        UsbRig.until(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(R.string.measure_skip_tip_1),
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        return dialog;
    }

    private static PulseParam record(String measureId) {
        // Fixed heart rate, score and position texts that reappear in the combined result text
        // checked below.
        PulseParam record = new PulseParam();
        record.measure_id = measureId;
        record.heart_rate = 72;
        record.score = 85;
        record.cun_desc = "浮";
        record.guan_desc = "滑";
        record.chi_desc = "沉";
        return record;
    }

    @Test
    public void refusedOrFailedSignInOffersRetryAndSkip() {
        boolean[] skipped = {false};
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty secret makes the server refuse sign-in.
        LanrinexManager.getInstance().init("app-1", "", app);
        LanrinexManager.getInstance().toMeasure("u1", host, MainMeasureActivity.class, () -> skipped[0] = true, null);
        Intent open = shadowOf(host).getNextStartedActivity();
        // Cleared so the screen has to sign in itself.
        HttpUtil.AuthorizationValue = null;
        Robolectric.buildActivity(MainMeasureActivity.class, open).setup();
        Dialog refused = awaitSkipDialog(null);

        LanrinexManager.getInstance().init("app-1", "secret-1", app);
        // With the secret restored, the retry button signs in again and the token gets set.
        refused.findViewById(R.id.tv_right).performClick();
        UsbRig.until(() -> HttpUtil.AuthorizationValue != null);

        // With the server down the new screen's sign-in fails and a second skip dialog appears.
        PulseCloudServer.stop();
        MainMeasureActivity screen = Robolectric.buildActivity(MainMeasureActivity.class, open).setup().get();
        Dialog down = awaitSkipDialog(refused);
        // Skip runs the hook given to toMeasure and finishes the screen.
        down.findViewById(R.id.tv_left).performClick();
        assertTrue(skipped[0]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void expiredTokenIsRenewedAndTheStepRepeatedThenSubmitOpensTheReport() throws Exception {
        MeasureHandsActivity hands = Robolectric.buildActivity(MeasureHandsActivity.class).setup().get();
        expireToken();
        String expired = HttpUtil.AuthorizationValue;
        // tv_left starts a measurement; the expired token must be renewed before the flow screen
        // opens.
        hands.findViewById(R.id.tv_left).performClick();
        UsbRig.until(() -> shadowOf(hands).peekNextStartedActivityForResult() != null);
        Intent measure = shadowOf(hands).getNextStartedActivityForResult().intent;
        assertEquals(MeasureStepFlowActivity.class.getName(), measure.getComponent().getClassName());
        // A new token proves the step was repeated after renewal.
        assertNotEquals(expired, HttpUtil.AuthorizationValue);
        String leftId = measure.getStringExtra("measureId");
        // saveMai returns the measure id of the record it stored.
        assertEquals(leftId, call(impl -> HttpUtil.getInstance().saveMai(record(leftId), impl)));
        // Reports the measurement as finished so the hands screen can submit.
        shadowOf(hands).receiveResult(measure, Activity.RESULT_OK, null);

        // Expired again so the submit path must renew too.
        expireToken();
        // Cleared so only the report launch is seen.
        shadowOf(hands).clearNextStartedActivities();
        hands.findViewById(R.id.tv_submit).performClick();
        // Confirms in the dialog that submit opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        UsbRig.until(() -> shadowOf(hands).peekNextStartedActivity() != null);
        Intent report = shadowOf(hands).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), report.getComponent().getClassName());
        JSONObject result = new JSONObject(LanrinexManager.getInstance().getPulseResult());
        assertEquals(report.getStringExtra("measureId"), result.getString("measureId"));
        assertEquals("LEFT", result.getString("handStyle"));
        // The result text joins the left record's cun, guan and chi texts with its heart rate 72
        // and score 85.
        assertEquals("左手：寸浮，关滑，尺沉，心率72，评分85", result.getString("pulseResult"));
    }

    @Test
    public void successScreenLoadsTheReportAndCommitReachesTheResultListener() throws Exception {
        // Signs in, saves a right-hand record under a fresh id and combines it with no left
        // record, giving the id the report shows.
        HttpUtil.AuthorizationValue = call(impl -> HttpUtil.getInstance().check(impl));
        String rightId = call(impl -> HttpUtil.getInstance().getUUID(impl));
        PulseParam right = record(rightId);
        right.hand = 1;
        call(impl -> HttpUtil.getInstance().saveMai(right, impl));
        String combinedId = call(impl -> HttpUtil.getInstance().saveCombined(null, rightId, impl));
        List<String> got = new ArrayList<>();
        LanrinexManager.getInstance().setResultListener((pr, measureId, json) -> {
            got.add(pr);
            got.add(measureId);
            got.add(json);
        });
        // Set directly; commit hands it to the listener unchanged.
        LanrinexManager.getInstance().setPulseResult("{\"handStyle\":\"RIGHT\"}");

        SuccessActivity screen = Robolectric.buildActivity(SuccessActivity.class,
                new Intent(app, SuccessActivity.class).putExtra("measureId", combinedId)).setup().get();
        WebView web = screen.findViewById(R.id.web);
        UsbRig.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The page URL carries the combined id, the current token and the app id.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("report.html#/?mid=" + combinedId
                + "&access_session=" + HttpUtil.AuthorizationValue + "&appId=app-1"));

        // Commit passes the stored result, the combined id and a report JSON whose heresy URL adds
        // heresy=true, then finishes the screen.
        screen.findViewById(R.id.tv_commit).performClick();
        UsbRig.until(() -> !got.isEmpty());
        assertEquals("{\"handStyle\":\"RIGHT\"}", got.get(0));
        assertEquals(combinedId, got.get(1));
        JSONObject report = new JSONObject(got.get(2));
        assertEquals(72, report.getJSONObject("right").getInt("heart_rate"));
        assertTrue(report.getString("heresy").endsWith("?mid=" + combinedId + "&access_session="
                + HttpUtil.AuthorizationValue + "&appId=app-1&heresy=true"));
        assertTrue(screen.isFinishing());
    }

    /** The device part before the save runs in the USB tests; here the save is handed a record directly. */
    private int pollResult(PulseParamTen param, String pollId) {
        Dialog before = ShadowDialog.getLatestDialog();
        MeasureStepFlowActivity flow = Robolectric.buildActivity(MeasureStepFlowActivity.class).setup().get();
        USBDataTemp.getInstance().measure_id = pollId;
        // uploadPulseData is called by name through ReflectionHelpers with the given record.
        ReflectionHelpers.callInstanceMethod(flow, "uploadPulseData", ClassParameter.from(PulseParamTen.class, param));
        // Waits for a dialog newer than any shown before that has the tv_i_know button.
        UsbRig.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tv_i_know) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(flow.getString(R.string.measure_data_uploading_failed),
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.tv_i_know).performClick();
        assertTrue(flow.isFinishing());
        // The result code the finished screen set.
        return shadowOf(flow).getResultCode();
    }

    @Test
    public void leavingTheScreenEndsResultPolling() {
        HttpUtil.AuthorizationValue = call(impl -> HttpUtil.getInstance().check(impl));
        USBDataTemp.getInstance().measure_id = "saved-1";
        // getParams copies "saved-1" into the record, and the stored id is then switched so
        // polling asks for an id that never gets a result.
        PulseParamTen withoutData = PulseParamTen.getParams("", 0, "20", "Android", "35", "u1", "u1", null, 0, "F");
        USBDataTemp.getInstance().measure_id = "never-saved";
        Dialog before = ShadowDialog.getLatestDialog();
        for (Class<? extends Activity> screen : List.of(MeasureStepFlowActivity.class, MeasureFlowActivity.class)) {
            ActivityController<? extends Activity> flow = Robolectric.buildActivity(screen).setup();
            ReflectionHelpers.callInstanceMethod(flow.get(), "uploadPulseData", ClassParameter.from(PulseParamTen.class, withoutData));
            // A non-null mCountTimer shows polling has started.
            UsbRig.until(() -> ReflectionHelpers.getField(flow.get(), "mCountTimer") != null);
            flow.pause().stop().destroy();
            // 30 simulated seconds after destroy give any remaining poll time to fire.
            UsbRig.run(30000);
        }
        assertEquals(before, ShadowDialog.getLatestDialog()); // no timeout dialog after leaving
    }

    @Test
    public void pollingEndsIn203ForAnUnusableRecordOrWhenTimeRunsOut() {
        HttpUtil.AuthorizationValue = call(impl -> HttpUtil.getInstance().check(impl));
        USBDataTemp.getInstance().measure_id = call(impl -> HttpUtil.getInstance().getUUID(impl));
        PulseParamTen withoutData = PulseParamTen.getParams("", 0, "20", "Android", "35", "u1", "u1", null, 0, "F");
        // A fresh id with a record that has no data URL ends with result code 203.
        assertEquals(203, pollResult(withoutData, withoutData.measure_id));

        // An id that was never saved keeps polling until time runs out, also ending in 203.
        assertEquals(203, pollResult(withoutData, "never-saved"));
    }
}
