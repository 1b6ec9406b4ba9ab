/*
 * Reads one contact's phone numbers, email addresses and company/title pairs from the Android
 * contacts provider into an OriginalContact, then checks whether a given value is already among
 * them. The isExist methods compare only against the lists setOriginalContact stored, so that
 * method must fill the OriginalContact first. Phone comparisons normalise both sides through
 * removeNotMatchString, while email and organization comparisons are exact.
 */
package com.albeto.android.hanatalk.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.albeto.android.hanatalk.settings.data.OriginalContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddressUtils {

	private Context context;

	/**
	 * Characters kept by removeNotMatchString: digits plus *, # and +.
	 */
	private static final String INSERT_MATCH = "0123456789*#+";
	private static final String NON_MATCH = "-";
	/**
	 * HAS_PHONE_NUMBER is compared as text, so only the exact string "1" loads phone numbers.
	 */
	private static final String HASPHONE = "1";
	/**
	 * Keys for each organization map built in setOriginalContact and read in isExistOrganize.
	 */
	private static final String COMPANY = "company";
	private static final String TITLE = "title";

	public static final int PICK_CONTACT = 1;
	public static final int UPDATE_CONTACT = 2;

	public AddressUtils(Context context) {
		this.context = context;
	}

	/**
	 * Only the first row of contactUri is used; it returns null when the query throws or yields no
	 * row.
	 */
	public OriginalContact setOriginalContact(final Uri contactUri) {

		OriginalContact originalContact = null;

		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(contactUri, null, null, null,
					null);

		} catch (Exception e) {
			return originalContact;
		}

		if (cursor.moveToNext()) {

			originalContact = new OriginalContact();

			String id = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			String hasPhone = null;

			// A failure reading the flag leaves hasPhone null, which skips the phone query and
			// leaves the phone list unset.
			try {
				hasPhone = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			} catch (Exception e) {
			}

			if (HASPHONE.equals(hasPhone)) {
				// The contact id is concatenated into the selection, unlike the organization query
				// below, which binds it as an argument.
				Cursor phoneCursor = context.getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
						null, null);
				ArrayList<String> owns = new ArrayList<String>();
				while (phoneCursor.moveToNext()) {
					String own = phoneCursor.getString(phoneCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					owns.add(own);
				}

				originalContact.setOriginalPhones(owns);

				phoneCursor.close();
			}

			Cursor emailCursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + id, null, null);
			ArrayList<String> emails = new ArrayList<String>();
			while (emailCursor.moveToNext()) {
				String email = emailCursor.getString(emailCursor

				.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

				emails.add(email);
			}

			originalContact.setOriginalEmails(emails);

			// MIMETYPE narrows generic Data rows to organization rows; within those rows DATA
			// holds the company name and TITLE the job title.
			String selection = ContactsContract.CommonDataKinds.Organization.CONTACT_ID
					+ "=? AND "
					+ ContactsContract.CommonDataKinds.Organization.MIMETYPE
					+ "=? ";
			String[] selectionArgs = new String[] {
					id,
					ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };

			Cursor organCursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, null, selection, selectionArgs, null);

			ArrayList<Map<String, String>> organizes = new ArrayList<Map<String, String>>();

			while (organCursor.moveToNext()) {
				Map<String, String> organize = new HashMap<String, String>();

				String company = organCursor
						.getString(organCursor

						.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.DATA));
				String title = organCursor
						.getString(organCursor

						.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TITLE));

				organize.put(COMPANY, company);
				organize.put(TITLE, title);
				organizes.add(organize);
			}

			originalContact.setOriginalOrganizes(organizes);

			organCursor.close();

			emailCursor.close();

		}

		cursor.close();

		return originalContact;
	}

	/**
	 * Both sides are stripped to dialable characters, so "12-34" matches a stored "(12) 34"; a
	 * null contact or a null phone list gives false.
	 */
	public boolean isExistPhone(String phone, OriginalContact originalContact) {
		if (originalContact == null)
			return false;

		phone = removeNotMatchString(phone);

		ArrayList<String> phones = originalContact.getOriginalPhones();

		if (phones == null)
			return false;

		for (int i = 0; i < phones.size(); i++) {

			String wholePhone = phones.get(i);

			wholePhone = removeNotMatchString(wholePhone);

			if (phones != null && wholePhone.equals(phone))
				return true;
		}

		return false;
	}

	/**
	 * Compares with case-sensitive equals; null entries in the stored list are skipped.
	 */
	public boolean isExistEmail(String email, OriginalContact originalContact) {
		if (originalContact == null)
			return false;

		ArrayList<String> emails = originalContact.getOriginalEmails();

		for (int i = 0; i < emails.size(); i++) {

			if (emails.get(i) != null && emails.get(i).equals(email))
				return true;
		}

		return false;
	}

	/**
	 * Company and title must both match exactly; a stored entry with a null company or title never
	 * matches.
	 */
	public boolean isExistOrganize(String company, String title,
			OriginalContact originalContact) {
		if (originalContact == null)
			return false;

		ArrayList<Map<String, String>> organizes = originalContact
				.getOriginalOrganizes();

		for (int i = 0; i < organizes.size(); i++) {

			String com = organizes.get(i).get(COMPANY);
			String tit = organizes.get(i).get(TITLE);

			if (com != null && tit != null && com.equals(company)
					&& tit.equals(title))
				return true;
		}

		return false;

	}

	/**
	 * Keeps the characters found in INSERT_MATCH in their original order, so "+1 (23) 4-5" becomes
	 * "+12345".
	 */
	public String removeNotMatchString(String sourceString) {
		StringBuffer pattern = new StringBuffer();

		char[] patternArray = sourceString.toCharArray();
		for (int i = 0; i < patternArray.length; i++) {
			if (INSERT_MATCH.contains((Character.toString(patternArray[i])))) {
				pattern.append(patternArray[i]);
			}
		}

		return pattern.toString();
	}

	/**
	 * True for null, or when removing every "-" and trimming leaves nothing: "- -" is blank, "-a"
	 * is not.
	 */
	public boolean isBlankString(String pattern) {
		return (pattern == null) ? true
				: (pattern.replaceAll(NON_MATCH, "").trim().length() > 0) ? false
						: true;
	}

}
