package com.albeto.android.common.network.http.multipart;

/**
 * File part of a multipart upload. MultipartHelper builds the part itself; this class only carries
 * the progress callback type.
 */
public class FilePart {

	public interface FilePartProgressListener {
		/**
		 * @param id        upload id (0: MultipartHelper sends one request at a time)
		 * @param size      bytes of the request body sent so far
		 * @param totalSize length of the whole request body
		 */
		void onProgress(long id, long size, long totalSize);
	}
}
