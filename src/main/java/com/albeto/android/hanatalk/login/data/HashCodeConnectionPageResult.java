/*
 * Root of the hash-code reply. The result element is required, and the node element is optional;
 * when node is absent, getHashCodeConnectionPageInfo returns null.
 */
package com.albeto.android.hanatalk.login.data;

import com.albeto.android.hanatalk.common.data.HttpResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "nemessenger")
public class HashCodeConnectionPageResult {

	@Element(name = "result")
	private HttpResult result;

	@Element(name = "node", required = false)
	private HashCodeConnectionPageInfo hashcodeConnectionPageInfo;

	public HttpResult getResult() {
		return result;
	}

	public HashCodeConnectionPageInfo getHashCodeConnectionPageInfo() {
		return hashcodeConnectionPageInfo;
	}
}
