/*
 * Holds one employee record bound from XML attributes by the Simple XML framework: a base name,
 * department, position and duty plus five localized variants of each, contact numbers and a few
 * free-text fields. Fields whose attribute is absent stay null. Every getter returns its bound
 * value unchanged, except the position getters, which fall back to the matching duty value when
 * the base position is null or empty, so staff with only a duty still get a title.
 */
package com.albeto.android.hanatalk.common.data;

import org.simpleframework.xml.Attribute;

public class EmployeeInfoItem {
	/**
	 * user_id and the emp_nm below are the only required attributes, so Simple XML throws during
	 * parsing when either is missing; the database writers also skip items whose id is empty.
	 */
	@Attribute(name="user_id")
	String id;
	
	// 국문 이름
	@Attribute(name="emp_nm")
	String name;
	
	// 영문 이름
	@Attribute(name="emp_nm_us", required=false)
	String nameEN;
	
	// 일문 이름
	@Attribute(name="emp_nm_jp", required=false)
	String nameJP;
	
	// 한자 이름
	@Attribute(name="emp_nm_kr", required=false)
	String nameKR;
	
	// 중문 이름
	@Attribute(name="emp_nm_cn", required=false)
	String nameCN;
	
	// 대만 이름
	@Attribute(name="emp_nm_tw", required=false)
	String nameTW;

	// 국문 부서
	@Attribute(name="dept_nm", required=false)
	String department;
	
	// 영문 부서
	@Attribute(name="dept_nm_us", required=false)
	String departmentEN;
	
	// 일문 부서
	@Attribute(name="dept_nm_jp", required=false)
	String departmentJP;
	
	// 한자 부서
	@Attribute(name="dept_nm_kr", required=false)
	String departmentKR;
	
	// 중문 부서
	@Attribute(name="dept_nm_cn", required=false)
	String departmentCN;
	
	// 대만 부서
	@Attribute(name="dept_nm_tw", required=false)
	String departmentTW;
	
	// 국문 직위
	@Attribute(name="jbps_nm", required=false)
	String position;
	
	// 영문 직위
	@Attribute(name="jbps_nm_us", required=false)
	String positionEN;
	
	// 일본 직위
	@Attribute(name="jbps_nm_jp", required=false)
	String positionJP;
	
	// 한자 직위
	@Attribute(name="jbps_nm_kr", required=false)
	String positionKR;
	
	// 중문 직위
	@Attribute(name="jbps_nm_cn", required=false)
	String positionCN;
	
	// 대만 직위
	@Attribute(name="jbps_nm_tw", required=false)
	String positionTW;
	
	// 국문 직책
	@Attribute(name="jbdt_nm", required=false)
	String duty;
	
	// 영문 직책
	@Attribute(name="jbdt_nm_us", required=false)
	String dutyEN;
	
	// 일본 직책
	@Attribute(name="jbdt_nm_jp", required=false)
	String dutyJP;
	
	// 한자 직책
	@Attribute(name="jbdt_nm_kr", required=false)
	String dutyKR;
	
	// 중문 직책
	@Attribute(name="jbdt_nm_cn", required=false)
	String dutyCN;
	
	// 대만 직책
	@Attribute(name="jbdt_nm_tw", required=false)
	String dutyTW;
	
	@Attribute(name="email_addr", required=false)
	String email;
	
	@Attribute(name="tel_no", required=false)
	String telephoneNumber;
	
	@Attribute(name="fax_no", required=false)
	String faxNumber;
	
	@Attribute(name="inco_tel_no", required=false)
	String officeNumber;
	
	@Attribute(name="cph_no", required=false)
	String cellularNumber;
	
	@Attribute(name="ipph_no", required=false)
	String ipPhoneNumber;
	
	@Attribute(name="rmngph_no", required=false)
	String roamingPhoneNumber;
	
	@Attribute(name="kwd_nm", required=false)
	String keyword;
	
	@Attribute(name="work_place", required=false)
	String workPlace;
	
	@Attribute(name="work_status", required=false)
	String workStatus;
	
	@Attribute(name="add_info_cont", required=false)
	String additionalInfo;

    @Attribute(name="photo_url", required=false)
    String photo_url;

    /**
     * With no name given, Simple XML binds this from an attribute named after the field, nickname.
     */
    @Attribute(required=false)
    String nickname;




	public String getPhoto_url() {
		return photo_url;
	}

	public String getId() {
		return id;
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
	/**
	 * When position is null or empty this returns duty, which may itself be null; for example
	 * position "" and duty "Team Lead" returns "Team Lead".
	 */
	public String getPosition() {
		if (position == null || position.equals("") ) {
			return duty;
		} else {
			return position;
		}
	}
	
	/**
	 * The fallback test checks the base position, not positionKR: a record with position set but
	 * no positionKR returns null, and one with an empty position returns dutyKR even when
	 * positionKR is set. The EN, JP, CN and TW getters below follow the same rule.
	 */
	public String getPositionKR() {
		if (position == null || position.equals("") ) {
			return dutyKR;
		} else {
			return positionKR;
		}
	}

	public String getPositionEN() {
		if (position == null || position.equals("") ) {
			return dutyEN;
		} else {
			return positionEN;
		}
	}

	public String getPositionJP() {
		if (position == null || position.equals("") ) {
			return dutyJP;
		} else {
			return positionJP;
		}
	}
	
	public String getPositionCN() {
		if (position == null || position.equals("") ) {
			return dutyCN;
		} else {
			return positionCN;
		}
	}
	
	public String getPositionTW() {
		if (position == null || position.equals("") ) {
			return dutyTW;
		} else {
			return positionTW;
		}
	}
	
	/**
	 * Returns the raw duty, without the position fallback used by getPosition.
	 */
	public String getDuty() {
		return duty;
	}
	public String getDutyKR() {
		return dutyKR;
	}
	public String getDutyEN() {
		return dutyEN;
	}
	public String getDutyJP() {
		return dutyJP;
	}
	public String getDutyCN() {
		return dutyCN;
	}
	public String getDutyTW() {
		return dutyTW;
	}
	public String getEmail() {
		return email;
	}
	public String getTelephoneNumber() {
		return telephoneNumber;
	}
	public String getFaxNumber() {
		return faxNumber;
	}
	public String getOfficeNumber() {
		return officeNumber;
	}
	public String getCellularNumber() {
		return cellularNumber;
	}
	public String getIpPhoneNumber() {
		return ipPhoneNumber;
	}
	public String getRoamingPhoneNumber() {
		return roamingPhoneNumber;
	}
	public String getKeyword() {
		return keyword;
	}
	public String getWorkPlace() {
		return workPlace;
	}
	public String getWorkStatus() {
		return workStatus;
	}
	public String getAdditionalInfo() {
		return additionalInfo;
	}

    public String getNickname() {
        return nickname;
    }
}
