/*
 * Builds a bottom action sheet entirely in code. builder() must run first, since setTitle,
 * addSheetItem, setCancelable and show all use the dialog, container and title it creates. Items
 * are appended below the hidden title in the order added and each dismisses the sheet after its
 * listener; the cancel row sits apart below them. The setters return this so calls can be chained.
 */
package com.belroren.spacepar.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS-style action sheet at the bottom of the screen: an optional title, the items, and 取消.
 * Usage: new ActionSheetDialog(ctx).builder().setTitle(..).addSheetItem(..)...show().
 */
public class ActionSheetDialog {
	/**
	 * Blue is also used when addSheetItem gets a null color.
	 */
	public enum SheetItemColor {
		Blue("#037BFF");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		/** which: index of the item, from 1 in the order added. */
		void onClick(int which);
	}

	private final Context mContext;
	private Dialog mDialog;
	private LinearLayout mContent;
	private TextView mTitle;
	/**
	 * Counts added items; the pre-increment in addSheetItem makes the first item 1.
	 */
	private int mItems;

	public ActionSheetDialog(Context context) {
		mContext = context;
	}

	public ActionSheetDialog builder() {
		mContent = new LinearLayout(mContext);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setBackgroundColor(Color.parseColor("#F2F2F2"));
		// Built empty and hidden, so a sheet without setTitle shows no title row.
		mTitle = row("", "#8F8F8F");
		mTitle.setVisibility(View.GONE);
		mContent.addView(mTitle);

		mDialog = new Dialog(mContext);
		// Must come before setContentView, as Window features can only be requested before content
		// is set.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(mContent);
		TextView cancel = row("取消", "#000000");
		((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = dp(8);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		root.addView(cancel);
		mDialog.setContentView(root);
		Window window = mDialog.getWindow();
		// Set after setContentView: the window sits at the bottom, full width and as tall as its
		// rows.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// Kept in a final local, so each click reports its own item's number, not the counter's
		// later value.
		final int which = ++mItems;
		TextView item = row(text, (color == null ? SheetItemColor.Blue : color).color);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener just closes the sheet; otherwise the listener runs before
				// dismiss.
				if (listener != null) {
					listener.onClick(which);
				}
				mDialog.dismiss();
			}
		});
		mContent.addView(item);
		return this;
	}

	public void show() {
		mDialog.show();
	}

	/**
	 * Every row is 48dp high on white; the 1 px bottom margin, in raw pixels, lets the grey
	 * container show as a divider.
	 */
	private TextView row(String text, String color) {
		TextView tv = new TextView(mContext);
		tv.setText(text);
		tv.setTextColor(Color.parseColor(color));
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(Color.WHITE);
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
		((LinearLayout.LayoutParams) tv.getLayoutParams()).bottomMargin = 1;
		return tv;
	}

	private int dp(int v) {
		// Rounds to the nearest pixel: 8dp at density 1.5 is 12 plus 0.5, which truncates to 12.
		return (int) (v * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
