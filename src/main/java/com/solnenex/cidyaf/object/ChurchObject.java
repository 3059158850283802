/*
 * Holds a numeric id and a church name; the name can be set but has no getter.
 */
package com.solnenex.cidyaf.object;

public class ChurchObject {
	private int id;
	private String churchName;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setChurchName(String churchName) {
		this.churchName = churchName;
	}
}
