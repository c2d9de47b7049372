// Stand-in for the Baidu Map SDK's SearchResult: the error code every search result carries.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public ERRORNO error;

	public SearchResult(ERRORNO error) {
		this.error = error;
	}

	public enum ERRORNO {
		/**
		 * Only two of the SDK's error codes are kept here.
		 */
		NO_ERROR, RESULT_NOT_FOUND
	}
}
