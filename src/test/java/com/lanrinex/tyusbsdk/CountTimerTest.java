/*
 * Robolectric tests that advance the main looper's clock to check CountTimer's ticks, which report
 * the milliseconds left, and its single finish. They also check that cancel stops both.
 */
package com.lanrinex.tyusbsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountTimerTest {

    /**
     * Each test gets a new instance, so these collectors start empty in every test.
     */
    private final List<Long> ticks = new ArrayList<>();
    private int finished;

    private CountTimer timer(long total, long tick) {
        return new CountTimer(total, tick, new CallbackInterface() {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                finished++;
            }
        });
    }

    @Test
    public void ticksByTheLooperClockThenFinishes() {
        timer(1000, 200).start();
        // With a 200 ms tick, 450 ms covers the ticks at 200 and 400, which leave 800 and 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        assertEquals(2, ticks.size());
        assertEquals(800L, (long) ticks.get(0));
        assertEquals(600L, (long) ticks.get(1));
        assertEquals(0, finished);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // By 1450 ms the ticks at 600 and 800 have added 400 and 200. At 1000 ms the timer
        // finishes instead of reporting 0.
        assertEquals(4, ticks.size()); // 800, 600, 400, 200
        assertEquals(1, finished);
    }

    @Test
    public void cancelStopsTicksAndFinish() {
        CountTimer t = timer(1000, 200);
        t.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        t.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Only the tick at 200 ms, reporting 800, fired before cancel at 250 ms. The extra 2000 ms
        // adds no ticks and no finish.
        assertEquals(1, ticks.size());
        assertEquals(0, finished);
    }
}
