/*
 * Builds URL-encoded query strings from name/value pairs and attaches them to a URI.
 * addQueryString rebuilds the URI from its parts using the output of format as the query, and
 * format encodes each pair through encode.
 */
package com.albeto.android.hanatalk.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;

public class HttpUtils {

	private static final String PARAMETER_SEPARATOR = "&";
	private static final String NAME_VALUE_SEPARATOR = "=";
	
	/**
	 * The rebuilt URI keeps only scheme, host, port and path, so any existing query and fragment
	 * are replaced; null params returns the URI unchanged.
	 */
	public static URI addQueryString(URI uri, List<NameValuePair> params) throws URISyntaxException {
		if(params != null) {
			return URIUtils.createURI(uri.getScheme(), uri.getHost(), uri.getPort(), uri.getPath(), 
					format(params, "UTF-8"), null);
		} else {
			return uri;
		}
	}
	
	public static String format(
	            final List <? extends NameValuePair> parameters, 
	            final String charset) {
	        final StringBuilder result = new StringBuilder();
	        for (final NameValuePair parameter : parameters) {
	            // Null names or values become empty strings, so a pair with a null value yields
	            // "name="; with UTF-8, name "a b" and value "x&y" give "a+b=x%26y".
	            final String encodedName = parameter.getName() != null ? encode(parameter.getName(), charset) : "";
	            final String encodedValue = parameter.getValue() != null ? encode(parameter.getValue(), charset) : "";
	            if (result.length() > 0)
	                result.append(PARAMETER_SEPARATOR);
	            result.append(encodedName);
	            result.append(NAME_VALUE_SEPARATOR);
	            result.append(encodedValue);
	        }
	        return result.toString();
	 }
	
	/**
	 * A null charset falls back to ISO-8859-1; an unsupported charset name is rethrown as
	 * IllegalArgumentException.
	 */
	private static String encode(final String content, final String charset) {
        try {
			return URLEncoder.encode(content, charset != null? charset: "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
    }
}
