/*
 * Callback that hands a location back as a single string.
 */
package com.belroren.spacepar.interfaces;

public interface LocationInterface {
	public void LocationCallBack(String latLng);
}
