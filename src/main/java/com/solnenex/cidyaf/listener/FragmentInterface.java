/*
 * Declares pause and resume callbacks plus a two-string status update.
 */
package com.solnenex.cidyaf.listener;

public interface FragmentInterface {
	public void onPauseFragment();

	public void onResumeFragment();
	
	public void updateStatus(String data, String control);

	
}
