/*
 * Defines the column names, content authorities, base URIs and projection arrays for the app's
 * provider tables. Each public nested class implements BaseColumns, which supplies _ID and _COUNT,
 * together with one or more private column interfaces. Because of that, every column is reachable
 * as, for example, DatabaseConstants.Chat.THREAD_ID, while the interfaces themselves stay hidden
 * outside this class. ChatProvider matches URIs against Chat.AUTHORITY, builds its returned URIs
 * from CONTENT_URI and RESULT_CONTENT_URI, and builds its duplicate-lookup clauses from Chat's
 * column names.
 */
package com.albeto.android.hanatalk.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds only nested constants, so it is used purely through static references.
 */
public final class DatabaseConstants {

    /* TABLE_THREADS columns */
    public static final class Threads implements BaseColumns, ThreadsColumns {
    	/**
    	 * The authority string is also the whole content URI, since no path is added.
    	 */
    	public static final String AUTHORITY = "com.albeto.android.hanatalk.threads";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    }
    /**
     * Although this interface is private, its fields are implicitly public static final, and they
     * can be reached through Threads because Threads implements it.
     */
    private interface ThreadsColumns {
    	public static final String EMPLOYEE_ID = "emp_id";
    	public static final String UNREAD_CHAT_COUNT = "unread_chat_cnt";
    	public static final String UNREAD_NOTICE_COUNT = "unread_notice_cnt";
    	public static final String UNREAD_NOTICE_ID = "unread_notice_id";
    	public static final String UNREAD_NOTE_COUNT = "unread_note_cnt";
    }
    
    /* TABLE_EMPLOYEE columns */
    public static final class Employee implements BaseColumns, EmployeeColumns {
    	public static final String AUTHORITY = "com.albeto.android.hanatalk.employee";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    	
    	/**
    	 * Leaves out _ID and EMPLOYEE_ID. The member projections in Favorite, Room and Search
    	 * reuse these employee names next to their own columns.
    	 */
    	public static final String[] EMPLOYEE_ONLY_COLUMNS = {
    	  NAME, POSITION, DEPARTMENT, SEARCH,
    	  SEARCH_KR_CHOSUNG, SEARCH_KR_SPLITTED
    	};
    }
    private interface EmployeeColumns {
    	public static final String EMPLOYEE_ID = "emp_id";
    	public static final String NAME = "name";
    	public static final String POSITION = "position";
    	public static final String DEPARTMENT = "department";
    	public static final String SEARCH = "search";
    	public static final String SEARCH_KR_CHOSUNG = "search_kr_chosung";
    	public static final String SEARCH_KR_SPLITTED = "search_kr_splitted";
    }
    
    /* TABLE_FAVORITE columns */
    public static final class Favorite implements BaseColumns,
    								FavoriteBaseColumns, FavoriteColumns,
    								FavoriteMemberColumns {
    	/**
    	 * The base URI and the /member URI share one authority and differ only by path.
    	 */
    	public static final String AUTHORITY = "com.albeto.android.hanatalk.favorite";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    	public static final Uri MEMBER_CONTENT_URI = Uri.parse("content://"
    													+ AUTHORITY + "/member");
    	public static final String[] FAVORITE_COLUMNS = {
    	  _ID, THREAD_ID, GROUP_ID, GROUP_NAME,
    	  GROUP_ORDER, GROUP_FOLD, VERSION
    	};
    	
    	/**
    	 * Mixes favourite-member columns with Employee columns, so it only fits a query whose
    	 * source exposes both sets.
    	 */
    	public static final String[] FAVORITE_MEMBER_COLUMNS = {
      	  _ID, THREAD_ID, GROUP_ID, EMPLOYEE_ID,
      	  Employee.NAME, Employee.POSITION, Employee.DEPARTMENT,
      	  Employee.SEARCH, Employee.SEARCH_KR_CHOSUNG,
      	  Employee.SEARCH_KR_SPLITTED, MEMBER_ORDER,
      	  INSERT_YMDT, VERSION
      	};
    	  
      	/**
      	 * Holds only the member table's own columns, with no _ID and no employee details.
      	 */
      	public static final String[] FAVORITE_MEMBER_ONLY_COLUMNS = {
        	  THREAD_ID, GROUP_ID, MEMBER_ORDER, INSERT_YMDT, VERSION
      	};
    }
    /**
     * A simple name inherited from two interfaces would be ambiguous. The three Favorite
     * interfaces declare no name in common, so unqualified names such as THREAD_ID resolve
     * cleanly.
     */
    private interface FavoriteBaseColumns {
    	public static final String THREAD_ID = "thread_id";
    	public static final String GROUP_ID = "group_id";
    	public static final String VERSION = "version";
    }
    private interface FavoriteColumns {
    	public static final String GROUP_NAME = "grp_name";
    	public static final String GROUP_ORDER = "grp_order";
    	public static final String GROUP_FOLD = "grp_fold";
    }
    private interface FavoriteMemberColumns {
    	public static final String EMPLOYEE_ID = "emp_id";
    	public static final String MEMBER_ORDER = "mbr_order";
    	public static final String INSERT_YMDT = "insert_ymdt";
    }   
    
