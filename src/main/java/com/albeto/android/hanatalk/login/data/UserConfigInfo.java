/*
 * Maps the user profile attributes of the node element in the profile reply, read through Simple
 * XML, into strings exposed by getters. Only talk_nm and emp_nm are required, so a node missing
 * either one fails the read. Every other absent attribute leaves its field null. Values such as
 * the push and etiquette settings stay as raw strings for callers to interpret.
 */
package com.albeto.android.hanatalk.login.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class UserConfigInfo {

	@Attribute(name = "user_lv", required = false)
	private String user_lv;

	/**
	 * The jbdt_nm value serves only as the fallback in getPosition and has no getter of its own.
	 */
	@Attribute(name = "jbdt_nm", required = false)
	private String duty;

	@Attribute(name = "jbps_nm", required = false)
	private String position;

	@Attribute(name = "jpdt_nm", required = false)
	private String jpdtName;

	@Attribute(name = "talk_nm", required = true)
	private String talkName;

	@Attribute(name = "emp_nm", required = true)
	private String employeeName;

	@Attribute(name = "lang_code", required = false)
	private String langCode;

	@Attribute(name = "push_enable", required = false)
	private String pushEnable;

	@Attribute(name = "push_msg_yn", required = false)
	private String pushChatEnable;

	@Attribute(name = "push_memo_yn", required = false)
	private String pushNoteEnable;

	@Attribute(name = "gmt", required = false)
	private String gmt;

	@Attribute(name = "not_read_msg", required = false)
	private String notReadMessage;

	@Attribute(name = "manner_yn", required = false)
	private String etiquetteYn;

	@Attribute(name = "manner_starttime", required = false)
	private String etiquetteStartTime;

	@Attribute(name = "manner_endtime", required = false)
	private String etiquetteEndTime;

	/**
	 * Kept as the raw attribute string; it is not split here.
	 */
	@Attribute(name = "function_list", required = false)
	private String functionList;

	@Attribute(name = "dept_nm", required = false)
	private String department;


	public String getuser_lv() {
		return user_lv;
	}

	public String getTalkName() {
		return talkName;
	}

	public String getLangCode() {
		return langCode;
	}

	public String getPushEnable() {
		return pushEnable;
	}

	public String getChatPushEnable() {
		return pushChatEnable;
	}

	public String getNotePushEnable() {
		return pushNoteEnable;
	}

	public String getGmt() {
		return gmt;
	}

	public String getNotReadMessage() {
		return notReadMessage;
	}

	public String getEtiquetteYn() {
		return etiquetteYn;
	}

	public String getEtiquetteStartTime() {
		return etiquetteStartTime;
	}

	public String getEtiquetteEndTime() {
		return etiquetteEndTime;
	}

	public String getFunctionList() {
		return functionList;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public String getDepartment() {
		return department;
	}

	public String getPosition() {
		// Prefers jbps_nm, and falls back to jbdt_nm when jbps_nm is null or empty; the fallback
		// may itself be null. For example, an empty position with a duty set yields the duty.
		if (position != null && !position.equals("")) {
			return position;
		}

		return duty;
	}

	public String getJpdtName() {
		return jpdtName;
	}
}
