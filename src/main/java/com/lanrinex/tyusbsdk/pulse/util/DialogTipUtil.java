/*
 * Builds and shows modal tip dialogs. Most inflate a layout into a Dialog with the
 * simpleDialogStyle theme and size it to fill the window; one builds an AppCompat AlertDialog
 * instead. Each method shows its dialog at once and appends it to the static sDialogs list, which
 * is shared by all callers and holds every dialog shown through this class. Button taps notify the
 * caller's callback and close the dialog, in an order that depends on the method. Some buttons
 * close through hideDialog, which only dismisses when the context leads to a live Activity, while
 * others call dismiss directly.
 */
package com.lanrinex.tyusbsdk.pulse.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanrinex.tyusbsdk.R;

import java.util.ArrayList;
import java.util.List;

public class DialogTipUtil {


    /**
     * 所有的全局弹窗对话框
     */
    public static List<Dialog> sDialogs = new ArrayList<>();

    /**
     * 创建一个全局的我知道了弹窗
     *
     * @param context        上下文
     * @param content_string 对话框的提示内容
     */
    public static Dialog showIKnow(final Context context, String content_string, final DialogTipUtil.CommonCallback_I commonCallback_i) {
        // A null context yields null and no dialog, so callers must handle a null return.
        if (context != null) {
            final Dialog dialog = new Dialog(context, R.style.simpleDialogStyle);
            // Inflated with no parent; the MATCH_PARENT params given to setContentView below are
            // what make the layout fill the dialog window.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_i_know, null);
            TextView tv_content = view.findViewById(R.id.tv_content);
            tv_content.setText(content_string);
            TextView tv_i_know = view.findViewById(R.id.tv_i_know);
            tv_i_know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs after the hide attempt whether or not hideDialog actually
                    // dismissed, so it also fires when the context is no live Activity and the
                    // dialog stays up.
                    hideDialog(dialog,context);
                    if (commonCallback_i != null) {
                        commonCallback_i.onSuccess("");
                    }
                }
            });
            dialog.setContentView(view, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Non-cancelable: the back key and outside taps do not close it, so from the user's
            // side the button is the way to close it.
            dialog.setCancelable(false);
            dialog.show();
            sDialogs.add(dialog);
            return dialog;
        } else {
            return null;
        }
    }

    /**
     * 创建一个全局的我知道了弹窗
     *
     * @param context        上下文
     * @param content_string 对话框的提示内容
     */
    public static Dialog showIKnow(final Context context, String content_string) {
        // Unlike the overload with a callback, this one has no null check on context and takes no
        // callback; the button only closes the dialog.
        final Dialog dialog = new Dialog(context, R.style.simpleDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_i_know, null);
        TextView tv_content = view.findViewById(R.id.tv_content);
        tv_content.setText(content_string);
        TextView tv_i_know = view.findViewById(R.id.tv_i_know);
        tv_i_know.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Dismisses directly, skipping the live-Activity check that hideDialog applies.
                dialog.dismiss();
            }
        });
        dialog.setContentView(view, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(false);
        dialog.show();
        sDialogs.add(dialog);
        return dialog;
    }


    /**
     * 新建脉搏联机设备的时候的tip
     */
    public static Dialog showConnectDialog(final Context context, String content_string, final DialogTipUtil.CommonCallback_I commonCallback_i) {
        if (context != null) {
            final Dialog dialog = new Dialog(context, R.style.simpleDialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_i_know, null);
            TextView tv_content = view.findViewById(R.id.tv_content);
            tv_content.setText(content_string);
            TextView tv_i_know = view.findViewById(R.id.tv_i_know);
            // Same layout as showIKnow; only the button label is replaced, so both dialogs share
            // ids and styling.
            tv_i_know.setText("开始测脉");
            tv_i_know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog(dialog,context);
                    if (commonCallback_i != null) {
                        commonCallback_i.onSuccess("");
                    }
                }
            });
            dialog.setContentView(view, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setCancelable(false);
            dialog.show();
            sDialogs.add(dialog);
            return dialog;
        } else {
            return null;
        }
    }


    /**
     * The Boolean flags are unboxed, so passing null for either throws NullPointerException. No
     * dialog is returned; the created AlertDialog is reachable only through sDialogs.
     */
    public static void show(Context context, Boolean showNegative, Boolean cancelable, String tip,
                            DialogInterface.OnClickListener onClickPositive,
                            DialogInterface.OnClickListener onClickNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(tip);
        builder.setTitle("提示");
        builder.setInverseBackgroundForced(true);
        //按钮
        if (showNegative) {
            builder.setPositiveButton("确定", onClickPositive);
            builder.setNegativeButton("取消", onClickNegative);
        } else {
            builder.setPositiveButton("我知道了", onClickPositive);
        }
        AlertDialog dlg = builder.create();
        // Set on the built dialog, so cancelable decides whether back and outside taps may close
        // it.
        dlg.setCancelable(cancelable);
        dlg.show();
        sDialogs.add(dlg);
    }


    /**
     * callback is required: it is not null-checked and each button calls it.
     */
    public static Dialog showSingleHandDialog(Context context, OptionClickCallback_I callback) {
        if (context == null) {
            return null;
        }
        final Dialog dialog = new Dialog(context, R.style.simpleDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_hand, null);
        TextView tv_left = view.findViewById(R.id.tv_left);
        TextView tv_right = view.findViewById(R.id.tv_right);
        tv_left.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The callback runs before dismiss, so it sees the dialog still on screen; if it
                // throws, dismiss is not reached and the dialog stays open.
                callback.leftClick();
                dialog.dismiss();
            }
        });
        tv_right.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                callback.rightClick();
                dialog.dismiss();
            }
        });

        dialog.setContentView(view, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(false);
        dialog.show();
        sDialogs.add(dialog);
        return dialog;
    }


    /**
     * 创建一个全局的选择提示弹窗
     *
     * @param context        上下文
     * @param content_string 对话框的提示内容
     */
    public static Dialog showSelectDialog(final Context context, String title, String content_string, int left_text, int right_text, final DialogTipUtil.OptionClickCallback_I callback) {
        // left_text and right_text are string resource ids, since setText(int) looks them up; a
        // number that is no valid id fails at runtime.
        final Dialog dialog = new Dialog(context, R.style.simpleDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        view.findViewById(R.id.view);
        TextView tv_content = view.findViewById(R.id.tv_content);
        tv_content.setText(content_string);
        TextView tv_left = view.findViewById(R.id.tv_left);
        tv_left.setText(left_text);
        TextView tv_right = view.findViewById(R.id.tv_right);
        tv_right.setText(right_text);
        tv_left.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Callback first, then hideDialog, which may leave the dialog up if the context is
                // no live Activity.
                callback.leftClick();
                hideDialog(dialog, context);
            }
        });
        tv_right.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                callback.rightClick();
                hideDialog(dialog, context);
            }
        });
        dialog.setContentView(view, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(false);
        dialog.show();
        sDialogs.add(dialog);
        return dialog;
    }


    public interface DeviceSelectCallback {
        void onSuccess();
    }

    /**
     * Receives the two-button choice; in this class each method is called before its dialog is
     * closed.
     */
    public interface OptionClickCallback_I {
        void leftClick();

        void rightClick();

    }

    /**
     * Completion callback for the single-button dialogs, which pass an empty string.
     */
    public interface CommonCallback_I {
        void onSuccess(String success);
    }

    /**
     * Dismisses only a non-null dialog that is showing and whose context resolves to a live
     * Activity; every other case is a silent no-op.
     */
    private static void hideDialog(Dialog dialog, Context context) {
        if (dialog != null && dialog.isShowing() && isValidActivity(context)) {
            dialog.dismiss();
        }
    }

    private static boolean isValidActivity(Context context) {
        // A wrapper such as a themed context is unwrapped to the Activity inside it. Other
        // non-Activity contexts count as invalid, so hideDialog leaves their dialogs on screen.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            // An Activity that is finishing or already destroyed counts as invalid, so hideDialog
            // leaves its dialogs alone.
            if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }

    }
}
