/*
 * Callback pair for a list's pull-to-refresh and load-more events.
 */
package com.belroren.spacepar.common;

public interface OnRefreshListener {
	public void onRefresh();

	public void onLoadMoring();
}