    /* TABLE_ROOM columns */
    public static final class Room implements BaseColumns, RoomBaseColumns,
    											RoomColumns, RoomMemberColumns {
    	/**
    	 * Uses the same base-plus-/member URI pattern as Favorite.
    	 */
    	public static final String AUTHORITY = "com.albeto.android.hanatalk.room";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    	public static final Uri MEMBER_CONTENT_URI = Uri.parse("content://"
    														+ AUTHORITY + "/member");
    	public static final String[] ROOM_COLUMNS = {
    	  _ID, THREAD_ID, ROOM_ID, IP, PORT, TYPE, SNIPPET,
    	  SNIPPET_USER_ID, SNIPPET_TYPE, RECENT_YMDT, MEMBER_COUNT,
    	  UNREAD_COUNT, SYNC_KEY, TYPPED_MESSAGE, VERSION
    	};
    	
    	/**
    	 * Like the favourite member projection, this combines room membership columns with
    	 * Employee columns.
    	 */
    	public static final String[] ROOM_MEMBERS_COLUMNS = {
    	  _ID, THREAD_ID, ROOM_ID, EMPLOYEE_ID,
    	  Employee.NAME, Employee.POSITION, Employee.DEPARTMENT,
    	  Employee.SEARCH, Employee.SEARCH_KR_CHOSUNG,
    	  Employee.SEARCH_KR_SPLITTED, VERSION
    	};
    	
    	public static final String[] ROOM_MEMBER_ONLY_COLUMNS = {
      	  THREAD_ID, ROOM_ID, VERSION
      	};
    }    
    /**
     * Room's three interfaces share no field names, so each unqualified reference in the arrays
     * resolves to exactly one constant.
     */
    private interface RoomBaseColumns {
    	public static final String THREAD_ID = "thread_id";
    	public static final String ROOM_ID = "room_id";
    	public static final String VERSION = "version";
    }
    private interface RoomColumns {
    	public static final String IP = "ip";
    	public static final String PORT = "port";
    	public static final String TYPE = "type";
    	public static final String SNIPPET = "snippet";
    	public static final String SNIPPET_USER_ID = "snippet_user_id";
    	public static final String SNIPPET_TYPE = "snippet_type";
    	public static final String RECENT_YMDT = "rcnt_ymdt";
    	public static final String MEMBER_COUNT = "mbr_cnt";
    	public static final String UNREAD_COUNT = "unread_cnt";
    	public static final String SYNC_KEY = "sync_key";
    	public static final String TYPPED_MESSAGE = "typped_msg";
    }
    private interface RoomMemberColumns {
    	public static final String EMPLOYEE_ID = "emp_id";
    }
    
