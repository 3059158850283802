/*
 * A category's id and name together with the sub-category entries grouped under it, forming the
 * parent level of a two-level list.
 */
package com.solnenex.cidyaf.expandable;

import java.util.ArrayList;

public class HeaderInfo {
	private String categoryId;
	private String categoryName;
	/**
	 * Starts empty rather than null, and the getter returns this same list, so adding to it
	 * changes this header.
	 */
	private ArrayList<ChildlInfo> subCategoryList = new ArrayList<ChildlInfo>();
	
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public ArrayList<ChildlInfo> getSubCategoryList() {
		return subCategoryList;
	}
	public void setSubCategoryList(ArrayList<ChildlInfo> subCategoryList) {
		this.subCategoryList = subCategoryList;
	}
}
