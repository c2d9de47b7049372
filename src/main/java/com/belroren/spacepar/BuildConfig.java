package com.belroren.spacepar;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
