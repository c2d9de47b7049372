/*
 * A page wrapper with a total row count and untyped rows.
 */
package com.belroren.spacepar.bean;

/**
 * Paged list inside ResultModel.data: {"count":total rows,"list":[...]}.
 */
public class ResultListModel {
	private int count;
	/**
	 * Because this is typed Object, Gson fills it with generic lists and maps, not model objects.
	 */
	private Object list;

	public int getCount() {
		return count;
	}

	public Object getList() {
		return list;
	}
}
