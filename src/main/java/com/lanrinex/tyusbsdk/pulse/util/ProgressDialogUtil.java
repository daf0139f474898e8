/*
 * Keeps at most one ProgressDialog in a static field shared by all callers. The show methods
 * create and display it only when the field is null, so a second show while one exists changes
 * neither message nor settings; update edits the text of the current dialog instead. close
 * dismisses it if still showing and clears the field, which must happen before a later show can
 * display a new dialog.
 */
package com.lanrinex.tyusbsdk.pulse.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 显示等待框
 */
public class ProgressDialogUtil {
      public static void show(Context  context){
          show(context, "正在加载中...");
      }
    public static void show(Context  context,String msg) {
        try {
            // A dialog already held makes this call do nothing, even when msg differs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(msg);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The first back-key event is consumed, so back does not close the loading
                        // dialog; repeat events (count above zero) return false and fall through
                        // to default handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showCanBackPress(Context  context,String msg, boolean canCancel) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(canCancel);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public static void update(String msg) {
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        }
    }

    public static void close() {
        // Clearing the field is what lets the next show call create a new dialog, so it is cleared
        // also when the dialog was already closed some other way.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * 进度弹窗
     */
    private static ProgressDialog progressDialog;


}
