/*
 * Computes maximum pixel widths for team, position and group name text from the display width
 * minus the profile image size.
 */
package com.albeto.android.hanatalk.common.util;

import com.albeto.android.hanatalk.constants.DisplayConstants;

public class TextWidthUtils {
	/**
	 * These fields are static, so the values set by doCheckLayoutSize on any instance are what
	 * every instance's getters return; the getters return 0 until it has run.
	 */
	private static int mJbdtTextWidth;
	private static int mTeamTextWidth;

	public static final int TEAM_TEXT_PERCENTAGE 		= 55;
	public static final int POSITION_TEXT_PERCENTAGE 	= 45;
	public static final int GROUP_TEXT_PERCENTAGE 		= 80;

	
	/**
	 * With a display width of 720 and an image size of 120, the remaining 600 gives a team width
	 * of 330 and a position width of 270.
	 */
	public void doCheckLayoutSize(final int profileImageSize) {
		final float totalWidth = (float)DisplayConstants.getDisplayWidth()
									- (float)profileImageSize;
		
		mTeamTextWidth = (int)((totalWidth * TEAM_TEXT_PERCENTAGE) / 100);
		mJbdtTextWidth = (int)((totalWidth * POSITION_TEXT_PERCENTAGE) / 100);
	}
	
	public int getTeamTextMaxWidth() {
		return mTeamTextWidth;
	}

	public int getPositionTextMaxWidth() {
		return mJbdtTextWidth;
	}

	/**
	 * Computed fresh on each call: the same 600 gives 480.
	 */
	public int getGroupNameTextMaxWidth(final int profileImageSize) {

		final float totalWidth = (float) DisplayConstants.getDisplayWidth() - (float) profileImageSize;

		return (int) ((totalWidth * GROUP_TEXT_PERCENTAGE) / 100);
	}
	
}
