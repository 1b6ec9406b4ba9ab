/*
 * Holds an announcement reply: a return code, a message and a nested value that carries the notice
 * item. AnnouncementTask fills it with Gson from the reply text, matching fields by name.
 */
package com.albeto.android.hanatalk.login.data;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Root;

@Root(name = "nemessenger")
public class AnnouncementResult {

	private String returnCode;
	private String returnMessage;
	/**
	 * Gson maps the JSON key returnValue here, while the other two fields are matched by their own
	 * field names.
	 */
	@SerializedName("returnValue")
	private AnnouncementReturnValue returnValue;
	
	
	public String getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}
	public AnnouncementReturnValue getReturnValue() {
		return returnValue;
	}
	public void setReturnValue(AnnouncementReturnValue returnValue) {
		this.returnValue = returnValue;
	}
	public String getReturnMessage() {
		return returnMessage;
	}
	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

}
