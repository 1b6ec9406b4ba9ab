/*
 * Maps one notice from XML through Simple XML attributes. Every attribute is optional, so absent
 * values leave the Long and String fields null and the int sequence at 0. The three lists start
 * empty, so an item without that data makes the filter loops in Announcement run zero times. The
 * check start and end times and the type code and sequence are read by Announcement to build its
 * stored notice. The service id, customer ids, cycle codes and locations decide whether the notice
 * applies.
 */
package com.albeto.android.hanatalk.common.data;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;

public class AnnouncementItem {
	@Attribute(required = false)
	private Long bltnEndYmdt;

	@Attribute(required = false)
	private Long bltnStrtYmdt;

	@Attribute(required = false)
	private Long chckEndYmdt;

	@Attribute(required = false)
	private Long chckStrtYmdt;

	@Attribute(required = false)
	private String changeTypeCode;

	/**
	 * A primitive int, so a missing attribute yields 0, which Announcement treats as a valid
	 * notice number.
	 */
	@Attribute(required = false)
	private int changeNoticeSeq;

	@Attribute(required = false)
	private String serviceId; // 서비스 코드

	@Attribute(required = false)
	private ArrayList<String> custcoIdList = new ArrayList<String>(); // 고객사 id 리스트

	@Attribute(required = false)
	private String exposureHM; // 게시 시간대

	@Attribute(required = false)
	private ArrayList<String> exposureCycleCd = new ArrayList<String>(); // 게시 주기 코드값

	@Attribute(required = false)
	private ArrayList<String> exposureLocation = new ArrayList<String>(); // 게시위치 코드값

	@Attribute(required = false)
	private String checkReason;

	public ArrayList<String> getCustcoIdList() {
		return custcoIdList;
	}

	public void setCustcoIdList(ArrayList<String> custcoIdList) {
		this.custcoIdList = custcoIdList;
	}

	public void setBltnEndYmdt(Long bltnEndYmdt) {
		this.bltnEndYmdt = bltnEndYmdt;
	}

	public Long getBltnEndYmdt() {
		return bltnEndYmdt;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setExposureHM(String exposureHM) {
		this.exposureHM = exposureHM;
	}

	public String getExposureHM() {
		return exposureHM;
	}

	public void setChangeNoticeSeq(int changeNoticeSeq) {
		this.changeNoticeSeq = changeNoticeSeq;
	}

	public int getChangeNoticeSeq() {
		return changeNoticeSeq;
	}

	public void setCheckReason(String checkReason) {
		this.checkReason = checkReason;
	}

	public String getCheckReason() {
		return checkReason;
	}

	public void setChckStrtYmdt(Long chckStrtYmdt) {
		this.chckStrtYmdt = chckStrtYmdt;
	}

	public Long getChckStrtYmdt() {
		return chckStrtYmdt;
	}

	public void setChangeTypeCode(String changeTypeCode) {
		this.changeTypeCode = changeTypeCode;
	}

	public String getChangeTypeCode() {
		return changeTypeCode;
	}
	
	public ArrayList<String> getExposureCycleCd() {
		return exposureCycleCd;
	}

	public void setExposureCycleCd(ArrayList<String> exposureCycleCd) {
		this.exposureCycleCd = exposureCycleCd;
	}

	public ArrayList<String> getExposureLocation() {
		return exposureLocation;
	}

	public void setExposureLocation(ArrayList<String> exposureLocation) {
		this.exposureLocation = exposureLocation;
	}

	public Long getBltnStrtYmdt() {
		return bltnStrtYmdt;
	}

	public void setBltnStrtYmdt(Long bltnStrtYmdt) {
		this.bltnStrtYmdt = bltnStrtYmdt;
	}

	public Long getChckEndYmdt() {
		return chckEndYmdt;
	}

	public void setChckEndYmdt(Long chckEndYmdt) {
		this.chckEndYmdt = chckEndYmdt;
	}
	
}
