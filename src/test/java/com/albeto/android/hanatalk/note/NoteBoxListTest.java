package com.albeto.android.hanatalk.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.note.ui.NoteBoxListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics: the text of the labels is measured as it is drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteBoxListTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	@Test
	public void noteTabShowsTheBoxesWithUnreadCountsAndSearchesWithFilters() {
		NoteBoxListActivity boxes = NoteDriver.noteTab("kim");
		ListView boxList = (ListView) boxes.findViewById(R.id.note_box_list);
		String rows = AppDriver.texts(boxList);
		assertTrue(rows, rows.contains("Inbox") && rows.contains("Sent \n") && rows.contains("Project \n"));
		assertTrue(rows, rows.contains("Archive 2 \n"));

		// 검색: 한 쪽 20개와 "더 보기"
		EditText search = (EditText) boxes.findViewById(R.id.note_box_serach_text);
		ListView results = (ListView) boxes.findViewById(R.id.note_search_list);
		search.setText("진행 보고");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppDriver.waitFor(results, "[프로젝트] 진행 보고 23");
		assertFalse(boxList.isShown());
		// the five filters in one row of the 320 px wide screen, no label wrapped
		for (int id : new int[] { R.id.all_cb, R.id.title_cb, R.id.content_cb, R.id.from_cb, R.id.to_cb }) {
			assertEquals(1, ((CheckBox) boxes.findViewById(id)).getLineCount());
		}
		NoteDriver.seeMore(boxes, results, "[프로젝트] 진행 보고 3 ");

		// 보낸 사람 이름으로는 찾고 내용으로는 못 찾는다; 전체는 어느 쪽이든 찾는다
		search.setText("Yuna Choi");
		AppDriver.tap(boxes, R.id.from_cb);
		AppDriver.waitFor(results, "설문 결과");
		assertFalse(AppDriver.texts(results).contains("진행 보고"));
		AppDriver.tap(boxes, R.id.content_cb);
		AppDriver.waitFor(boxes.findViewById(R.id.note_search_not_found_layout), "검색 결과가 없습니다");
		AppDriver.tap(boxes, R.id.all_cb);
		AppDriver.waitFor(results, "설문 결과");

		// 검색어를 지우면 쪽지함 목록으로 돌아온다
		AppDriver.tap(boxes, R.id.note_box_search_text_delete_button);
		assertTrue(boxList.isShown());
	}
}
