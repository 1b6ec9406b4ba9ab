package com.albeto.android.hanatalk.common.data;

/**
 * One node of a member search reply (user_id, emp_nm, dept_nm, jbps_nm, jbdt_nm, nickname, read
 * through the EmployeeInfoItem attributes). The organisation view also builds these by hand from
 * its user rows through the setters.
 */
public class EmployeeSearchItem extends EmployeeInfoItem {

	public EmployeeSearchItem() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
