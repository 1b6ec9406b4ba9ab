/*
 * App-wide strings: a log tag, separators, Intent keys for employee selection, a dial URI prefix,
 * the minimum page size, HTML fragments and encoding for loading content into a WebView, and code
 * values for notice exposure cycle, location and type.
 */
package com.albeto.android.hanatalk.constants;

public interface CommonConstants {
	
	public static final String TAG					= "HanaTalk";
	/**
	 * A literal pipe, unlike ChatConstants.ATTACHMENT_MESSAGE_DIVIDER, so it suits joining or
	 * indexOf but not String.split.
	 */
	public static final String SEPARATOR			= "|";
	public static final String COLON				= ":";
	public static final String APP_ID				= "HanaTalk_Mobile_Messenger";
	public static final String LINE_SEPARATOR		= "\n";
	public static final String EMPLOYEE_SELECT		= "employee_select";
	public static final String EMPLOYEE_SELECT_NOTE	= "employee_select_note";
	public static final String EMPLOYEE_SELECT_CHAT	= "employee_select_chat";
	

	/**
	 * Prefix for a telephone URI: "tel:" + "123" gives "tel:123".
	 */
	public static final String CALLING = "tel:";

	public static final int MINIMUM_PAGING_COUNT = 20;

	/**
	 * Sets the viewport scale to 1.0 so loaded HTML starts unzoomed.
	 */
	public static final String WEBVIEW_BODY_META = "<head><meta name='viewport' content='initial-scale=1.0, minimum-scale=1.0' /></head>";
	public static final String WEBVIEW_BODY_METADATA = "<meta http-equiv='Content-Type' content='text/html'; charset='utf-8' />";
	public static final String WEBVIEW_BODY_DATA_MIME_TYPE = "text/html";
	public static final String WEBVIEW_BODY_DATA_ENCODING_TYPE = "UTF-8";
	
	public static final String NOTICE_EXPOSURE_CYCLE_CODE_EXC01 = "EXC01";
	public static final String NOTICE_EXPOSURE_CYCLE_CODE_EXC02 = "EXC02";
	public static final String NOTICE_EXPOSURE_CYCLE_CODE_EXC03 = "EXC03";
	public static final String NOTICE_EXPOSURE_LOCATION_ELC01 = "ELC01";
	public static final String NOTICE_EXPOSURE_LOCATION_ELC02 = "ELC02";
	public static final String NOTICE_EXPOSURE_LOCATION_ELC03 = "ELC03";
	public static final String NOTICE_EXPOSURE_LOCATION_ELC04 = "ELC04";
	
	public static final String NOTICE_TYPE_CHC01 = "CHC01";
	public static final String NOTICE_TYPE_CHC02 = "CHC02";
	public static final String NOTICE_TYPE_CHC03 = "CHC03";
	
}
