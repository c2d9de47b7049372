/*
 * Static helpers for a centered short toast and for one shared progress dialog that is shown and
 * closed from anywhere.
 */
package com.belroren.spacepar.weight;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyToast {
	/**
	 * Holds only the latest dialog, so closeProgressDialog dismisses just the newest one.
	 */
	private static Dialog progressDialog;
	/**
	 * 缩略toast
	 * @param mContext
	 * @param prompt 显示的内容
	 */
	public static void showPrompt(Context mContext, String prompt) {
		// The added newlines pad the text with a blank line above and below.
		Toast toast = Toast.makeText(mContext, "\n" + prompt + "\n",
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 显示进度条
	 */
	public static void showProgressDialog(Activity mActivity) {
		// The dialog is indeterminate; setCancelable(true) below lets the back key close it, while
		// outside taps do not.
		progressDialog = ProgressDialog.show(mActivity, null, "请稍候...", true,
				false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 隐藏对话框
	 */
	public static void closeProgressDialog() {
		// Does nothing before the first show; the reference is not cleared after dismissing.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
