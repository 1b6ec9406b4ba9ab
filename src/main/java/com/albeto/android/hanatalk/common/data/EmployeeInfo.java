/*
 * Maps an XML root with a required "num" count and optional inline "node" entries; with no
 * initializer, the list stays null when no node appears.
 */
package com.albeto.android.hanatalk.common.data;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class EmployeeInfo {
	
	@Attribute(name = "num")
	private int count;

	@ElementList(entry = "node", inline = true, required = false)
	private ArrayList<EmployeeInfoItem> list;
	
	public int getCount() {
		return this.count;
	}
	
	public ArrayList<EmployeeInfoItem> getList() {
		return this.list;
	}
	
}
