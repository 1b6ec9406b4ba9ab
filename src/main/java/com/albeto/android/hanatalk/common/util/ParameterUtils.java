/*
 * Builds request parameter lists as NameValuePair entries, optionally seeded with session values
 * read from UserConstants.
 */
package com.albeto.android.hanatalk.common.util;

import com.albeto.android.hanatalk.constants.UserConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParameterUtils {

	public static List<NameValuePair> createEmptyParams() {
		return new ArrayList<NameValuePair>();
	}

	/**
	 * Returns a new list already holding the four default pairs from addDefaultParams.
	 */
	public static List<NameValuePair> createParams() {
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		addDefaultParams(nameValuePairs);
		return nameValuePairs;
	}

	/**
	 * A null list is ignored silently, so callers never get an exception here.
	 */
	public static void addParams(final List<NameValuePair> nameValuePairs,
			final String name, final String value) {
		if (nameValuePairs != null) {
			nameValuePairs.add(new BasicNameValuePair(name, value));
		}
	}
	
	/**
	 * Adds langcode, userid, ticket and a fixed ostype of "2" in that order; the values are read
	 * from UserConstants at call time.
	 */
	public static void addDefaultParams(final List<NameValuePair> nameValuePairs) {
		addParams(nameValuePairs, "langcode", UserConstants.getLanguageCode());
		addParams(nameValuePairs, "userid", UserConstants.getId());
		addParams(nameValuePairs, "ticket", UserConstants.getTicket());
		addParams(nameValuePairs, "ostype", "2");
	}
	
	/**
	 * Adds entries directly rather than through addParams, so the list must not be null.
	 */
	public static void addNoticeDefaultParams(final List<NameValuePair> nameValuePairs) {

		nameValuePairs.add(new BasicNameValuePair("sessionId", UserConstants.getTicket()));
		nameValuePairs.add(new BasicNameValuePair("serviceId", "msn_mobile"));

	}
	
	
}
