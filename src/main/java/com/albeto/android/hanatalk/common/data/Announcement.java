/*
 * Holds at most one pending notice as a shared singleton: a sequence number, a type code and a
 * date string. Three setters fill it from server results, and each applies its own code filters,
 * or none. hasAnnouncement reports whether a notice is stored. Either show method builds a dialog
 * on the calling activity from the stored values and then clears them, so each notice is shown
 * once. The logout variant also sends the user to login when the dialog is clicked or cancelled.
 */
package com.albeto.android.hanatalk.common.data;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.albeto.android.common.util.DateTimeUtils;
import com.albeto.android.hanatalk.common.ui.BaseActivity;
import com.albeto.android.hanatalk.common.ui.DialogCreator;
import com.albeto.android.hanatalk.common.util.AnnouncementUtils;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.login.data.AnnouncementResult;

import java.util.ArrayList;

public class Announcement {
	// member field

	// 공지 번호가 -1이면 설정된 공지가 없음
	private int mNoticeSeq = -1;
	private String mNoticeType = null;
	private String mNoticeDate = null;

	/**
	 * Created lazily by getInstance, so every caller reads and clears the same notice state.
	 */
	private static Announcement mInstance = null;

	private Dialog mDialog;

	// singleton
	private Announcement() {
		// nothing to do
	}

	public static Announcement getInstance() {
		if (mInstance == null) {
			mInstance = new Announcement();
		}

		return mInstance;
	}

	/**
	 * Any sequence of zero or more counts as present, so an item parsed without a sequence (int
	 * default 0) is still shown.
	 */
	public boolean hasAnnouncement(Context context) {
		return (getAnnouncementSeq() >= 0);
	}

	/**
	 * 푸시에 대한 시작일시와 종료일시를 이용하여 공지를 설정하시려면 이 함수를 이용
	 * 
	 * @param context
	 * @param xmlResult
	 */
	public void setAnnouncement(Context context, AnnouncementPushResult xmlResult) {
		// Each item must match the literal service id, list the configured affiliate and carry one
		// of two cycle codes. Only then is its location list checked.
		ArrayList<AnnouncementItem> list = xmlResult.getChangeNoticeList();
		for (AnnouncementItem item : list) {
			if (!"msn_mobile".equals(item.getServiceId())) {
				continue;
			}

			boolean isMateType = false;
			boolean isTimeType = false;

			ArrayList<String> custcoIdList = item.getCustcoIdList();
			for (String custcoId : custcoIdList) {
				if (Config.getAffiliate().equals(custcoId)) {
					isMateType = true;
				}
			}

			ArrayList<String> exposureCycleCd = item.getExposureCycleCd();
			for (String exposureCycle : exposureCycleCd) {
				if ("EXC02".equals(exposureCycle) || "EXC03".equals(exposureCycle)) {
					isTimeType = true;
				}
			}

			// 실제 이 앱을 보여줄 대상자인지 여부
			boolean isFlag = isMateType && isTimeType;

			if (isFlag) {
				ArrayList<String> exposureLocation = item.getExposureLocation();
				for (String exposureLoc : exposureLocation) {
					if ("ELC02".equals(exposureLoc)) {
						String timeStamp = DateTimeUtils.getTimeStampForAnnouncement(
								context, item.getChckStrtYmdt(),
								item.getChckEndYmdt());
						
						// Runs once per matching location entry, and later matches overwrite
						// earlier ones, so the last qualifying item in the list is the one kept.
						setAnnouncement(item.getChangeNoticeSeq(),
								item.getChangeTypeCode(), timeStamp);
					}
				}
			}
		}

	}

