/*
 * Runs a file round trip between the app and a peer logged in on the backend. The app uploads a
 * file from its cache into a room the peer opened, and the peer receives the attachment frame and
 * downloads the same bytes over HTTP. The peer then sends that attachment back, and the app
 * downloads it and opens it in a viewer.
 */
package com.albeto.android.hanatalk.chat.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.albeto.android.common.transfer.FileTransferService;
import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.Peer;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.data.AttachmentReceivePacket;
import com.albeto.android.hanatalk.chat.data.AttachmentSendPacket;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.packet.PacketConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatFileTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
		// The host's part: Android binds the declared FileTransferService; Robolectric wants its binder handed over.
		FileTransferService service = Robolectric.buildService(FileTransferService.class).create().get();
		shadowOf(AppDriver.app()).setComponentNameAndServiceForBindService(new ComponentName(AppDriver.app(), FileTransferService.class),
				service.onBind(null));
	}

	/** A picked file is uploaded and reaches the other side; a file from the other side is downloaded and opened. */
	@Test
	public void filesGoUpAndComeDownAndOpen() throws Exception {
		// Non-ASCII text, so the byte comparisons also check that the UTF-8 bytes come through
		// upload and download unchanged.
		byte[] content = "3분기 매출 보고서".getBytes(StandardCharsets.UTF_8);
		final Peer lee = new Peer("lee");
		int roomId = lee.openRoom("kim@examplecorp", "choi@examplecorp");
		final ChatListActivity room = ChatRoomTest.openRoom(roomId);
		// The file sits in the app's cache directory so the app can read it from its file Uri.
		File file = new File(room.getCacheDir(), "report.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();

		AppDriver.tap(room, R.id.chat_file_upload_button_layout);
		// The menu item goes straight to the context-menu handler, which then starts the picker
		// activity.
		room.onContextItemSelected(new RoboMenuItem(R.id.menu_select_common_attachment));
		Intent picker = shadowOf(AppDriver.app()).getNextStartedActivity();
		// The picker is answered with the file's Uri as result data.
		shadowOf(room).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		// lee 쪽: 파일 행 (3137) 과 그 주소로 받는 같은 내용
		AttachmentReceivePacket received = new AttachmentReceivePacket(lee.await(PacketConstants.CMD_RECV_ATTACH));
		assertEquals("report.txt", received.getFileName());
		assertEquals(content.length, received.getFileSize());
		// The download path from the frame is URL-encoded into a query parameter, next to the
		// peer's ticket.
		URL download = new URL(Config.getNoteWasUrl() + "api/talk/file/download.nhn?ticket=" + lee.ticket + "&filePath="
				+ URLEncoder.encode(received.getDownloadUrl(), "UTF-8"));
		assertArrayEquals(content, download.openStream().readAllBytes());
		// Row 0 is the app's own attachment; its status is checked only once the row counts as
		// sent.
		ChatRoomTest.waitFor(ChatRoomTest.sent(room, 0));
		assertEquals(room.getString(R.string.chat_attachment_status_send_complete),
				AppDriver.text(ChatRoomTest.row(room, 0), R.id.chat_list_attachment_item_file_status_text));

		// lee 가 보낸 파일: 받기 -> 받음 -> 열기 (보기)
		AttachmentSendPacket forward = new AttachmentSendPacket();
		forward.setRoomId(roomId);
		forward.setUserId(lee.id);
		forward.setName(lee.id);
		// The same download path the upload produced is sent back, so no second upload is needed.
		forward.setTransactionKey(77);
		forward.setMessageType(5);
		forward.setFileName("report.txt");
		forward.setFileSize(content.length);
		forward.setDownloadUrl(received.getDownloadUrl());
		lee.sendToRoom(forward);
		ChatRoomTest.waitFor(ChatRoomTest.sent(room, 1));
		// Tapping the incoming row's status text starts the download, and the wait below ends when
		// that text shows the receive-complete string.
		ChatRoomTest.row(room, 1).findViewById(R.id.chat_list_attachment_item_file_status_text).performClick();
		ChatRoomTest.waitFor(new AppDriver.Condition() {
			public boolean holds() {
				return room.getString(R.string.chat_attachment_status_receive_complete).equals(
						AppDriver.text(ChatRoomTest.row(room, 1), R.id.chat_list_attachment_item_file_status_text));
			}
		});
		ChatRoomTest.row(room, 1).findViewById(R.id.chat_list_attachment_item_file_info_text).performClick();
		// The first item of the dialog opened by the file info tap launches the viewer.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent view = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		// The viewer's Uri, read back through the content resolver, must give the uploaded bytes.
		assertArrayEquals(content, room.getContentResolver().openInputStream(view.getData()).readAllBytes());
	}
}
