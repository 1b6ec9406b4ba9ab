/*
 * Recent-favorite member count and the group id used for that list.
 */
package com.albeto.android.hanatalk.constants;

public interface FavoriteConstants {

	public static final int RECENT_FAVORITE_MEMBER_COUNT = 10;
	public static final int RECENT_FAVORITE_GROUP_ID = -9999999;
}
