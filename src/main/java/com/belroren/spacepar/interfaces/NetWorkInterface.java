/*
 * Callback reporting the outcome of a network operation as one boolean.
 */
package com.belroren.spacepar.interfaces;

public interface NetWorkInterface {
	public void CallBack(boolean result);
}
