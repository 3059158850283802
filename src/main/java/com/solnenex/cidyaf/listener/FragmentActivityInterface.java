/*
 * Declares one callback that receives a boolean visibility flag.
 */
package com.solnenex.cidyaf.listener;

public interface FragmentActivityInterface {
	public void isFragmentVisible(boolean visible);
}
