/*
 * Wraps the single notice item of an announcement reply.
 */
package com.albeto.android.hanatalk.login.data;

import com.albeto.android.hanatalk.common.data.AnnouncementItem;

public class AnnouncementReturnValue {

	/**
	 * Starts as an empty item rather than null, and stays that way until setChangeNotice replaces
	 * it.
	 */
	private AnnouncementItem changeNotice = new AnnouncementItem();

	public AnnouncementItem getChangeNotice() {
		return changeNotice;
	}

	public void setChangeNotice(AnnouncementItem changeNotice) {
		this.changeNotice = changeNotice;
	}
}
