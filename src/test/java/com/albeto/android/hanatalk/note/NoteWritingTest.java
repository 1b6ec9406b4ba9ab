/*
 * Writes a new note from the note tab and checks what gates the send button, the attachment
 * limits, the reservation time check and delayed delivery. Receivers and cc come from the
 * favorites of EmployeeSelectActivity through pick, files go in through attach, which answers the
 * app's ACTION_GET_CONTENT request with a file URI, and setDate drives the reservation screen's
 * DatePickerDialog. After sending, the note is already stored on the sender's side but reaches the
 * receivers only once the backend's note clock is moved past the reserved time.
 */
package com.albeto.android.hanatalk.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateUtils;
import android.widget.ListView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.ui.EmployeeSelectActivity;
import com.albeto.android.hanatalk.note.ui.NoteBoxListActivity;
import com.albeto.android.hanatalk.note.ui.NoteWritingActivity;
import com.albeto.android.hanatalk.note.ui.SettingsReservationActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NoteWritingTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	@Test
	public void writesToReceiversFromThePickerWithFilesAndAReservedTime() throws Exception {
		NoteBoxListActivity boxes = NoteDriver.noteTab("kim");
		NoteWritingActivity writer = NoteDriver.write(boxes, R.id.note_box_write_button);
		// A fresh composer has no receivers, so sending is off from the start.
		assertFalse(writer.findViewById(R.id.note_send_button).isEnabled());

		// 받는 사람: 즐겨찾기 그룹 하나, 참조: 다른 그룹의 한 사람
		pick(writer, R.id.note_add_employee, "기술본부");
		// The favorite group picked here brings in two people at once.
		assertEquals("2", AppDriver.text(writer, R.id.note_box_write_employee_count));
		pick(writer, R.id.note_add_employee_cc, "Seoyeon Lee");
		assertEquals("1", AppDriver.text(writer, R.id.note_box_write_employee_count_cc));
		// 제목도 내용도 없으면 보낼 수 없다
		assertFalse(writer.findViewById(R.id.note_send_button).isEnabled());
		AppDriver.tap(writer, R.id.note_title_layout);
		AppDriver.type(writer, R.id.note_box_write_title, "3월 워크숍 자료");
		assertTrue(writer.findViewById(R.id.note_send_button).isEnabled());
		AppDriver.type(writer, R.id.note_input_box, "자료를 보냅니다.");

		// 첨부: 모두 30MB까지, 10개까지; 지운 파일은 빠진다
		File big = new File(AppDriver.app().getFilesDir(), "video.mp4");
		// setLength makes a 31 MB file (31 << 20 = 32,505,856 bytes) without writing data, just
		// over the 30 MB total limit the toast names.
		RandomAccessFile sparse = new RandomAccessFile(big, "rw");
		sparse.setLength(31L << 20);
		sparse.close();
		attach(writer, big);
		assertEquals("첨부파일은 모두 30MB까지 보낼 수 있습니다.", ShadowToast.getTextOfLatestToast());
		StringBuilder names = new StringBuilder();
		// Ten small files fill the attachment list, and each wait checks the counter reached i
		// before the next attach.
		for (int i = 1; i <= 10; i++) {
			File file = new File(AppDriver.app().getFilesDir(), "file" + i + ".txt");
			Files.write(file.toPath(), ("자료 " + i).getBytes(StandardCharsets.UTF_8));
			attach(writer, file);
			AppDriver.waitFor(writer.findViewById(R.id.note_box_write_attach_count), String.valueOf(i));
			// file1 is left out of the expected names because it is deleted below, so names ends
			// as "file2.txt ... file10.txt " with a trailing space.
			names.append(i == 1 ? "" : "file" + i + ".txt ");
		}
		// An eleventh attach, even of a file already in the list, is refused with the count-limit
		// toast.
		attach(writer, new File(AppDriver.app().getFilesDir(), "file1.txt"));
		assertEquals("첨부파일은 10개까지 보낼 수 있습니다.", ShadowToast.getTextOfLatestToast());
		AppDriver.tap(writer, R.id.note_write_attach);
		// The attachment list opens in an alert dialog whose view is a ListView; its first row is
		// file1.txt.
		ListView attached = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		AppDriver.waitFor(attached, "file1.txt");
		attached.getChildAt(0).findViewById(R.id.delete_ib).performClick();
		// Deleting one row brings the counter from 10 back to 9.
		AppDriver.waitFor(writer.findViewById(R.id.note_box_write_attach_count), "9");

		// 예약 발송: 지난 시각은 받지 않는다; 내일 이 시각 (10분 단위)
		AppDriver.tap(writer, R.id.note_reservation_cb);
		SettingsReservationActivity reservation = AppDriver.follow(SettingsReservationActivity.class);
		// Yesterday is earlier than now, so the screen shows the "pick a later time" dialog.
		setDate(reservation, -1);
		assertEquals("지금보다 뒤의 시각을 골라 주세요.", AppDriver.dialogMessage(1000));
		AppDriver.press(DialogInterface.BUTTON_POSITIVE);
		AppDriver.tap(reservation, R.id.btn_ok);
		// Confirming while the earlier date is still set keeps the reservation screen open, and
		// another dialog has to be dismissed.
		assertFalse(reservation.isFinishing());
		AppDriver.press(DialogInterface.BUTTON_POSITIVE);
		setDate(reservation, 1);
		AppDriver.tap(reservation, R.id.btn_ok);
		// Returning with a result hands the chosen time back to the composer.
		AppDriver.backWithResult(reservation);
		// The reserved time is shown as "yyyy-MM-dd HH:m0:00", with minutes in steps of ten and
		// seconds at zero.
		assertTrue(AppDriver.text(writer, R.id.note_reservation_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d0:00"));

		NoteDriver.send(writer);
		String note = "3월 워크숍 자료 / 자료를 보냅니다. / " + names;
		// The sender's side of the backend already holds the note at send time.
		assertEquals(note, Backend.notes("kim@examplecorp", 2).get(0));
		// Before the reserved time the group member has not received it.
		assertFalse(Backend.notes("park@examplecorp", 1).contains(note));
		// 그 시각이 되면 받는 사람과 참조의 받은쪽지함에 있다
		Backend.passNoteTime(DateUtils.DAY_IN_MILLIS + 10 * DateUtils.MINUTE_IN_MILLIS);
		// Both group members and the cc receiver get the same note string.
		assertEquals(note, Backend.notes("park@examplecorp", 1).get(0));
		assertEquals(note, Backend.notes("choi@examplecorp", 1).get(0));
		assertEquals(note, Backend.notes("lee@examplecorp", 1).get(0));
	}

	/** Sets the reservation's date to a day from today. */
	private static void setDate(SettingsReservationActivity reservation, int days) {
		AppDriver.tap(reservation, R.id.date);
		// The date is computed on the device clock, so days = -1 always lands before now and days
		// = 1 after it.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, the same as DatePickerDialog.updateDate expects, so no
		// conversion is needed.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the date listener, and any dialog it opens, run before the
		// caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Attaches a file through "file select", the system's chooser handing the file back. */
	private static void attach(NoteWritingActivity writer, File file) {
		AppDriver.tap(writer, R.id.note_add_attach);
		// The fifth item of the attach-source dialog is the file chooser this helper needs.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		Intent chooser = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		shadowOf(writer).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Picks a favorite group or person in the picker that the button opens. */
	private static void pick(NoteWritingActivity writer, int button, String row) {
		AppDriver.tap(writer, button);
		EmployeeSelectActivity picker = AppDriver.follow(EmployeeSelectActivity.class);
		ListView favorites = (ListView) picker.findViewById(R.id.note_receive_favorite_list);
		// The favorites list loads after the picker opens, so the row is waited for before tapping
		// it.
		AppDriver.waitFor(favorites, row);
		AppDriver.tapRow(favorites, row);
		AppDriver.tap(picker, R.id.note_box_employee_add_button);
		AppDriver.backWithResult(picker);
	}
}
