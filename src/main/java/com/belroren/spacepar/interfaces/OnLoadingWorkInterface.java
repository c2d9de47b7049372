/*
 * Declares a single no-argument callback, onAgainLoading, for implementers to supply.
 */
package com.belroren.spacepar.interfaces;

public interface OnLoadingWorkInterface {
	public void onAgainLoading();
}
