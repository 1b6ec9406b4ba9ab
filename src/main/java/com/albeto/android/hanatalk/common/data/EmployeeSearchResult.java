/*
 * Maps the nemessenger root of a member-search reply: a required result status element and a
 * required nodes paging block.
 */
package com.albeto.android.hanatalk.common.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="nemessenger")
public class EmployeeSearchResult {

	@Element(name="result")
	private HttpResult result;
	
	@Element(name="nodes")
	private EmployeeSearchInfo searchInfo;

	public HttpResult getResult() {
		return result;
	}

	public EmployeeSearchInfo getSearchInfo() {
		return searchInfo;
	}
}
