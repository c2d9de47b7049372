/*
 * Callback that delivers a point as a single string through LocationCallBack.
 */
package com.belroren.spacepar.interfaces;

public interface PointInterface {
	 public void LocationCallBack(String point);
}
