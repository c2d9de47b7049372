/*
 * One section of a grouped list, seen as flat rows with the name row before the items.
 */
package com.belroren.spacepar.bean;

import java.util.List;

/**
 * 分组列表的一组：第0项是组名（String），其后是该组的条目
 */
public class Category {
	private String mCategoryName;
	private List<?> mCategoryItem;

	public Category(String categoryName, List<?> items) {
		mCategoryName = categoryName;
		mCategoryItem = items;
	}

	/** 条目数加上组名这一项 */
	public int getItemCount() {
		return mCategoryItem.size() + 1;
	}

	public Object getItem(int position) {
		if (position == 0) {
			return mCategoryName;
		}
		// Position 1 maps to item 0, just past the name row.
		return mCategoryItem.get(position - 1);
	}
}
