/*
 * Profile-screen Intent keys, string booleans, and one static holder for the unread notice count
 * shared across the process.
 */
package com.albeto.android.hanatalk.constants;

public class SettingConstants {
	
	public static final String EXTRA_IS_MY_PROFILE = "personal_profile";
	public static final String EXTRA_IS_CHATTABLE = "already_chat";
	public static final String EXTRA_AFTER_SEARCH = "after_search";
	public static final String EXTRA_MEMBER_INFO = "member_info";

	public static final String ENABLE_TRUE = "true";
	public static final String ENABLE_FALSE = "false";
	
	/**
	 * Null until setNoticeUnreadCount is first called, and getNoticeUnreadCount returns that null.
	 */
	private static String noticeUnreadCount = null;
	
	public static void setNoticeUnreadCount(String count){
		noticeUnreadCount = count;
	}
	
	public static String getNoticeUnreadCount(){
		return noticeUnreadCount;
	}
	
}
