/*
 * Creates and maintains the app's SQLite database through one shared helper instance. onCreate
 * builds the thread, employee, favorite, room, chat, search and note box tables, then installs
 * triggers that cascade deletes and keep counters in step. Because of these triggers, writes to
 * room, chat and chat_result also change threads.unread_chat_cnt, the room snippet and
 * chat.fail_cnt without any extra call. Raising the version replaces the schema wholesale:
 * onUpgrade drops every table and runs onCreate again, so all local rows are lost.
 */
package com.albeto.android.hanatalk.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.albeto.android.common.util.log.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";
	
	private static final String DATABASE_NAME = "hanatalk.db";
	/**
	 * Changing this value makes SQLiteOpenHelper call onUpgrade on existing databases, which wipes
	 * and rebuilds every table; onCreate runs only for a fresh database, so a schema edit below
	 * reaches existing installs only when this number rises.
	 */
	private static final int DATABASE_VERSION = 104;
	
	/**
	 * Shared by every caller of getInstance, so they all work on the same helper and the same open
	 * database.
	 */
	private static DatabaseHelper mInstance;

	
	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Builds the helper lazily on the first call and keeps the Context from that call; Context
	 * arguments on later calls are ignored. Synchronized so two threads calling at once cannot
	 * create two helpers.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if( mInstance == null ) {
			mInstance = new DatabaseHelper(context);
		}
		
		return mInstance;
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// All tables are created before any trigger because each CREATE TRIGGER needs the table it
		// is attached to to exist already, and the trigger bodies reach across tables, for example
		// from threads into room and search.
		createThreadsTables(db);
		createEmployeeTables(db);
		createFavoriteTables(db);
		createRoomTables(db);
		createChatTables(db);
		createSearchTables(db);
		createNoteBoxTables(db);
		
		createThreadsTriggers(db);
		createFavoriteTriggers(db);
		createRoomTriggers(db);
		createChatTriggers(db);
	}
	
	/**
	 * unread_chat_cnt is recomputed by the room triggers as the sum of room.unread_cnt for the
	 * thread, so a direct write to it is overwritten on the next room insert, update or delete.
	 */
	private void createThreadsTables(SQLiteDatabase db) {
		String createSQL = "CREATE TABLE threads ("
			+ "_id INTEGER PRIMARY KEY," 
			+ "emp_id TEXT,"
			+ "unread_chat_cnt INTEGER DEFAULT 0,"
			+ "unread_note_cnt INTEGER DEFAULT 0,"
			+ "unread_notice_cnt INTEGER DEFAULT 0,"
			+ "unread_notice_id INTEGER DEFAULT 0"
			+ ");";
		
		db.execSQL(createSQL);
	}
	
	private void createEmployeeTables(SQLiteDatabase db) {
		String createSql = "CREATE TABLE "+ EmployeeProvider.EMPLOYEE_TABLE + " ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "emp_id TEXT,"
			+ "name TEXT COLLATE NOCASE,"
			+ "position TEXT,"
			+ "department TEXT,"
			+ "search TEXT,"
			+ "search_kr_chosung TEXT,"
			+ "search_kr_splitted TEXT"
			+");";
		db.execSQL(createSql);
		
		// This index serves the emp_id=? lookup that EmployeeProvider.insert runs before every
		// insert to choose between updating and inserting.
		db.execSQL("CREATE INDEX emp_id ON "+EmployeeProvider.EMPLOYEE_TABLE+"(emp_id);");
	}
	
	private void createFavoriteTables(SQLiteDatabase db) {
		String createSQL = "CREATE TABLE favorite ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "thread_id INTEGER,"
			+ "group_id INTEGER,"
			+ "grp_name TEXT COLLATE NOCASE,"
			+ "grp_order INTEGER DEFAULT 0,"
			+ "grp_fold INTEGER DEFAULT 0,"
			+ "version INTEGER DEFAULT 0"
			+ ");";

		db.execSQL(createSQL);
		
		// Members belong to a favorite group through group_id, and the favorite delete trigger
		// uses that column to remove them along with the group.
		db.execSQL("CREATE TABLE favorite_member ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "thread_id INTEGER,"
			+ "group_id INTEGER,"
			+ "emp_id TEXT,"
			+ "mbr_order INTEGER DEFAULT 0,"
			+ "insert_ymdt INTEGER DEFAULT 0,"
			+ "version INTEGER DEFAULT 0"
			+ ");");
	}
	
	private void createRoomTables(SQLiteDatabase db) {
		// room_id is the key that the room delete triggers use for room_member, chat and
		// chat_result, while thread_id ties the room to its threads row; snippet and rcnt_ymdt are
		// also written by the chat insert trigger.
		String createSQL = "CREATE TABLE room ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "thread_id INTEGER,"
			+ "room_id INTEGER,"
			+ "ip TEXT,"
			+ "port TEXT,"
			+ "type INTEGER DEFAULT 1,"
			+ "snippet TEXT,"
			+ "snippet_user_id TEXT,"
			+ "snippet_type INTEGER DEFAULT 1,"
			+ "rcnt_ymdt INTEGER,"
			+ "mbr_cnt INTEGER DEFAULT 0,"
			+ "unread_cnt INTEGER DEFAULT 0,"
			+ "sync_key INTEGER DEFAULT 0,"
			+ "typped_msg TEXT,"
			+ "version INTEGER DEFAULT 0"
			+ ");";
		db.execSQL(createSQL);
		
		createSQL = "CREATE TABLE room_member ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "thread_id INTEGER,"
			+ "room_id INTEGER,"
			+ "emp_id TEXT,"
			+ "version INTEGER DEFAULT 0"
			+ ");";
		db.execSQL(createSQL);
	}
	
	
	private void createChatTables(SQLiteDatabase db) {
		String createSQL = "CREATE TABLE chat ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "thread_id INTEGER,"
			+ "room_id INTEGER,"
			+ "chat_id INTEGER,"
			+ "server_chat_id INTEGER DEFAULT 0,"
			+ "emp_id TEXT,"
			+ "name TEXT,"
			+ "msg TEXT,"
			+ "msg_type INTEGER,"
			+ "msg_ymdt INTEGER,"
			+ "send_ymdt INTEGER DEFAULT 0,"
			+ "os_type INTEGER,"
			+ "state INTEGER DEFAULT 0,"
			+ "fail_cnt INTEGER DEFAULT 0,"
			+ "rcv_cnt INTEGER DEFAULT 0,"
			+ "trx_key INTEGER DEFAULT 0,"
			+ "file_transfer_id INTEGER DEFAULT 0,"
			+ "file_transfer_status INTEGER DEFAULT 0,"
			+ "file_transfer_progress INTEGER DEFAULT 0"
			+ ");";
		
		db.execSQL(createSQL);

		// Each row records one failure for a chat_id and room_id pair; the chat_result triggers
		// count these rows into chat.fail_cnt.
		createSQL = "CREATE TABLE chat_result ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "thread_id INTEGER,"
			+ "room_id INTEGER,"
			+ "chat_id INTEGER,"
			+ "server_chat_id INTEGER DEFAULT 0,"
			+ "emp_id TEXT,"
			+ "name TEXT,"
			+ "fail_type INTEGER,"
			+ "fail_ymdt INTEGER,"
			+ "trx_key INTEGER DEFAULT 0"
			+ ");";

		db.execSQL(createSQL);
		
		// This index serves the trigger statements that find chat rows by chat_id and room_id.
		db.execSQL("CREATE INDEX chat_id ON chat(chat_id);");
	}
	
	private void createSearchTables(SQLiteDatabase db) {
		String createSQL = "CREATE TABLE search ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "thread_id INTEGER,"
			+ "emp_id TEXT,"
			+ "search_word TEXT,"
			+ "search_ymdt INTEGER"
			+ ");";

		db.execSQL(createSQL);
	}
	
	private void createNoteBoxTables(SQLiteDatabase db) {
		String createSQL = "CREATE TABLE note_box ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "thread_id INTEGER,"
			+ "note_box_id INTEGER,"
			+ "note_box_prnt_id INTEGER,"
			+ "note_box_ttl TEXT,"
			+ "unread_cnt INTEGER,"
			+ "total_cnt INTEGER,"
			+ "list_order INTEGER,"
			+ "version INTEGER DEFAULT 0"
			+ ");";

		db.execSQL(createSQL);
	}
	
	/**
	 * Deleting a threads row removes its favorite, room, search and note_box rows. The room and
	 * favorite deletes then fire their own triggers, so one thread delete cascades down to group
	 * members, room members, chats and chat results.
	 */
	private void createThreadsTriggers(SQLiteDatabase db) {
		// 스레드 삭제시 즐겨찾기 삭제 
		String createSQL = ("CREATE TRIGGER delete_favorite_on_thread_delete " +
			"DELETE ON threads " +
			"BEGIN " +
			"  DELETE FROM favorite " +
			" WHERE thread_id=OLD._id; " +
			" END;");
		db.execSQL(createSQL);
		
		// 스레드 삭제시 방 삭제 
		createSQL = ("CREATE TRIGGER delete_room_on_thread_delete " +
			"DELETE ON threads " +
			"BEGIN " +
			"  DELETE FROM room " +
			" WHERE thread_id=OLD._id; " +
			" END;");
		db.execSQL(createSQL);
		
		// 스레드 삭제시 최근검색어 삭제 
		createSQL = ("CREATE TRIGGER delete_search_on_thread_delete " +
			"DELETE ON threads " +
			"BEGIN " +
			"  DELETE FROM search " +
			" WHERE thread_id=OLD._id; " +
			" END;");
		db.execSQL(createSQL);

		// 스레드 삭제시 메모함 삭제 
		createSQL = ("CREATE TRIGGER delete_message_box_on_thread_delete " +
			"DELETE ON threads " +
			"BEGIN " +
			"  DELETE FROM note_box " +
			" WHERE thread_id=OLD._id; " +
			" END;");
		db.execSQL(createSQL);
	}
	
	/**
	 * Members are matched by group_id, not thread_id, so deleting one favorite group removes every
	 * favorite_member row that shares its group_id.
	 */
	private void createFavoriteTriggers(SQLiteDatabase db) {
		
		// 즐겨찾기 그룹 삭제시 멤버 삭제 
		String createSQL = ("CREATE TRIGGER delete_favorite_members_on_favorite_delete " +
			"DELETE ON favorite " +
			"BEGIN " +
			"  DELETE FROM favorite_member " +
			" WHERE group_id=OLD.group_id; " +
			" END;");
		db.execSQL(createSQL);
	}
	
	
	/**
	 * The three counter triggers recompute the total from scratch instead of adding a delta.
	 * Example: rooms with unread_cnt 2 and 3 under thread_id 7 set unread_chat_cnt to 5 on threads
	 * row 7. When the last room of a thread is deleted, SUM finds no rows and yields NULL, so the
	 * column becomes NULL rather than 0.
	 */
	private void createRoomTriggers(SQLiteDatabase db) {
		// 방 추가 & 수정시 스레드 미읽은 채팅 수 업데이트
		String createSQL = "CREATE TRIGGER update_thread_after_room_insert "
			+ "AFTER INSERT ON room "
			+ "BEGIN "
			+ " UPDATE threads"
			+ " SET unread_chat_cnt="
			+ " ("
			+ "      SELECT SUM(unread_cnt)"
			+ "      FROM room"
			+ "     WHERE thread_id=NEW.thread_id"
			+ " ) "
			+ " WHERE _id=NEW.thread_id; "
			+ " END;";
		db.execSQL(createSQL);
		
		// Fires on a change to any column, including the snippet update made by
		// update_room_after_chat_insert, so inserting a text chat also recounts the thread.
		createSQL = "CREATE TRIGGER update_thread_after_room_update "
			+ "AFTER UPDATE ON room "
			+ "BEGIN "
			+ " UPDATE threads"
			+ " SET unread_chat_cnt="
			+ " ("
			+ "      SELECT SUM(unread_cnt)"
			+ "      FROM room"
			+ "     WHERE thread_id=NEW.thread_id"
			+ " ) "
			+ " WHERE _id=NEW.thread_id; "
			+ " END;";
		db.execSQL(createSQL);
		
		// 방 삭제시 스레드 미읽은 채팅 수 업데이트
		createSQL = "CREATE TRIGGER update_thread_after_room_delete "
			+ "AFTER DELETE ON room "
			+ "BEGIN "
			+ " UPDATE threads"
			+ " SET unread_chat_cnt="
			+ " ("
			+ "      SELECT SUM(unread_cnt)"
			+ "      FROM room"
			+ "     WHERE thread_id=OLD.thread_id"
			+ " ) "
			+ " WHERE _id=OLD.thread_id; "
			+ " END;";
		db.execSQL(createSQL);

		// 방 삭제시 방멤버 삭제 
		createSQL = ("CREATE TRIGGER delete_room_members_on_room_delete " +
			"DELETE ON room " +
			"BEGIN " +
			"  DELETE FROM room_member " +
			" WHERE room_id=OLD.room_id; " +
			" END;");
		// These cascades match on room_id only, so every room_member, chat and chat_result row
		// carrying the deleted room's room_id is removed, whatever its thread_id.
		db.execSQL(createSQL);
		
		// 방 삭제시 채팅 삭제 
		createSQL = ("CREATE TRIGGER delete_chat_on_room_delete " +
			"DELETE ON room " +
			"BEGIN " +
			"  DELETE FROM chat " +
			" WHERE room_id=OLD.room_id; " +
			" END;");
		db.execSQL(createSQL);

		// 방 삭제시 채팅결과 삭제 
		createSQL = ("CREATE TRIGGER delete_chat_result_on_room_delete " +
			"DELETE ON room " +
			"BEGIN " +
			"  DELETE FROM chat_result " +
			" WHERE room_id=OLD.room_id; " +
			" END;");
		db.execSQL(createSQL);
	}
	
	
	/**
	 * Only chats with msg_type 1 refresh the room's snippet and rcnt_ymdt; other message types
	 * leave the room preview as it was.
	 */
	private void createChatTriggers(SQLiteDatabase db) {
		// 채팅 추가시 방 업데이트 
		String createSQL = ("CREATE TRIGGER update_room_after_chat_insert " +
			"AFTER INSERT ON chat " +
			"WHEN NEW.msg_type=1 " +
			"BEGIN " +
			" UPDATE room SET snippet=NEW.msg, rcnt_ymdt=NEW.msg_ymdt WHERE room_id=NEW.room_id; " +
			" END;");
		db.execSQL(createSQL);
			
		// 채팅 결과 추가시 채팅 업데이트 
		createSQL = ("CREATE TRIGGER update_fail_count_after_chat_result_insert " +
			"AFTER INSERT ON chat_result " +
			"BEGIN " +
			" UPDATE chat SET fail_cnt=" +
			" (" +
			"      SELECT COUNT(*)" +
			"      FROM chat_result" +
			"     WHERE chat_id=NEW.chat_id" +
			"         AND room_id=NEW.room_id" +
			" ) " +
			" WHERE chat_id=NEW.chat_id" +
			"     AND room_id=NEW.room_id;" +
			"  END;");
		// fail_cnt is recounted rather than incremented. Two chat_result rows for chat_id 9 in
		// room_id 4 set that chat's fail_cnt to 2, and deleting one of them brings it back to 1.
		db.execSQL(createSQL);
		
		// 채팅 결과 삭제시 채팅 업데이트 
		createSQL = ("CREATE TRIGGER update_fail_count_after_chat_result_delete " +
			"AFTER DELETE ON chat_result " +
			"BEGIN " +
			" UPDATE chat SET fail_cnt=" +
			" (" +
			"      SELECT COUNT(*)" +
			"      FROM chat_result" +
			"     WHERE chat_id=OLD.chat_id" +
			"         AND room_id=OLD.room_id" +
			" ) " +
			" WHERE chat_id=OLD.chat_id" +
			"     AND room_id=OLD.room_id;" +
			"  END;");
		db.execSQL(createSQL);

		// 채팅 업데이트시 채팅 결과 삭제 
		createSQL = ("CREATE TRIGGER delete_chat_result_on_chat_update" +
			 "AFTER UPDATE ON chat " +
			"WHEN NEW.fail_cnt=0 " +
			"BEGIN " +
			"  DELETE FROM chat_result " +
			" WHERE chat_id=NEW.chat_id" +
			"     AND room_id=NEW.room_id; " +
			" END;");
		db.execSQL(createSQL);

		// 채팅 삭제시 채팅 결과 삭제 
		createSQL = ("CREATE TRIGGER delete_chat_result_on_chat_delete " +
			"DELETE ON chat " +
			"BEGIN " +
			"  DELETE FROM chat_result " +
			" WHERE chat_id=OLD.chat_id" +
			"     AND room_id=OLD.room_id; " +
			" END;");
		db.execSQL(createSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ".");
		// Returns without touching any data unless the version really went up.
		if (newVersion <= oldVersion) {
		    return;
		}
		
		Logger.e(TAG, "Destroying old data.");
		// SQLite drops a table's indexes and triggers together with the table, so onCreate can
		// recreate them under the same names without clashing.
		dropAll(db);
		
		onCreate(db);
	}
	
	
	/**
	 * Drops each table that onCreate creates. A table added there must also be added here, because
	 * its CREATE TABLE has no IF NOT EXISTS and would fail on upgrade if the table were left in
	 * place.
	 */
	private void dropAll(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS threads");
		db.execSQL("DROP TABLE IF EXISTS employee");
		db.execSQL("DROP TABLE IF EXISTS favorite");
		db.execSQL("DROP TABLE IF EXISTS favorite_member");
		db.execSQL("DROP TABLE IF EXISTS room");
		db.execSQL("DROP TABLE IF EXISTS room_member");
		db.execSQL("DROP TABLE IF EXISTS chat");
		db.execSQL("DROP TABLE IF EXISTS chat_result");
		db.execSQL("DROP TABLE IF EXISTS search");
		db.execSQL("DROP TABLE IF EXISTS note_box");
	}
	
}