    /* TABLE_CHAT columns */
    public static final class Chat implements BaseColumns,
    					ChatBaseColumns, ChatColumns, ChatResultColumns,
    					ChatAttachmentColumns {
    	/**
    	 * ChatProvider registers this authority with the paths null, "#", "result" and "result/#".
    	 * insert appends new or found row ids to CONTENT_URI or RESULT_CONTENT_URI, for example
    	 * .../result/7.
    	 */
    	public static final String AUTHORITY = "com.albeto.android.hanatalk.chat";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    	public static final Uri RESULT_CONTENT_URI = Uri.parse("content://"
												+ AUTHORITY + "/result");
		
		/**
		 * The unqualified NAME here resolves to ChatBaseColumns.NAME. The trailing comma is legal
		 * in a Java array initializer.
		 */
		public static final String[] CHAT_COLUMNS = {
    	  	  _ID, THREAD_ID, ROOM_ID, CHAT_ID, SERVER_CHAT_ID, EMPLOYEE_ID, NAME,
    	  	  MESSAGE, MESSAGE_TYPE, MESSAGE_YMDT, SEND_YMDT,
    	  	  OS_TYPE, STATE, FAIL_COUNT, TOTAL_COUNT, TRANSACTION_KEY,
    	  	  FILE_TRANSFER_ID, FILE_TRANSFER_STATUS,
    	  	  FILE_TRANSFER_PROGRESS,
    	  	};
    	
		/**
		 * Carries the shared base columns plus the fail columns, but none of the message or
		 * attachment columns.
		 */
		public static final String[] CHAT_RESULT_COLUMNS = {
    	  _ID, THREAD_ID, ROOM_ID, CHAT_ID, SERVER_CHAT_ID, EMPLOYEE_ID,
    	  NAME, FAIL_TYPE, FAIL_YMDT, TRANSACTION_KEY
    	};
    }
    /**
     * Columns common to the chat and chat_result tables. ChatProvider.insert builds its duplicate
     * keys from THREAD_ID, ROOM_ID, CHAT_ID, TRANSACTION_KEY and EMPLOYEE_ID.
     */
    private interface ChatBaseColumns {
    	public static final String THREAD_ID = "thread_id";
    	public static final String ROOM_ID = "room_id";
    	public static final String CHAT_ID = "chat_id";
    	public static final String SERVER_CHAT_ID = "server_chat_id";
    	public static final String TRANSACTION_KEY = "trx_key";
    	public static final String EMPLOYEE_ID = "emp_id";
    	public static final String NAME = "name";
    }
    private interface ChatColumns {
    	public static final String MESSAGE = "msg";
    	public static final String MESSAGE_TYPE = "msg_type";
    	public static final String MESSAGE_YMDT = "msg_ymdt";
    	/**
    	 * ChatProvider.insert reads SEND_YMDT and OS_TYPE to choose a match key, and
    	 * isOutgoingMessage tests SEND_YMDT > 0.
    	 */
    	public static final String SEND_YMDT = "send_ymdt";
    	public static final String OS_TYPE = "os_type";
    	public static final String STATE = "state";
    	public static final String FAIL_COUNT = "fail_cnt";
    	/**
    	 * This TOTAL_COUNT maps to rcv_cnt, whereas NoteBox's TOTAL_COUNT maps to total_cnt. The
    	 * same constant name therefore means a different column in each class.
    	 */
    	public static final String TOTAL_COUNT = "rcv_cnt";
    }
    private interface ChatResultColumns {
    	public static final String FAIL_TYPE = "fail_type";
    	public static final String FAIL_YMDT = "fail_ymdt";
    }
    private interface ChatAttachmentColumns {
    	public static final String FILE_TRANSFER_ID = "file_transfer_id";
    	public static final String FILE_TRANSFER_STATUS = "file_transfer_status";
    	public static final String FILE_TRANSFER_PROGRESS = "file_transfer_progress";
    }

    /* TABLE_SEARCH columns */
    public static final class Search implements BaseColumns, SearchColumns {
    	public static final String AUTHORITY = "com.albeto.android.hanatalk.search";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    	
    	/**
    	 * Search rows joined with selected Employee columns. SEARCH_MEMBER_ONLY_COLUMNS keeps just
    	 * the search table's own fields.
    	 */
    	public static final String[] SEARCH_MEMBER_COLUMNS = {
    	  _ID, SEARCH_WORD, SEARCH_YMDT, EMPLOYEE_ID,
    	  Employee.NAME, Employee.POSITION, Employee.DEPARTMENT, THREAD_ID
    	};

    	public static final String[] SEARCH_MEMBER_ONLY_COLUMNS = {
    	  SEARCH_WORD, SEARCH_YMDT, THREAD_ID
    	};
    }
    /**
     * Declares its own EMPLOYEE_ID and THREAD_ID, with the same strings as the other tables,
     * instead of sharing an interface.
     */
    private interface SearchColumns {
    	public static final String EMPLOYEE_ID = "emp_id";
    	public static final String SEARCH_WORD = "search_word";
    	public static final String SEARCH_YMDT = "search_ymdt";
    	public static final String THREAD_ID = "thread_id";
    }    

    /* NOTE BOX columns */
    public static final class NoteBox implements BaseColumns, NoteBoxColumns {
    	/**
    	 * NoteBox defines no projection arrays, so callers list its columns themselves.
    	 */
    	public static final String AUTHORITY = "com.albeto.android.hanatalk.notebox";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    }    
    private interface NoteBoxColumns {
    	public static final String THREAD_ID = "thread_id";
    	public static final String NOTE_BOX_ID = "note_box_id";
    	public static final String NOTE_BOX_TITLE = "note_box_ttl";
    	public static final String NOTE_BOX_PARENT_ID = "note_box_prnt_id";
    	public static final String LIST_ORDER = "list_order";
    	public static final String TOTAL_COUNT = "total_cnt";
    	public static final String UNREAD_COUNT = "unread_cnt";
    	public static final String VERSION = "version";
    }
}
