package com.albeto.android.common.network.http;

import com.albeto.android.common.util.IOUtils;
import com.albeto.android.hanatalk.common.util.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;

/**
 * One HTTP request over HttpURLConnection.
 * Method 0 = GET with the parameters in the query string, 1 = POST with the parameters as an
 * application/x-www-form-urlencoded UTF-8 body. The reply is read fully, so the returned entity
 * can still be read after close().
 */
public class HttpServiceHelper {

	private static final int METHOD_GET = 0;
	private static final int METHOD_POST = 1;

	/** timeout 0 이면 사용하는 기본값 (ms) */
	private static final int DEFAULT_TIMEOUT = 30 * 1000;

	private String mUrl;
	private int mTimeout;
	private int mHttpMethod = METHOD_GET;
	private List<NameValuePair> mParameters = new ArrayList<NameValuePair>();
	private HttpURLConnection mConnection;

	/**
	 * @param timeout connect and read timeout in ms, 0 = DEFAULT_TIMEOUT
	 */
	public HttpServiceHelper(String url, int timeout) {
		mUrl = url;
		mTimeout = (timeout > 0) ? timeout : DEFAULT_TIMEOUT;
	}

	public void setHttpMethod(int httpMethod) {
		mHttpMethod = httpMethod;
	}

	/** 호출할 때마다 파라미터를 덧붙인다 */
	public void setRequestParameter(List<NameValuePair> parameters) {
		mParameters.addAll(parameters);
	}

	/**
	 * @throws IOException on connection errors and on a status other than 2xx
	 */
	public HttpEntity execute() throws IOException {
		String query = HttpUtils.format(mParameters, "UTF-8");
		String url = mUrl;

		if (mHttpMethod == METHOD_GET && query.length() > 0) {
			url = url + "?" + query;
		}

		mConnection = (HttpURLConnection) new URL(url).openConnection();
		mConnection.setConnectTimeout(mTimeout);
		mConnection.setReadTimeout(mTimeout);
		mConnection.setUseCaches(false);

		if (mHttpMethod == METHOD_POST) {
			byte[] body = query.getBytes("UTF-8");

			mConnection.setRequestMethod("POST");
			mConnection.setDoOutput(true);
			mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			mConnection.setFixedLengthStreamingMode(body.length);

			OutputStream os = mConnection.getOutputStream();
			try {
				os.write(body);
			} finally {
				IOUtils.closeQuietly(os);
			}
		}

		int responseCode = mConnection.getResponseCode();
		if (responseCode < 200 || responseCode >= 300) {
			close();
			throw new IOException("HTTP " + responseCode + " : " + mUrl);
		}

		InputStream is = mConnection.getInputStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			IOUtils.copy(is, buffer);
		} finally {
			IOUtils.closeQuietly(is);
		}

		return new ByteArrayEntity(buffer.toByteArray());
	}

	public void close() {
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
	}
}
