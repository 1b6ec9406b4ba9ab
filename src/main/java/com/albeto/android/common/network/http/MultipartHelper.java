/*
 * Sends a multipart/form-data POST to one URL and returns the status and fully buffered reply
 * body. The setters feed one MultipartEntityBuilder. execute() then builds the body and streams it
 * at a fixed length through a counting wrapper that reports progress to the optional listener. It
 * disconnects before returning.
 */
package com.albeto.android.common.network.http;

import com.albeto.android.common.network.http.multipart.FilePart;
import com.albeto.android.common.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicHttpResponse;

/**
 * multipart/form-data POST over HttpURLConnection.
 * Body (httpmime, RFC 6532 mode so part headers are UTF-8): parameter parts as
 * "text/plain; charset=UTF-8", file parts as application/octet-stream with filename = the file's
 * name. Progress is reported as the body is written; the reply is read fully into the entity of
 * the returned response.
 */
public class MultipartHelper {

	private String mUrl;
	/**
	 * Collects the parts in the order the setters are called; nothing is sent until execute()
	 * builds the entity from it.
	 */
	private MultipartEntityBuilder mBuilder;
	private FilePart.FilePartProgressListener mProgressListener;

	public MultipartHelper(String url) {
		mUrl = url;
		mBuilder = MultipartEntityBuilder.create();
		mBuilder.setMode(HttpMultipartMode.RFC6532);
		mBuilder.setCharset(StandardCharsets.UTF_8);
	}

	public void setProgressListener(FilePart.FilePartProgressListener listener) {
		mProgressListener = listener;
	}

	public void setParameterPart(String name, String value) {
		mBuilder.addTextBody(name, value, ContentType.create("text/plain", StandardCharsets.UTF_8));
	}

	public void setFilePart(String name, String absolutePath) {
		File file = new File(absolutePath);
		mBuilder.addBinaryBody(name, file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
	}

	/**
	 * @throws IOException on connection errors and on a status other than 2xx
	 */
	public HttpResponse execute() throws Exception {
		HttpEntity entity = mBuilder.build();
		// Length of the whole encoded body, used both to fix the request length and as the
		// progress total.
		final long totalSize = entity.getContentLength();

		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			// Fixed-length mode streams the body instead of buffering it whole, and the connection
			// expects exactly totalSize bytes to be written.
			connection.setFixedLengthStreamingMode(totalSize);

			OutputStream os = new FilterOutputStream(connection.getOutputStream()) {
				private long mSent = 0;

				// Overridden because FilterOutputStream's own array write pushes each byte through
				// write(int); forwarding the chunk keeps writes whole and counts them once.
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					onSent(len);
				}

				@Override
				public void write(int b) throws IOException {
					out.write(b);
					onSent(1);
				}

				private void onSent(int len) {
					// Running total: if a 10000-byte body is written in 4096-byte chunks, the
					// listener sees 4096, 8192, then 10000 of 10000, on the thread that called
					// execute().
					mSent += len;
					if (mProgressListener != null) {
						mProgressListener.onProgress(0, mSent, totalSize);
					}
				}
			};
			try {
				entity.writeTo(os);
			} finally {
				// Closing the wrapper also closes the connection's output stream, finishing the
				// request before the status is read.
				IOUtils.closeQuietly(os);
			}

			int responseCode = connection.getResponseCode();
			if (responseCode < 200 || responseCode >= 300) {
				// The outer finally still disconnects when this is thrown.
				throw new IOException("HTTP " + responseCode + " : " + mUrl);
			}

			InputStream is = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			try {
				IOUtils.copy(is, buffer);
			} finally {
				IOUtils.closeQuietly(is);
			}

			// The protocol version is always stated as HTTP/1.1; only the code and reason phrase
			// come from the server.
			BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, responseCode,
					connection.getResponseMessage());
			response.setEntity(new ByteArrayEntity(buffer.toByteArray()));
			return response;
		} finally {
			connection.disconnect();
		}
	}
}
