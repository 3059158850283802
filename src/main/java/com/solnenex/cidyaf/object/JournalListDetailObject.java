/*
 * Holds a template text and a time stamp, each set and read directly.
 */
package com.solnenex.cidyaf.object;

public class JournalListDetailObject {
	private String templateText;
	/**
	 * Kept as a String, so its format is never parsed or checked.
	 */
	private String timeStamp;
	
	public String getTemplateText() {
		return templateText;
	}
	public void setTemplateText(String templateText) {
		this.templateText = templateText;
	}
	public String getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	
}
