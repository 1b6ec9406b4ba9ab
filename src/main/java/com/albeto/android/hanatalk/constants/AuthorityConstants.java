package com.albeto.android.hanatalk.constants;

public interface AuthorityConstants {

	/**
	 * Codes are matched as exact strings, so the UI_ and ME_ prefixes are part of each value.
	 */
	public static final String WORKSTATUS	= "UI_01";	// 업무상태 보기
	public static final String PHOTO		= "UI_02";	// 프로필 사진 보기
	public static final String PROFILE		= "UI_03";	// 프로필 보기
	public static final String ORGANIZATION	= "ME_02";	// 조직도 접근 권한
}
