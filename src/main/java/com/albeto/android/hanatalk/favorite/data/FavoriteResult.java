/*
 * Top-level nemessenger XML response: a required result element read as HttpResult, and an
 * optional groups element that stays null when absent.
 */
package com.albeto.android.hanatalk.favorite.data;

import com.albeto.android.hanatalk.common.data.HttpResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="nemessenger")
public class FavoriteResult {
	@Element(name="result")
	private HttpResult result;
	
	@Element(name="groups", required=false)
	private FavoriteGroup groupInfo;
	
	public HttpResult getResult() {
		return result;
	}
	
	public FavoriteGroup getGroupInfo() {
		return groupInfo;
	}
}
