/*
 * Maps the nemessenger reply root: a required result status element and a required nodes element
 * holding the employee list.
 */
package com.albeto.android.hanatalk.common.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="nemessenger")
public class EmployeeInfoResult {
	@Element(name="result")
	private HttpResult result;
	
	@Element(name="nodes")
	private EmployeeInfo employeeInfo;

	public HttpResult getResult() {
		return result;
	}

	public EmployeeInfo getEmployeeInfo() {
		return employeeInfo;
	}
}
