/*
 * Maps an announcement type code to the string resource id of its popup message.
 */
package com.albeto.android.hanatalk.common.util;

import android.content.Context;

import com.albeto.android.hanatalk.R;

public class AnnouncementUtils {
	public static int getAnnouncementType(final Context context, String announceType) {

		// Each code is compared with the literal on the left, so a null code matches none of them
		// instead of throwing.
		if ("CHC01".equals(announceType))
			return R.string.popup_msg_periodic_announcement;
		else if ("CHC02".equals(announceType))
			return R.string.popup_msg_temporaily_announcement;
		else if ("CHC03".equals(announceType))
			return R.string.popup_msg_urgency_announcement;

		// Null or unrecognised codes fall back to the same message as CHC01.
		return R.string.popup_msg_periodic_announcement;
	}
}
