/*
 * Maps one favorite member element's XML attributes onto fields: id, nickname, and name, position,
 * duty and department, each with a base value plus KR, US, JP, CN and TW variants. Getters return
 * their fields unchanged, except the position getters, which fall back to the matching duty when
 * the base position is empty.
 */
package com.albeto.android.hanatalk.favorite.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class FavoriteMemberItem {
	/**
	 * Attributes without required=false are mandatory under Simple XML's default, so a member
	 * missing any of them fails to deserialize.
	 */
	@Attribute(name="buddyid")
	String id;
	
	@Attribute(name="nickname")
	String nickname;
	
	@Attribute(name="emp_nm")
	String name;
	
	@Attribute(name="emp_nm_kr")
	String nameKR;
	
	@Attribute(name="emp_nm_us")
	String nameEN;
	
	@Attribute(name="emp_nm_jp")
	String nameJP;
	
	@Attribute(name="emp_nm_cn")
	String nameCN;
	
	@Attribute(name="emp_nm_tw")
	String nameTW;
	
	@Attribute(name="jbps_nm")
	String position;
	
	@Attribute(name="jbps_nm_kr")
	String positionKR;
	
	@Attribute(name="jbps_nm_us")
	String positionEN;
	
	@Attribute(name="jbps_nm_jp")
	String positionJP;
	
	@Attribute(name="jbps_nm_cn")
	String positionCN;
	
	@Attribute(name="jbps_nm_tw")
	String positionTW;

	// Duty is used when position is empty
	@Attribute(name="jbdt_nm", required=false)
	String duty;

	/**
	 * Duty variants are optional, so any of them may be null, and a position getter can then
	 * return null.
	 */
	@Attribute(name="jbdt_nm_kr", required=false)
	String dutyKR;

	@Attribute(name="jbdt_nm_us", required=false)
	String dutyEN;

	@Attribute(name="jbdt_nm_jp", required=false)
	String dutyJP;
	
	@Attribute(name="jbdt_nm_cn", required=false)
	String dutyCN;

	@Attribute(name="jbdt_nm_tw", required=false)
	String dutyTW;
	
	@Attribute(name="dept_nm")
	String department;
	
	@Attribute(name="dept_nm_kr")
	String departmentKR;
	
	@Attribute(name="dept_nm_us")
	String departmentEN;
	
	@Attribute(name="dept_nm_jp")
	String departmentJP;
	
	@Attribute(name="dept_nm_cn")
	String departmentCN;
	
	@Attribute(name="dept_nm_tw")
	String departmentTW;

	@Attribute(name="work_status")
	String workStatus;
	
	public String getWorkStatus(){
		return workStatus;
	}
	
	public String getId() {
		return id;
	}
	
	public String getNickname() {
		return nickname;
	}
	
	public String getName() {
		return name;
	}
	
	public String getNameKR() {
		return nameKR;
	}

	public String getNameEN() {
		return nameEN;
	}
	
	public String getNameJP() {
		return nameJP;
	}
	
	public String getNameCN() {
		return nameCN;
	}

	public String getNameTW() {
		return nameTW;
	}
	
	public String getPosition() {
		// An empty position string selects duty. For example, position "" with duty set returns
		// duty, while any non-empty position is returned as is.
		if(position.equals(null) || position.equals("")) {
			return duty;
		} else {
			return position;
		}
	}
	
	public String getPositionKR() {
		// Like every localized position getter, this tests the base position field rather than
		// positionKR, so an empty positionKR is still returned when the base position is
		// non-empty.
		if(position.equals(null) || position.equals("")) {
			return dutyKR;
		} else {
			return positionKR;
		}
	}
	
	public String getPositionEN() {
		if(position.equals(null) || position.equals("")) {
			return dutyEN;
		} else {
			return positionEN;
		}
	}
	
	public String getPositionJP() {
		if(position.equals(null) || position.equals("")) {
			return dutyJP;
		} else {
			return positionJP;
		}
	}
	
	public String getPositionCN() {
		if(position.equals(null) || position.equals("")) {
			return dutyCN;
		} else {
			return positionCN;
		}
	}
	
	public String getPositionTW() {
		if(position.equals(null) || position.equals("")) {
			return dutyTW;
		} else {
			return positionTW;
		}
	}
	
	public String getDepartment() {
		return department;
	}
	
	public String getDepartmentKR() {
		return departmentKR;
	}
	
	public String getDepartmentEN() {
		return departmentEN;
	}
	
	public String getDepartmentJP() {
		return departmentJP;
	}
	
	public String getDepartmentCN() {
		return departmentCN;
	}
	
	public String getDepartmentTW() {
		return departmentTW;
	}
}
