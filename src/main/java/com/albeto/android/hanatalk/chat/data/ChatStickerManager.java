/*
 * Maps sticker names of the form "group_number" to drawable resource ids across three groups of
 * twelve stickers each. Thumbnail arrays hold twelve entries per group, in the same order as the
 * sticker arrays. Every rejected name resolves to sticker_01_001, the same value as EMPTY_IMAGE.
 */
package com.albeto.android.hanatalk.chat.data;

import android.text.TextUtils;

import com.albeto.android.hanatalk.R;

public class ChatStickerManager {

	/**
	 * Same id that getSticker returns for any name it cannot resolve.
	 */
	public static final int EMPTY_IMAGE = R.drawable.sticker_01_001;

	/**
	 * Thumbnail arrays are ordered like the matching sticker arrays, twelve entries per group.
	 */
	public static Integer[] child1ThumbImageList = { R.drawable.thumb_01_001, R.drawable.thumb_01_002, R.drawable.thumb_01_003,
			R.drawable.thumb_01_004, R.drawable.thumb_01_005, R.drawable.thumb_01_006, R.drawable.thumb_01_007, R.drawable.thumb_01_008,
			R.drawable.thumb_01_009, R.drawable.thumb_01_010, R.drawable.thumb_01_011, R.drawable.thumb_01_012 };

	public static Integer[] child2ThumbImageList = { R.drawable.thumb_02_001, R.drawable.thumb_02_002, R.drawable.thumb_02_003,
			R.drawable.thumb_02_004, R.drawable.thumb_02_005, R.drawable.thumb_02_006, R.drawable.thumb_02_007, R.drawable.thumb_02_008,
			R.drawable.thumb_02_009, R.drawable.thumb_02_010, R.drawable.thumb_02_011, R.drawable.thumb_02_012 };

	public static Integer[] child3ThumbImageList = { R.drawable.thumb_03_001, R.drawable.thumb_03_002, R.drawable.thumb_03_003,
			R.drawable.thumb_03_004, R.drawable.thumb_03_005, R.drawable.thumb_03_006, R.drawable.thumb_03_007, R.drawable.thumb_03_008,
			R.drawable.thumb_03_009, R.drawable.thumb_03_010, R.drawable.thumb_03_011, R.drawable.thumb_03_012 };

	/**
	 * Indexed by sticker number minus one, so valid numbers run from 1 to 12.
	 */
	public static Integer[] child1ImageList = { R.drawable.sticker_01_001, R.drawable.sticker_01_002, R.drawable.sticker_01_003,
			R.drawable.sticker_01_004, R.drawable.sticker_01_005, R.drawable.sticker_01_006, R.drawable.sticker_01_007,
			R.drawable.sticker_01_008, R.drawable.sticker_01_009, R.drawable.sticker_01_010, R.drawable.sticker_01_011,
			R.drawable.sticker_01_012 };

	public static Integer[] child2ImageList = { R.drawable.sticker_02_001, R.drawable.sticker_02_002, R.drawable.sticker_02_003,
			R.drawable.sticker_02_004, R.drawable.sticker_02_005, R.drawable.sticker_02_006, R.drawable.sticker_02_007,
			R.drawable.sticker_02_008, R.drawable.sticker_02_009, R.drawable.sticker_02_010, R.drawable.sticker_02_011,
			R.drawable.sticker_02_012 };

	public static Integer[] child3ImageList = { R.drawable.sticker_03_001, R.drawable.sticker_03_002, R.drawable.sticker_03_003,
			R.drawable.sticker_03_004, R.drawable.sticker_03_005, R.drawable.sticker_03_006, R.drawable.sticker_03_007,
			R.drawable.sticker_03_008, R.drawable.sticker_03_009, R.drawable.sticker_03_010, R.drawable.sticker_03_011,
			R.drawable.sticker_03_012 };

	/**
	 * For example, "2_5" splits into "2" and "5" and returns child2ImageList[4]. "4_1" matches no
	 * case, "1_13" indexes past the end, and "1_0" indexes at -1, so all three fall back.
	 * stickerName must be non-null, since split runs outside the try.
	 */
	public static int getSticker(String stickerName) {
		// The escaped underscore is matched literally. "1_2_3" yields three parts and is rejected.
		String[] splits = stickerName.split("\\_");
		if (splits.length != 2) {
			return R.drawable.sticker_01_001;
		}

		// Rejects signs, spaces and letters, so "-1_2" or "a_1" never reach parseInt.
		if (!(TextUtils.isDigitsOnly(splits[0]) && TextUtils.isDigitsOnly(splits[1]))) {
			return R.drawable.sticker_01_001;
		}

		// An empty or too long part, or an out-of-range sticker number, falls back to the default
		// sticker
		try {
			int stickerGroup = Integer.parseInt(splits[0]);
			int stickerNumber = Integer.parseInt(splits[1]);
			switch (stickerGroup) {
			case 1:
				return ChatStickerManager.child1ImageList[stickerNumber - 1];
			case 2:
				return ChatStickerManager.child2ImageList[stickerNumber - 1];
			case 3:
				return ChatStickerManager.child3ImageList[stickerNumber - 1];
			}
		} catch (Exception e) {
		}

		// Reached when the group is outside 1 to 3, or when parsing or the index lookup threw.
		return R.drawable.sticker_01_001;
	}

}
