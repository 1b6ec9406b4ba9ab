/*
 * Maps the grpname and grpid attributes of the current group; both are required by default, so a
 * reply missing either one fails to parse.
 */
package com.albeto.android.hanatalk.note.data;

import org.simpleframework.xml.Attribute;

public class NoteOrganizationCurrentGroup {
	
	public String getCurrentGroupName() {
		return currentGroupName;
	}

	public String getCurrentGroupId() {
		return currentGroupId;
	}

	/**
	 * grpname 필드
	 */
	@Attribute(name="grpname")
	private String currentGroupName;
	
	/**
	 * grpid 필드
	 */
	@Attribute(name="grpid")
	private String currentGroupId;
}
