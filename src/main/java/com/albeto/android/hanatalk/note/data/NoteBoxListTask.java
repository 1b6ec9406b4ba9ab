/*
 * Fetches the full note box list from the note server and mirrors it into the local note_box table
 * for the current thread id. doInBackground sends the given parameter lists, parses the JSON reply
 * with Gson into NoteBoxListResult, and calls writeToDatabase before returning that result.
 * writeToDatabase upserts every box with one random version number shared by the run. Inside the
 * same transaction, it then deletes that thread's rows whose version differs.
 */
package com.albeto.android.hanatalk.note.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.IOUtils;
import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.provider.DatabaseHelper;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public class NoteBoxListTask extends AdvancedAsyncTask<List<NameValuePair>, Void, NoteBoxListResult> {

	public NoteBoxListTask(Context context) {
		super(context, false);
	}

	@Override
	protected NoteBoxListResult doInBackground(Context context, List<NameValuePair>... params) throws Exception {
		HttpServiceHelper httpService = new HttpServiceHelper(Config.getNoteWasUrl() + "api/notebox/allList.nhn", 0);
		httpService.setHttpMethod(0);
		if(params != null) {
			for(List<NameValuePair> item : params) {
				if(item != null)
					httpService.setRequestParameter(item);
			}
		}

		NoteBoxListResult noteboxListResult = new NoteBoxListResult();
		String responseJson = null;

		HttpEntity httpEntity = httpService.execute();

		try {
			responseJson = IOUtils.toString(httpEntity.getContent());
			Logger.d("HttpEntity.getContent()", responseJson);
			Gson gson = new Gson();

			noteboxListResult = gson.fromJson(responseJson, NoteBoxListResult.class);
			// The write finishes before the result is returned, and any database exception
			// propagates out of the task instead of the result.
			writeToDatabase(context, noteboxListResult.getNoteboxList());

		} catch(IOException e) {
			throw e;
		} catch(URISyntaxException e) {
			throw e;
		} finally {
			try {
				// An exception from close is rethrown and replaces any exception already in
				// flight, and consumeContent is then skipped.
				httpService.close();
			} catch(Exception e) {
				throw e;
			}

			httpEntity.consumeContent();
		}

		return noteboxListResult;
	}

	private void writeToDatabase(Context context, ArrayList<NoteBoxItem> list) throws Exception {
		// One value per run marks every row written now, so rows still carrying an earlier value
		// are the ones the server no longer returned.
		int version = (new Random()).nextInt();
		final SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		boolean failed = false;

		try {
			// The transaction begins before the empty check, so a null or empty list still reaches
			// the finally block with failed false. When not cancelled, it deletes every note_box
			// row of this thread and commits, meaning an empty response clears the thread's boxes.
			db.beginTransaction();

			if(null == list || list.size() <= 0)
				return;

			// Sorting by sortOrd first makes list_order follow the server's order: sortOrd values
			// "3", "1", "2" get list_order 2, 0, 1.
			Collections.sort(list, mNoteBoxSort);

			Iterator<NoteBoxItem> iter = list.iterator();

			int index = 0;
			while(iter.hasNext()) {
				NoteBoxItem noteBoxItem = iter.next();

				// Cancelling stops the upserts; the finally block then skips the delete but still
				// commits the rows already written, so older rows survive.
				if (isCancelled())
					break;

				ContentValues values = new ContentValues();

				values.put("thread_id", UserConstants.getThreadId());
				values.put("note_box_id", noteBoxItem.getNotebxSeq());
				values.put("note_box_ttl", noteBoxItem.getNotebxNm());
				values.put("unread_cnt", noteBoxItem.getUnreadNoteCnt());
				values.put("list_order", index++);
				values.put("version", version);

				String noteBoxId = noteBoxItem.getNotebxSeq();
				// Rows are matched by the escaped note box id plus the unquoted thread id, so the
				// same box id under another thread is a separate row.
				SqliteWrapper.insertOrUpdate(
						db, "note_box", values,
						"note_box_id" + "=" + (noteBoxId == null ? "NULL" : DatabaseUtils.sqlEscapeString(noteBoxId)) + " AND "
								+ "thread_id" + "=" + UserConstants.getThreadId());
			}
		} catch(Exception e) {
			// Leaving setTransactionSuccessful uncalled makes endTransaction roll back every
			// upsert from this run.
			failed = true;
			throw e;
		} finally {
			if(!failed) {
				// entries not refreshed in this run are removed
				if(!isCancelled()) {
					// Cancelled runs skip this, so a partial list never deletes boxes it did not
					// reach.
					db.delete("note_box", "version" + "!=" + version + " AND "
							+ "thread_id" + "=" + UserConstants.getThreadId(), null);
				}

				db.setTransactionSuccessful();
			}
			db.endTransaction();
		}
	}

	NoteBoxSort mNoteBoxSort = new NoteBoxSort();

	class NoteBoxSort implements Comparator<NoteBoxItem> {
		public int compare(NoteBoxItem obj1, NoteBoxItem obj2) {
			// Ascending by the parsed sortOrd; extractInt turns null, empty or unparsable text
			// into 0, so such boxes sort together with a literal "0".
			return extractInt(obj1.getSortOrd()) - extractInt(obj2.getSortOrd());
		}
		private int extractInt(String s) {
			int num = 0;
			try {
				num = (s == null || s.isEmpty()) ? 0 : Integer.parseInt(s);
			} catch (Exception e) {
			}
			return num;
		}
	}
}
