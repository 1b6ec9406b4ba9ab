/*
 * Wraps the notice list that the push variant of Announcement.setAnnouncement walks; it starts
 * empty, so that loop simply does nothing.
 */
package com.albeto.android.hanatalk.common.data;

import java.util.ArrayList;

public class AnnouncementPushResult {
	private ArrayList<AnnouncementItem> changeNoticeList = new ArrayList<AnnouncementItem>();

	public ArrayList<AnnouncementItem> getChangeNoticeList() {
		return changeNoticeList;
	}

	public void setChangeNoticeList(ArrayList<AnnouncementItem> changeNoticeList) {
		this.changeNoticeList = changeNoticeList;
	}

	
}
