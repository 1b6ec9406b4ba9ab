/*
 * Intent key for a notice sequence number and a fixed service id value.
 */
package com.albeto.android.hanatalk.constants;

public interface NoticeConstants {

	public static final String EXTRA_NOTICE_SEQ = "notice_seq";
	public static final String SERVICEID = "msn_mobile";
}
