/*
 * Declares two no-argument callbacks, one to pause and one to resume.
 */
package com.solnenex.cidyaf.listener;

public interface FragmentChildInterface {

	public void onPauseChildFragment();
	public void onResumeChildFragment();
}
