// Stand-in for the Baidu Map SDK's ReverseGeoCodeResult: only its type is used (the app never asks for an address).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Carries no address here, unlike the SDK's.
 */
public class ReverseGeoCodeResult extends SearchResult {
	ReverseGeoCodeResult(ERRORNO error) {
		super(error);
	}
}
