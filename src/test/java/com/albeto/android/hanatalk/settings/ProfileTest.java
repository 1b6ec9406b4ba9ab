/*
 * Opens a colleague's profile from the favourites list. It checks the shown fields, the photo
 * download, a live presence change when she connects, the dial and mail intents, the export to the
 * phone's contacts and the link from a proxy to that proxy's profile. Before each test, install()
 * resets the app and registers Contacts under the contacts authority, so the app's contact queries
 * get its fixed answers. Started activities are read one at a time from the shadow application, in
 * the order the taps start them.
 */
package com.albeto.android.hanatalk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.Peer;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.settings.ui.ProfileActivity;
import com.albeto.android.hanatalk.settings.ui.ProfileProxyPersonActivity;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** The phone's contacts app, holding one contact that already has 이서연's mobile number. */
	public static class Contacts extends AppDriver.DeviceProvider {
		/**
		 * Answers by URI. A phone query gets one row with the number written with spaces. Email
		 * and data queries get an empty cursor with email and title columns. Any other URI gets
		 * one contact with id 7 and a phone flag of "1".
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (uri.equals(CommonDataKinds.Phone.CONTENT_URI)) {
				return cursor(CommonDataKinds.Phone.NUMBER, "010 2000 0002");
			}
			if (uri.equals(CommonDataKinds.Email.CONTENT_URI) || uri.equals(ContactsContract.Data.CONTENT_URI)) {
				return new MatrixCursor(new String[] { CommonDataKinds.Email.DATA, CommonDataKinds.Organization.TITLE });
			}
			MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			contact.addRow(new Object[] { "7", "1" });
			return contact;
		}

		/**
		 * Builds a one-column cursor holding a single row with the given value.
		 */
		private static Cursor cursor(String column, String value) {
			MatrixCursor cursor = new MatrixCursor(new String[] { column });
			cursor.addRow(new Object[] { value });
			return cursor;
		}
	}

	@Before
	public void install() throws Exception {
		AppDriver.install();
		// Registering under ContactsContract.AUTHORITY routes the app's resolver calls for contact
		// URIs to Contacts.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
	}

	/**
	 * Gives the resource id the ImageView's drawable was created from, so icons are compared by
	 * resource.
	 */
	private static int iconOf(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Taps the view and returns the next activity intent the shadow application recorded, or null
	 * if the tap started none.
	 */
	private static Intent tapAndGetStarted(Activity activity, int id) {
		AppDriver.tap(activity, id);
		return shadowOf(AppDriver.app()).getNextStartedActivity();
	}

	@Test
	public void profileShowsFieldsPhotoLivePresenceDialMailContactsAndProxies() throws Exception {
		MainTabActivity tabs = AppDriver.login("kim", "kim1234");
		Activity favorites = tabs.getCurrentActivity();
		ExpandableListView list = (ExpandableListView) favorites.findViewById(R.id.favorite_expandable_layout);
		AppDriver.waitFor(list, "Seoyeon Lee");
		View row = list.getChildAt(1);
		// Index 1 is used both for the row view and for the flat list position, so the click and
		// the row describe the same entry.
		list.performItemClick(row, 1, list.getItemIdAtPosition(1));
		row.findViewById(R.id.profile_tv).performClick();
		final ProfileActivity profile = AppDriver.follow(ProfileActivity.class);

		View page = profile.getWindow().getDecorView();
		// The phone number is waited for because the field lines load after the profile opens.
		AppDriver.waitFor(page, "02-3000-0002");
		// The page's texts are joined in layout order and checked as one string; on failure the
		// whole text is printed as the message.
		assertTrue(AppDriver.texts(page), AppDriver.texts(page).contains("Seoyeon Lee 서연 대화 쪽지 부서 Human Resources Team 직급/직책 대리 / 채용 담당 "
				+ "근무 상태 근무중 이메일 lee@messenger.example 회사 전화 02-3000-0002 휴대폰 010-2000-0002 팩스 02-3000-0100 내선 1002 "
				+ "담당 업무 채용 근무지 본사 5층 대리인 1 김민준 대리인 2 정하늘 "));
		// The photo arrives later than the fields, so the test waits up to 20000 ms for the icon
		// to leave noimage.
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return iconOf(profile, R.id.profile_employee_photo) != R.drawable.noimage;
			}
		}, 20000);

		// 이서연 comes online (she was offline when the profile opened, so talk stays off)
		assertEquals(R.drawable.ic_state7, iconOf(profile, R.id.profile_employee_status));
		assertFalse(profile.findViewById(R.id.profile_talk_button).isEnabled());
		// lee's connection is what brings her online; her status icon must switch to ic_state1.
		Peer lee = new Peer("lee");
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return iconOf(profile, R.id.profile_employee_status) == R.drawable.ic_state1;
			}
		}, 20000);
		lee.close();

		// Tapping the mobile number opens the dialer with a tel: URI of the dashed number; it does
		// not place the call.
		Intent dial = tapAndGetStarted(profile, R.id.profile_cell_phone_text);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-2000-0002", dial.getDataString());
		Intent mail = tapAndGetStarted(profile, R.id.profile_email_text);
		assertEquals("lee@messenger.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// a new contact gets every field; an existing one only those it lacks
		profile.onContextItemSelected(new RoboMenuItem(R.id.add_new_contact));
		Intent insert = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
		assertEquals("Seoyeon Lee", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("010-2000-0002", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		profile.onContextItemSelected(new RoboMenuItem(R.id.add_exist_contact));
		Intent pick = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Picking contact 7 makes the app query Contacts, which returns the mobile number written
		// with spaces. The mobile is therefore left out of the edit. The office number goes in as
		// the secondary phone with its dashes removed, and the email is added because the email
		// cursor is empty.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		Intent edit = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertNull(edit.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("0230000002", edit.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
		assertEquals("lee@messenger.example", edit.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

		// a proxy's name opens the proxy's profile (김민준 is the user himself)
		ViewGroup proxies = (ViewGroup) profile.findViewById(R.id.profile_proxy_person_Layout);
		((ViewGroup) proxies.getChildAt(0)).getChildAt(1).performClick();
		ProfileProxyPersonActivity proxy = AppDriver.follow(ProfileProxyPersonActivity.class);
		// The started profile carries kim's member info and has personal_profile set.
		assertEquals("kim@examplecorp", ((EmployeeInfoParcel) proxy.getIntent().getParcelableExtra("member_info")).getId());
		assertTrue(proxy.getIntent().getBooleanExtra("personal_profile", false));
		AppDriver.waitFor(proxy.getWindow().getDecorView(), "본사 5층");
	}
}
