/*
 * Paging block of a member-search reply: page number, total count and count on this page as
 * attributes, plus zero or more inline node entries; list stays null when no node is present.
 */
package com.albeto.android.hanatalk.common.data;

import com.albeto.android.common.util.StringUtils;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class EmployeeSearchInfo {	
	@Attribute(name="page_no")
	private int page;
	
	@Attribute(name="total")
	private String totalCount;
	
	@Attribute(name="num")
	private int currentCount;
	
	@ElementList(entry="node", inline=true, required=false)
	private ArrayList<EmployeeSearchItem> list;

	public int getCurrentCount() {
		return currentCount;
	}
	
	public int getPage() {
		return page;
	}
	
	/**
	 * "120" parses to 120; text that isDigitsOnly rejects gives 0.
	 */
	public int getTotalCount() {
		return StringUtils.isDigitsOnly(totalCount) ? Integer.parseInt(totalCount) : 0;
	}
	
	public ArrayList<EmployeeSearchItem> getList() {
		return list;
	}
}
