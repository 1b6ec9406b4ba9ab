/*
 * Walks the notice board from settings. The list loads a page at a time; a draft row is shown
 * disabled; the go-to-top footer resets the selection. A notice opens with its HTML body and
 * attachment list, and opening an attachment requests the download service, whose queued URL must
 * serve the file. Once the notice has been read and the screens are closed, the new-item mark on
 * settings must be gone.
 */
package com.albeto.android.hanatalk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.note.data.AttachmentDownloadManager;
import com.albeto.android.hanatalk.service.AttachmentDownloadService;
import com.albeto.android.hanatalk.settings.data.NoticeList;
import com.albeto.android.hanatalk.settings.ui.NoticeActivity;
import com.albeto.android.hanatalk.settings.ui.NoticeListActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	@Test
	public void noticesPageAndOpenWithTheirAttachmentsUntilTheBadgeGoes() throws Exception {
		AppDriver.install();
		Activity settings = PushSwitchTest.settings();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.item_new).getVisibility());

		AppDriver.tap(settings, R.id.settings_notice);
		final NoticeListActivity list = AppDriver.follow(NoticeListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.notice_list);
		// The adapter is set only when the first page has arrived, so the test waits for it before
		// counting.
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return rows.getAdapter() != null;
			}
		}, 10000);
		// newest first, 20 a page and the footer
		assertEquals(21, rows.getAdapter().getCount());
		assertEquals("3월 정기 점검 안내", ((NoticeList) rows.getAdapter().getItem(0)).getNotice().getTitle());
		assertEquals("2개 더 보기", AppDriver.text(list.findViewById(R.id.view_more_layout), R.id.view_more_text));
		AppDriver.tap(list, R.id.view_more_layout_mini);
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				// Loading the remaining 2 notices gives 22 rows plus the footer, 23 in all. The
				// footer now offers go-to-top instead of view-more.
				return rows.getAdapter().getCount() == 23;
			}
		}, 10000);
		assertEquals(View.VISIBLE, list.findViewById(R.id.centered_go_to_top_layout).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.view_more_layout).getVisibility());
		// the draft (not posted) shows greyed
		View draft = rows.getAdapter().getView(17, null, rows);
		assertEquals("(초안) 하반기 점검 일정", AppDriver.text(draft, R.id.notice_title));
		assertFalse(draft.findViewById(R.id.notice_title).isEnabled());
		// Selecting row 21 moves away from the top, so the reset to 0 by the button can be seen.
		rows.setSelection(21);
		AppDriver.tap(list, R.id.centered_go_to_top_layout);
		assertEquals(0, rows.getSelectedItemPosition());

		// Position 0 is the newest notice, the one asserted as the first row above.
		rows.performItemClick(null, 0, 0);
		final NoticeActivity notice = AppDriver.follow(NoticeActivity.class);
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return AppDriver.text(notice, R.id.notice_title).length() > 0;
			}
		}, 10000);
		assertEquals("3월 정기 점검 안내", AppDriver.text(notice, R.id.notice_title));
		// The body is loaded into the WebView as data with a base URL. The shadow records the last
		// such call, which holds the HTML.
		assertTrue(shadowOf((WebView) notice.findViewById(R.id.notice_webview)).getLastLoadDataWithBaseURL().data
				.contains("<p>3월 정기 점검 안내입니다.</p>"));
		ListView files = (ListView) notice.findViewById(R.id.attachment_list);
		assertEquals(2, files.getAdapter().getCount());
		View file = files.getAdapter().getView(0, null, files);
		// The 36-byte attachment is labelled with its size to one decimal and a Byte unit.
		assertEquals("점검일정.txt (36.0Byte)", AppDriver.text(file, R.id.attachment_name_and_size));
		// the device's storage is there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		file.findViewById(R.id.attachment_open).performClick();
		// Robolectric only records the service start and does not run the service, so the test
		// fetches the download URL itself below.
		assertEquals(AttachmentDownloadService.class.getName(), shadowOf(AppDriver.app()).getNextStartedService().getComponent().getClassName());
		// the download manager fetches it as the service asks
		InputStream in = new URL(AttachmentDownloadManager.getInstance().peekDownloadAttachmentData().getDownloadUrlWithTicket()).openStream();
		// The UTF-8 text decodes to the 36 bytes shown in the label above: 11 ASCII characters, 5
		// spaces, the digits and six 3-byte Hangul characters.
		assertEquals("3월 10일 02:00-04:00 정기 점검", new String(in.readAllBytes(), StandardCharsets.UTF_8));

		// Both screens are finished directly; back then returns to settings, where the mark must
		// now be hidden.
		notice.finish();
		list.finish();
		AppDriver.back();
		assertEquals(View.GONE, settings.findViewById(R.id.item_new).getVisibility());
	}
}
