/*
 * Plain holder for one sub-category record: five strings (a category id, its own id and name, and
 * a template id and name), each null until its setter runs and stored without checks.
 */
package com.solnenex.cidyaf.object;

public class SubCategoryObject {
	private String categoryId;
	private String subCategoryId;
	private String subCategoryName;
	private String templateId;
	private String templateName;
	
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getSubCategoryId() {
		return subCategoryId;
	}
	public void setSubCategoryId(String subCategoryId) {
		this.subCategoryId = subCategoryId;
	}
	public String getSubCategoryName() {
		return subCategoryName;
	}
	public void setSubCategoryName(String subCategoryName) {
		this.subCategoryName = subCategoryName;
	}
	public String getTemplateId() {
		return templateId;
	}
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	public String getTemplateName() {
		return templateName;
	}
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
}
