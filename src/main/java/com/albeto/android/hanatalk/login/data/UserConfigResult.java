/*
 * Root of the profile reply. The result element is required, and the node element is optional;
 * when node is missing, getUserInfo returns null.
 */
package com.albeto.android.hanatalk.login.data;

import com.albeto.android.hanatalk.common.data.HttpResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "nemessenger")
public class UserConfigResult {

	@Element(name = "result")
	private HttpResult result;

	@Element(name = "node", required = false)
	private UserConfigInfo userInfo;

	public HttpResult getResult() {
		return result;
	}

	public UserConfigInfo getUserInfo() {
		return userInfo;
	}
}
