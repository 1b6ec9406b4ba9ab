package com.albeto.android.hanatalk.common.data;

import android.text.TextUtils;

import com.albeto.android.hanatalk.constants.UserConstants;

/**
 * An employee name in the languages the server sends. getName picks the one for the user's
 * language and falls back to the base (Korean) name when that one is empty.
 */
public class LocalizedName {

	private String mName;
	private String mNameEN;
	private String mNameJP;
	private String mNameCN;
	private String mNameTW;

	/**
	 * nameKR is the Hanja name (emp_nm_kr). No language shows it, so it is not kept.
	 */
	public LocalizedName(String name, String nameKR, String nameEN, String nameJP, String nameCN, String nameTW) {
		mName = name;
		mNameEN = nameEN;
		mNameJP = nameJP;
		mNameCN = nameCN;
		mNameTW = nameTW;
	}

	public String getName() {
		String language = UserConstants.getLanguageCode();
		String localized = null;

		if ("en_US".equals(language)) {
			localized = mNameEN;
		} else if ("ja_JP".equals(language)) {
			localized = mNameJP;
		} else if ("zh_CN".equals(language)) {
			localized = mNameCN;
		} else if ("zh_TW".equals(language)) {
			localized = mNameTW;
		}

		// ko_KR, or no name in the user's language
		if (TextUtils.isEmpty(localized)) {
			return mName;
		}
		return localized;
	}
}
