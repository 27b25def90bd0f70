// Stand-in for the Baidu search SDK's SearchResult: base of the search answers, with the error
// code (NO_ERROR when the search found something).
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		/**
		 * The Baidu SDK's ERRORNO has more codes, such as NETWORK_ERROR.
		 */
		NO_ERROR,
		RESULT_NOT_FOUND
	}

	public ERRORNO error;

	public SearchResult() {
	}
}
