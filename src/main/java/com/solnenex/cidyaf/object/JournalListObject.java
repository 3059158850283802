/*
 * One journal entry about a person. It holds their identity and contact details, a creation time
 * and the template text written for them, all stored as strings exactly as set, with no parsing or
 * checks.
 */
package com.solnenex.cidyaf.object;

import java.util.ArrayList;

public class JournalListObject {
	private String friendId;
	private String firstName;
	private String lastName;
	/**
	 * Stored on its own, not built from the first and last names, so it can differ from them.
	 */
	private String fullName;
	private String mobileNo;
	private String email;
	private String gender;
	private String phaseOfLife;
	/**
	 * Kept as a string, not a boolean, so callers must compare against whatever text the data
	 * uses.
	 */
	private String contactByCall;
	private String createdDate;
	private String templateText;
	/**
	 * Not initialised, so this is null until setTemplateTextList is called, unlike the list in
	 * HeaderInfo.
	 */
	private ArrayList<JournalListTemplatesObject> templateTextList;
	
	public String getFriendId() {
		return friendId;
	}
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getPhaseOfLife() {
		return phaseOfLife;
	}
	public void setPhaseOfLife(String phaseOfLife) {
		this.phaseOfLife = phaseOfLife;
	}
	public String getContactByCall() {
		return contactByCall;
	}
	public void setContactByCall(String contactByCall) {
		this.contactByCall = contactByCall;
	}
	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	public String getTemplateText() {
		return templateText;
	}
	public void setTemplateText(String templateText) {
		this.templateText = templateText;
	}
	public ArrayList<JournalListTemplatesObject> getTemplateTextList() {
		return templateTextList;
	}
	public void setTemplateTextList(ArrayList<JournalListTemplatesObject> templateTextList) {
		this.templateTextList = templateTextList;
	}
}
