package com.lanrinex.tyusbsdk.pulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanrinex.tyusbsdk.FakeTyUsbDevice;
import com.lanrinex.tyusbsdk.R;
import com.lanrinex.tyusbsdk.UsbRig;
import com.lanrinex.tyusbsdk.pulse.ui.HelpActivity;
import com.lanrinex.tyusbsdk.pulse.ui.MainMeasureActivity;
import com.lanrinex.tyusbsdk.pulse.ui.MeasureFlowActivity;
import com.lanrinex.tyusbsdk.pulse.ui.MeasureHandsActivity;
import com.lanrinex.tyusbsdk.pulse.ui.MeasureStepFlowActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LanrinexManagerTest {

    /**
     * The singleton outlives each test, so every test sets what it relies on through the
     * launchers.
     */
    private final LanrinexManager manager = LanrinexManager.getInstance();
    private Activity host;
    private FakeTyUsbDevice device;

    @Before
    public void setUp() throws Exception {
        device = UsbRig.start();
        // A plain activity as host: started screens are only recorded by its shadow, not actually
        // run.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String nextScreen() {
        // Consumes the next started intent, so each launch is checked exactly once.
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchersOpenTheScreenAndKeepTheListeners() {
        List<String> results = new ArrayList<>();
        LanrinexManager.SkipInterface skip = () -> { };
        // The listener records only the measure id of each result it receives.
        manager.toTargetMeasure("u1", MeasureFlowActivity.class, host, skip, (pr, id, report) -> results.add(id));
        assertEquals(MeasureFlowActivity.class.getName(), nextScreen());
        assertSame(skip, manager.getSkipInterface());
        // Reaches the listener from the launch above, so "m1" is recorded.
        manager.onResult("{}", "m1", "r");

        // Null skip hook and listener replace the earlier ones rather than keeping them.
        manager.toMeasure("u2", host, MainMeasureActivity.class, null, null);
        assertEquals(MainMeasureActivity.class.getName(), nextScreen());
        assertEquals("u2", manager.getUid());
        assertNull(manager.getSkipInterface());
        manager.onResult("{}", "m2", "r");
        // "m2" is absent because the second launch dropped the listener.
        assertEquals(1, results.size());
        assertEquals("m1", results.get(0));
    }

    @Test
    public void clearMeasureFinishesTheFlowScreens() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        HelpActivity back = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // One screen finishes itself through its back button before clearMeasure runs.
        back.findViewById(R.id.iv_back).performClick();
        assertTrue(back.isFinishing());
        manager.clearMeasure();
        // clearMeasure also finishes the screen still open.
        assertTrue(help.isFinishing());
    }

    private ActivityController<MeasureHandsActivity> connectedHands(Intent intent) {
        // Connects during a 100 ms run, then closes the notice dialog with its confirm button.
        ActivityController<MeasureHandsActivity> hands = Robolectric.buildActivity(MeasureHandsActivity.class, intent).setup();
        UsbRig.run(100);
        UsbRig.clickInDialog(R.id.tv_i_know);
        return hands;
    }

    private Intent measureStarted(MeasureHandsActivity hands) {
        // Waits in real time because sign-in goes to the loopback servers on other threads.
        UsbRig.until(() -> shadowOf(hands).peekNextStartedActivityForResult() != null);
        Intent flow = shadowOf(hands).getNextStartedActivityForResult().intent;
        assertEquals(MeasureStepFlowActivity.class.getName(), flow.getComponent().getClassName());
        return flow;
    }

    @Test
    public void directMeasureStartsTheChosenHandOnceConnectedAndSignedIn() {
        device.attach(true);
        // Started for result, so the intent is read with getNextStartedActivityForResult.
        manager.toDirectMeasure("u1", host, null, null, false);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MeasureHandsActivity.class.getName(), intent.getComponent().getClassName());
        // With these arguments the hands screen starts the flow with hand extra 1 once connected
        // and signed in.
        assertEquals(1, measureStarted(connectedHands(intent).get()).getIntExtra("hand", -1));
    }

    @Test
    public void goMeasureReachesTheOpenHandsScreenOnly() {
        device.attach(true);
        ActivityController<MeasureHandsActivity> hands = connectedHands(new Intent(host, MeasureHandsActivity.class));
        UsbRig.run(1000);
        assertNull(shadowOf(hands.get()).peekNextStartedActivityForResult()); // no autoTest: waits for a hand
        // The go request reaches the open hands screen, which starts the flow with hand extra 0.
        manager.toGoMeasure(true);
        assertEquals(0, measureStarted(hands.get()).getIntExtra("hand", -1));
        hands.pause().stop().destroy();
        // After destroy the screen is no longer an EventBus subscriber, so a later go request
        // cannot reach it.
        assertFalse(EventBus.getDefault().isRegistered(hands.get()));
    }
}
