/*
 * Root of the organization XML reply under the nemessenger element. It bundles the result element
 * as an HttpResult with the parent group, the current group, the child groups and the users. Every
 * element is required by default, so a reply missing any one of them fails to deserialize. The
 * fields have getters only and are filled during parsing.
 */
package com.albeto.android.hanatalk.note.data;

import com.albeto.android.hanatalk.common.data.HttpResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="nemessenger")
public class NoteOrganizationResult {
	
	public HttpResult getResult() {
		return result;
	}

	public NoteOrganizationParentGroup getParentGroupInfo() {
		return parentGroupInfo;
	}

	public NoteOrganizationCurrentGroup getCurrentGroupInfo() {
		return currentGroupInfo;
	}

	public NoteOrganizationChildGroups getChildGroupsInfo() {
		return childGroupsInfo;
	}

	public NoteOrganizationUsers getUsersInfo() {
		return usersInfo;
	}

	@Element(name = "result")
	private HttpResult result;
	
	@Element(name = "parent_group")
	private NoteOrganizationParentGroup parentGroupInfo;
	
	@Element(name = "current_group")
	private NoteOrganizationCurrentGroup currentGroupInfo;

	@Element(name = "child_groups")
	private NoteOrganizationChildGroups childGroupsInfo;
	
	@Element(name = "users")
	private NoteOrganizationUsers usersInfo;
	
}
