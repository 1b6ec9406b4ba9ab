/*
 * Follows a note attachment through the system download path. Tapping the "받기" button starts
 * AttachmentDownloadService, which the test builds and runs by hand, and that service queues one
 * request with the shadow DownloadManager. The test then fetches the request's URL itself, writes
 * the bytes to the request's destination and marks the request successful. After that the row's
 * button must read "열기" and open a viewer intent whose content URI returns the file's text.
 */
package com.albeto.android.hanatalk.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.note.ui.NoteInfoActivity;
import com.albeto.android.hanatalk.service.AttachmentDownloadService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteAttachmentTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	@Test
	public void anAttachmentIsDownloadedThroughTheDownloadManagerAndOpened() throws Exception {
		// the device's shared storage is there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// NoteDriver logs in, opens the Inbox and then the named note.
		NoteInfoActivity info = NoteDriver.openNote(NoteDriver.openBox("kim", "Inbox"), "주간 회의 안내");
		AppDriver.tap(info, R.id.attachment_title);
		ListView files = (ListView) info.findViewById(R.id.attachment_list);
		AppDriver.waitFor(files, "agenda.txt");
		TextView open = openButton(files, "agenda.txt");
		assertEquals("받기", open.getText().toString());
		// The tap only starts the service and shows a toast; no download happens until the service
		// is run below.
		open.performClick();
		assertEquals("첨부파일을 내려받습니다.", ShadowToast.getTextOfLatestToast());

		// 시스템의 몫: 내려받기 서비스를 띄우고, DownloadManager가 주소의 파일을 받아 둔다
		Intent service = shadowOf(AppDriver.app()).getNextStartedService();
		// Robolectric does not run a started service by itself, so the captured intent is given to
		// a built service. startCommand(0, 1) delivers it with flags 0 and start id 1.
		Robolectric.buildService(AttachmentDownloadService.class, service).create().startCommand(0, 1);
		final ShadowDownloadManager downloads = shadowOf((DownloadManager) AppDriver.app().getSystemService(Context.DOWNLOAD_SERVICE));
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return downloads.getRequestCount() == 1;
			}
		}, 10000);
		ShadowDownloadManager.ShadowRequest request = null;
		// Request ids are scanned upward from 0 until one matches, because the test does not see
		// the id the app received. The earlier wait for exactly one request ensures the loop ends.
		for (long id = 0; request == null; id++) {
			request = downloads.getRequest(id) == null ? null : shadowOf(downloads.getRequest(id));
		}
		String url = request.getUri().toString();
		// The download URL must carry the login ticket as a query parameter.
		assertTrue(url, url.contains("&ticket="));
		InputStream in = new URL(url).openStream();
		byte[] data = in.readAllBytes();
		in.close();
		Files.write(new File(request.getDestination().getPath()).toPath(), data);
		request.setTotalSize(data.length);
		request.setBytesSoFar(data.length);
		// Setting the size, the bytes so far and the success status stands in for DownloadManager
		// completing the job.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);

		// 받은 파일은 "열기"로 보기 앱에 FileProvider 주소로 건넨다
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return "열기".equals(openButton(files, "agenda.txt").getText().toString());
			}
		}, 10000);
		// The button is looked up again after the wait rather than reusing an earlier reference.
		openButton(files, "agenda.txt").performClick();
		Intent view = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		// Reading through the content resolver proves that the URI handed to the viewer resolves
		// to the downloaded bytes.
		InputStream viewed = AppDriver.app().getContentResolver().openInputStream(view.getData());
		assertEquals("1. 채용 현황 2. 예산", new String(viewed.readAllBytes(), StandardCharsets.UTF_8));
	}

	/**
	 * Scans only the rows currently laid out as ListView children. A file that is not among them
	 * is not found, and the helper throws AssertionError.
	 */
	private static TextView openButton(ListView files, String name) {
		for (int i = 0; i < files.getChildCount(); i++) {
			if (AppDriver.texts(files.getChildAt(i)).contains(name)) {
				return (TextView) files.getChildAt(i).findViewById(R.id.attachment_open);
			}
		}
		throw new AssertionError("no file " + name);
	}
}