	/**
	 * 시작일시와 종료일시를 이용하여 공지를 설정하시려면 이 함수를 이용
	 * 
	 * @param context
	 * @param xmlResult
	 */
	public void setAnnouncement(Context context, AnnouncementResult xmlResult) {
		// Handles a single notice and requires the literal cycle code "EXC01" plus location
		// "ELC02", unlike the push variant's affiliate and two-code filter.
		AnnouncementItem item = xmlResult.getReturnValue().getChangeNotice();

		// A missing notice returns early and leaves any earlier stored notice untouched.
		if (item == null) {
			return;
		}

		ArrayList<String> exposureCycleCd = item.getExposureCycleCd();
		ArrayList<String> exposureLocation = item.getExposureLocation();

		boolean isFlag = false;

		for (String exposureCycle : exposureCycleCd) {
			if ("EXC01".equals(exposureCycle)) {
				isFlag = true;
			}
		}

		if (isFlag) {
			for (String exposureLoc : exposureLocation) {
				if ("ELC02".equals(exposureLoc)) {
					String timeStamp = DateTimeUtils
							.getTimeStampForAnnouncement(context,
									item.getChckStrtYmdt(), item
											.getChckEndYmdt());
					setAnnouncement(item.getChangeNoticeSeq(),
							item.getChangeTypeCode(), timeStamp);
				}
			}
		}
	}

	/**
	 * 게시 주기와 게시 위치를 확인하지 않고 공지를 설정
	 * 
	 * @param context
	 * @param xmlResult
	 */
	public void setStaticAnnouncement(Context context,
			AnnouncementResult xmlResult) {
		AnnouncementItem item = xmlResult.getReturnValue().getChangeNotice();

		if (item == null) {
			return;
		}

		// Skips every cycle and location check, so any non-null notice replaces the stored one.
		String timeStamp = DateTimeUtils.getTimeStampForAnnouncement(context,
				item.getChckStrtYmdt(), item.getChckEndYmdt());
		setAnnouncement(item.getChangeNoticeSeq(), item.getChangeTypeCode(),
				timeStamp);
	}

	/**
	 * Shared sink for all three setters. It overwrites the state without comparing against a
	 * notice already held.
	 */
	public void setAnnouncement(int noticeSeq, String noticeType,
			String noticeDate) {
		mNoticeSeq = noticeSeq;
		mNoticeType = noticeType;
		mNoticeDate = noticeDate;
	}

	public int getAnnouncementSeq() {
		return mNoticeSeq;
	}

	public String getAnnouncementType() {
		return mNoticeType;
	}

	public String getAnnouncementDate() {
		return mNoticeDate;
	}

	public void removeAnnouncement() {
		mNoticeSeq = -1;
		mNoticeType = null;
		mNoticeDate = null;
	}

	public void showAnnouncementDialog(final Context context) {
		// The cast requires the context to be a BaseActivity; the dialog is kept in that
		// activity's mDialog field.
		BaseActivity activity = (BaseActivity) context;
		// Dismissing the activity's previous dialog first keeps only one dialog referenced and on
		// screen.
		if (activity.mDialog != null) {
			activity.mDialog.dismiss();
		}
		activity.mDialog = DialogCreator.createAnnouncementDialog(context,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}, null, AnnouncementUtils.getAnnouncementType(context,
						getAnnouncementType()), getAnnouncementDate());

		// The type and date were read while building the dialog, so clearing afterwards does not
		// blank its content.
		activity.mDialog.show();

		removeAnnouncement();
	}

	public void showAnnouncementDialogWithLogout(final Context context) {
		
		BaseActivity activity = (BaseActivity) context;
		if (activity.mDialog != null) {
			activity.mDialog.dismiss();
		}
		activity.mDialog = DialogCreator.createAnnouncementDialog(context,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clicking or cancelling the dialog both end in the same call, so the user
						// cannot leave this dialog without the logout step.
						SessionManager
								.removePasswordAndStartLoginManagerActivity(context);
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						SessionManager
								.removePasswordAndStartLoginManagerActivity(context);
					}
				}, AnnouncementUtils.getAnnouncementType(context,
						getAnnouncementType()), getAnnouncementDate());

		activity.mDialog.show();

		removeAnnouncement();
	}

}
