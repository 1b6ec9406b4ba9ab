/*
 * Maps the grpname and grpid attributes of the parent group; both are required by Simple XML's
 * default.
 */
package com.albeto.android.hanatalk.note.data;

import org.simpleframework.xml.Attribute;

public class NoteOrganizationParentGroup {
	
	public String getParentGroupName() {
		return parentGroupName;
	}

	public String getParentGroupId() {
		return parentGroupId;
	}

	@Attribute(name="grpname")
	private String parentGroupName;
	
	@Attribute(name="grpid")
	private String parentGroupId;
}
