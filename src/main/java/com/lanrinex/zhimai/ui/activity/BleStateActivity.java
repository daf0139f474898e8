/*
 * Abstract base activity that subscribes to BleEvent on the default EventBus and, on the main
 * thread, shows a disconnect or fault notice. Subclasses adjust it through hooks:
 * showDisconnectedDialog can suppress the dialog, dialogClickAction runs on acknowledgement (it
 * finishes by default), and otherAction runs after every event. Registration in init and
 * unregistration in onDestroy tie the subscription to this activity's life. onDestroy also clears
 * BleController's shared data.
 */
package com.lanrinex.zhimai.ui.activity;

import android.app.Dialog;
import android.util.Log;

import com.weldelio.ble.BleController;
import com.weldelio.ble.BleEvent;
import com.lanrinex.tyusbsdk.pulse.ui.BaseActivity;
import com.lanrinex.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.zhimai.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BleStateActivity extends BaseActivity {

    private Dialog disconnectDialog;

    @Override
    protected void init() {
        // Registering the same subscriber twice makes EventBus throw, so a repeated init is
        // ignored.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * MAIN delivery lets the dialog be built whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDisconnected(BleEvent bleEvent) {
        //type:1-断开连接 2-装备故障
        Log.w("BleStateActivity", getClass().getSimpleName() + "onBleDisconnected");
        // A type other than 1 or 2 leaves the text empty, and the dialog still shows.
        String msg = "";
        if (bleEvent.type == 1) {
            msg = getString(R.string.device_disconnect);
        } else if (bleEvent.type == 2) {
            msg = getString(R.string.device_fault);
        }

        // No dialog is shown while isStopped is set, but otherAction below still runs.
        if (showDisconnectedDialog() && !isStopped) {
            Log.w("BleStateActivity",
                    getClass().getSimpleName() + "isFinishing():" + isFinishing());
            Log.w("BleStateActivity",
                    getClass().getSimpleName() + "isDestroyed():" + isDestroyed());
            // A dialog still open from an earlier event is closed before it is replaced.
            if (disconnectDialog != null && disconnectDialog.isShowing()) {
                disconnectDialog.dismiss();
            }
            disconnectDialog = DialogTipUtil.showIKnow(this, msg, new DialogTipUtil.CommonCallback_I() {
                        @Override
                        public void onSuccess(String str) {
                            dialogClickAction();
                        }
                    }
            );
        }
        otherAction();
    }

    protected void otherAction() {
    }

    protected void dialogClickAction() {
        finish();
    }

    protected boolean showDisconnectedDialog() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy of any subclass, so shared BLE data is cleared whenever one of
        // these screens goes away.
        BleController.getInstance().clearData();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Dismisses any open notice so its window does not stay attached to the destroyed
        // activity.
        if (disconnectDialog != null && disconnectDialog.isShowing()) {
            disconnectDialog.dismiss();
        }
    }
}
