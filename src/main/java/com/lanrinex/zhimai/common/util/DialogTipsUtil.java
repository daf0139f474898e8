/*
 * Builds a full-screen, non-cancelable notice dialog with caller-supplied text. Its close icon
 * only dismisses it, while its confirm button dismisses it and then opens the system Settings
 * screen. Every dialog shown is also appended to the static list sDialogs. The three callback
 * interfaces give callers single-method and two-choice result hooks.
 */
package com.lanrinex.zhimai.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrinex.pulse.fastble.data.BleDevice;
import com.lanrinex.tyusbsdk.pulse.util.OnClickNoDoubleListener;
import com.lanrinex.zhimai.R;

import java.util.ArrayList;
import java.util.List;

public class DialogTipsUtil {

    public interface DeviceSelectCallback {
        void onSuccess(BleDevice device);
    }

    public interface CommonCallback_I {
        void onSuccess(String text);
    }

    public interface OptionClickCallback_I {
        void leftClick();

        void rightClick();
    }

    /**
     * The list is static, so it outlives any one activity. Dialogs are appended as they are shown
     * and are not removed here when dismissed.
     */
    public static List<Dialog> sDialogs = new ArrayList<>();



    public static Dialog showIKnowOtg(Context context, String content) {
        Dialog dialog = new Dialog(context, R.style.simpleDialogStyle);
        // Inflating with a null parent drops the root's XML layout params, so setContentView below
        // supplies MATCH_PARENT params instead.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_i_know_otg, null);

        final TextView tv_content = v.findViewById(R.id.tv_content);
        tv_content.setGravity(Gravity.CENTER);
        tv_content.setText(content);
        ImageView iv_close = v.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                dialog.dismiss();
            }
        });
        TextView tv_i_know = v.findViewById(R.id.tv_i_know);
        tv_i_know.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                dialog.dismiss();
                // Opens the top-level Settings screen only after the dialog is gone, so the dialog
                // is not left over the new screen.
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                context.startActivity(intent);
            }
        });
        dialog.setContentView(v, new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT));
        // Back press and outside taps cannot close it, so the close icon and the button are the
        // only ways out.
        dialog.setCancelable(false);
        dialog.show();
        sDialogs.add(dialog);
        return dialog;
    }
}
