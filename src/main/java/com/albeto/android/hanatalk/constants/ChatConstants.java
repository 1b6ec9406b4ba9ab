/*
 * Shared chat values: Intent extra keys and a broadcast action for opening or refreshing a room,
 * and integer codes for message kinds, room kinds, send states, typing states, join results and
 * send results. It also holds string values for history size and paging direction. Several groups
 * reuse the same numbers, so a bare int such as 1 means MSG_TYPE_NORMAL, ROOM_TYPE_SINGLE,
 * STATE_PENDING, STATE_TYPING or SEND_RESULT_SUCCESS depending on which field it is read from.
 */
package com.albeto.android.hanatalk.constants;

public interface ChatConstants {

	public static final String EXTRA_ROOM_ID = "room_id";
	public static final String EXTRA_ROOM_IP = "room_ip";
	public static final String EXTRA_ROOM_PORT = "room_port";
	public static final String EXTRA_ROOM_TYPE = "room_type";
	public static final String EXTRA_ROOM_INFO = "room_info";
	public static final String EXTRA_ROOM_MEMBERS = "room_members";
	public static final String ACTION_REFRESH_ROOM = "com.albeto.android.hanatalk.REFRESH_ROOM";

	/**
	 * String room kinds, separate from the int ROOM_TYPE_SINGLE and ROOM_TYPE_GROUP below; the two
	 * sets are not interchangeable.
	 */
	public static final String ROOM_TYPE_NEW = "new";
	public static final String ROOM_TYPE_OLD = "old";

	public static final int MSG_TYPE_NORMAL = 1; // CHAT_REQUEST
	public static final int MSG_TYPE_JOIN = 2; // ROOM_JOIN
	public static final int MSG_TYPE_QUIT = 3; // ROOM_QUIT
	public static final int MSG_TYPE_STICKER = 4; // STICKER
	public static final int MSG_TYPE_FILE = 5;
	public static final int MSG_TYPE_EMOTICON = 6;

	public static final int ROOM_TYPE_SINGLE = 1;
	public static final int ROOM_TYPE_GROUP = 10;

	public static final String DEFAULT_HISTORY_SIZE = "1000000";

	public static final String DIRECTION_NEW = "1";
	public static final String DIRECTION_OLD = "2";

	/**
	 * Escaped for regular expressions: "a|b".split(ATTACHMENT_MESSAGE_DIVIDER) gives "a" and "b",
	 * whereas an unescaped "|" matches the empty string and would split between every character.
	 */
	public static final String ATTACHMENT_MESSAGE_DIVIDER = "\\|";

	public static final int STATE_NONE = 0;
	public static final int STATE_PENDING = 1;
	public static final int STATE_SENDING = 2;
	public static final int STATE_SENT = 3;
	public static final int STATE_FAIL = 4;
	public static final int STATE_FILE_SENDING_WAIT = 5;
	
	public static final int STATE_NOT_TYPING = 0;
	public static final int STATE_TYPING = 1;
	
	public static final int JOIN_RESULT_SUCCESS = 0;
	public static final int JOIN_RESULT_NO_ROOM = 100;
	public static final int JOIN_RESULT_NOT_INVITED = 110;
	public static final int JOIN_RESULT_REJOIN_IS_NOT_NEEDED = 120;
	
	public static final int JOINTYPE_SERVER = 1;
	public static final int JOINTYPE_CLIENT = 2;
	

	public static final int SEND_RESULT_SUCCESS = 1;
	public static final int SEND_RESULT_NO_ACK = 10;
	public static final int SEND_RESULT_SEND_FAIL = 11;
	public static final int SEND_RESULT_NO_SESSION = 12;
	public static final int SEND_RESULT_NPUSH_FAIL = 20;
	
	public static final int MAX_ATTACHMENT_FILE_NAME_SIZE = 50;
	
	public static final boolean ENCRYPT_MESSAGE = true;

}
