/*
 * Declares a single callback passing a boolean visibility flag.
 */
package com.solnenex.cidyaf.listener;

public interface FragmentChildActivityInterface {
	public void isChildFragmentVisible(boolean visible);
}
