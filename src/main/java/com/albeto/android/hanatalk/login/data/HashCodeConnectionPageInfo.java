/*
 * Maps the six string attributes of the node element in the hash-code reply, read through Simple
 * XML as package and resource code pairs under three prefixes. None is marked optional, so each is
 * required by default.
 */
package com.albeto.android.hanatalk.login.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class HashCodeConnectionPageInfo {

	@Attribute(name = "dotcom_pkg_code")
	public String dotcom_pkg_code;

	@Attribute(name = "dotcom_res_code")
	public String dotcom_res_code;

	@Attribute(name = "sam_pkg_code")
	public String sam_pkg_code;

	@Attribute(name = "sam_res_code")
	public String sam_res_code;
	
	@Attribute(name = "manager_pkg_code")
	public String manager_pkg_code;
	
	@Attribute(name = "manager_res_code")
	public String manager_res_code;

}
