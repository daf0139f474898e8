/*
 * Checks two dialog helpers: the I-know tip closes from its button even when built on a themed
 * context wrapper rather than an Activity, and the static progress helper shows a new dialog after
 * its previous one was cancelled without close().
 */
package com.lanrinex.tyusbsdk.pulse.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ContextThemeWrapper;

import com.lanrinex.tyusbsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void tipOnAThemedContextClosesAndProgressShowsAgainAfterAnOutsideClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog tip = DialogTipUtil.showIKnow(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light), "tip", null);
        tip.findViewById(R.id.tv_i_know).performClick();
        assertFalse(tip.isShowing());

        // Cleared first because the helper is static and may still hold a dialog from another
        // test.
        ProgressDialogUtil.close();
        ProgressDialogUtil.show(activity);
        Dialog first = ShadowDialog.getLatestDialog();
        first.cancel(); // closed without close(), as by a touch outside
        ProgressDialogUtil.close();
        ProgressDialogUtil.show(activity);
        // A fresh dialog proves the helper stops reusing the cancelled instance.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ProgressDialogUtil.close(); // the helper is static: later tests start without a dialog
    }
}
