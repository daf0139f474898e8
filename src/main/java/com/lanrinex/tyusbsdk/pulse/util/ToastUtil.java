package com.lanrinex.tyusbsdk.pulse.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具，复用同一个Toast显示
 */
public class ToastUtil {
	/**
	 * One shared Toast, so a new message replaces the current text instead of stacking. It is
	 * made from the application context, so no Activity is kept.
	 */
	private static Toast mToast;
	private static CharSequence info = "";

	public static void show(Context mContext,String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public static void show(Context ctx, int resID) {
		String msg = ctx.getString(resID);

		show(ctx, msg);
	}

	/**
	 * duration is passed straight to Toast, which expects LENGTH_SHORT or LENGTH_LONG.
	 */
	public static void showToast(final Context mContext, String text, final int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext.getApplicationContext(), text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}
}
