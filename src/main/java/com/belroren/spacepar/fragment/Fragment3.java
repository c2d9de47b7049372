/*
 * Reuses the Fragment2 list for received orders; the constructor swaps endpoint, title, adapter
 * mode, rating cate and pay view.
 */
package com.belroren.spacepar.fragment;

import android.support.v4.app.Fragment;

import com.belroren.spacepar.util.WholeApi;

/**
 * 收件（我收到的快件）：Fragment2 的列表，换成收件接口；行按钮为 签收 / 评价（派件员）/ 支付（到付）。
 */
public class Fragment3 extends Fragment2 {
	/**
	 * Hide Fragment2's statics, so this page's instance and clicked row are kept apart.
	 */
	public static Fragment mFragment;
	public static int mClickItem = 0;

	public Fragment3() {
		mTitle = "收件";
		mUrl = WholeApi.MYRECEICELIST;
		mMailType = "receive";
		mCate = "2";
		mPayView = "1";
	}

	@Override
	protected void register() {
		mFragment = this;
	}

	@Override
	protected int clickItem() {
		return mClickItem;
	}
}
