/*
 * Gathers shared String constants in one interface with no methods or state. Any class can read
 * them as TAGS.NAME, or implement TAGS to use them without qualification.
 */
package com.solnenex.cidyaf.utils;

/**
 * Interface fields are implicitly public, static and final, so each value is a compile-time
 * constant copied into the classes that use it. Changing one means recompiling those classes.
 */
public interface TAGS {
	public final static String TAG_LOGIN = "Login";
	public final static String TAG_FORGOT_PASSWORD = "forgot_password";
	public final static String TAG_REGISTER = "Registration";
	public final static String TAG_UPDATE_CHURCH = "Update_Church";
	public final static String TAG_RESPONSE = "Response";
	public final static String TAG_CHURCH = "get_church";
	public final static String TAG_FRIEND_RECORD = "favourCompleted";
	public final static String TAG_FRAGMENT_CATEGORY = "FavourCategoryFragment";
	public final static String TAG_FRAGMENT_COMPLETE = "FavourCompleteFragment";
	public final static String TAG_FRAGMENT_TEMPLATE = "FavourTemplateFragment";
	public final static String TAG_CATEGORY = "category";
	public final static String TAG_TEMPLATE = "template";
	public final static String TAG_SUMMARIZED = "summarized";
	public final static String TAG_JOURNAL = "journalTag";
	public final static String TAG_JOURNAL_DETAIL = "journalDetailTag";
	public final static String TAG_UPDATE_JOURNAL_DETAIL = "journalUpdateDetailTag";
	/**
	 * Unlike the short identifier-like values above, this holds a full English message.
	 */
	public final static String NETWORK_ERROR = "Network connection not available.Please check your network connection";
}
