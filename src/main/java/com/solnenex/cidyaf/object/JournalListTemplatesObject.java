/*
 * One piece of template text with its date, both kept as the strings set, an element of a journal
 * entry's template list.
 */
package com.solnenex.cidyaf.object;

public class JournalListTemplatesObject {
	private String templateText;
	private String templateDate;
	
	public String getTemplateText() {
		return templateText;
	}
	public void setTemplateText(String templateText) {
		this.templateText = templateText;
	}
	public String getTemplateDate() {
		return templateDate;
	}
	public void setTemplateDate(String templateDate) {
		this.templateDate = templateDate;
	}
}
