/*
 * Maps one group or user entry of the organization XML. Every attribute is optional, so the same
 * class serves both child_group and user entries. Attributes that are absent leave their fields
 * null, or 0 for sortOrd.
 */
package com.albeto.android.hanatalk.note.data;

import org.simpleframework.xml.Attribute;

public class NoteOrganizationItem {
	
	@Attribute(name="sort_ord", required=false)
    int sortOrd;

	@Attribute(name="grpname", required=false)
    String groupName;
	
	@Attribute(name="grpid", required=false)
    String groupId;
	
	@Attribute(name="user_id", required=false)
	String userId;
	
	@Attribute(name="emp_nm", required=false)
	String employeeName;
	
	@Attribute(name="nick_nm", required=false)
	String nickname;
	
	@Attribute(name="jbdt_nm", required=false)
	String dutyName;
	
	@Attribute(name="jbps_nm", required=false)
	String jbpsName;

	public int getSortOrd() {
		return sortOrd;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserNickname() {
		return nickname;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	/**
	 * Falls back to dutyName when jbpsName is null or empty; for example, jbps_nm="" with jbdt_nm
	 * set returns the jbdt_nm value.
	 */
	public String getJbpsName() {
		if(jbpsName == null || jbpsName.equals("")) {
			return dutyName;
		} else {
			return jbpsName;
		}
	}
}
