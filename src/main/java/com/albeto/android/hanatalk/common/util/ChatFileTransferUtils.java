/*
 * Chooses a file-type icon drawable for a chat file from its extension. A static map from
 * lowercase extension to drawable id is filled once when the class loads and is looked up by
 * getFileThumbResourceId, with "etc" as the fallback key.
 */
package com.albeto.android.hanatalk.common.util;

import android.content.Context;

import com.albeto.android.common.util.StringUtils;
import com.albeto.android.hanatalk.R;

import java.util.HashMap;
import java.util.Set;

public class ChatFileTransferUtils {

	/**
	 * Rebuilt by getFileThumbResourceId if it is ever null.
	 */
	private static HashMap<String, Integer> fileImageMap;
	
	private static final String DEFAULT_EXTESION = "etc";
	
	static {
		initFileImageMap();
	}
	
	private static void initFileImageMap() {
		fileImageMap = new HashMap<String, Integer>();
		fileImageMap.put("doc", R.drawable.ic_talk_file_01);
		fileImageMap.put("docx", R.drawable.ic_talk_file_01);
		fileImageMap.put("xls", R.drawable.ic_talk_file_02);
		fileImageMap.put("xlsx", R.drawable.ic_talk_file_02);
		fileImageMap.put("ppt", R.drawable.ic_talk_file_03);
		fileImageMap.put("pptx", R.drawable.ic_talk_file_03);
		fileImageMap.put("pdf", R.drawable.ic_talk_file_04);
		fileImageMap.put("hwp", R.drawable.ic_talk_file_05);
		fileImageMap.put("avi", R.drawable.ic_talk_file_06);
		fileImageMap.put("mov", R.drawable.ic_talk_file_07);
		fileImageMap.put("mpg", R.drawable.ic_talk_file_08);
		fileImageMap.put("mpeg", R.drawable.ic_talk_file_08);
		fileImageMap.put("mp3", R.drawable.ic_talk_file_09);
		fileImageMap.put("wav", R.drawable.ic_talk_file_10);
		fileImageMap.put("jpg", R.drawable.ic_talk_file_11);
		fileImageMap.put("jpeg", R.drawable.ic_talk_file_11);
		fileImageMap.put("gif", R.drawable.ic_talk_file_12);
		fileImageMap.put("bmp", R.drawable.ic_talk_file_13);
		fileImageMap.put("txt", R.drawable.ic_talk_file_14);
		fileImageMap.put("zip", R.drawable.ic_talk_file_15);
		// The "etc" entry has to stay, because every fallback path unboxes its value and a missing
		// key would throw NullPointerException.
		fileImageMap.put("etc", R.drawable.ic_talk_file_16);
		
	}
	
	/**
	 * The extension is lowercased first, so "PDF" finds the pdf icon; an empty extension, or one
	 * with no entry such as "tar", gets the etc icon. The key scan returns the same value a direct
	 * get would.
	 */
	public static int getFileThumbResourceId(Context context, String extension) {
		if(fileImageMap == null) {
			initFileImageMap();
		}
		
		int resourceId = 0;
		if(StringUtils.isEmpty(extension)) {
			return fileImageMap.get(DEFAULT_EXTESION);
		} else {
			extension = extension.toLowerCase();
			
			Set<String> keys = fileImageMap.keySet();
			for (String key : keys) {
				if(extension.equals(key)) {
					resourceId = fileImageMap.get(key);
					return resourceId;
				}
			}
			
			return fileImageMap.get(DEFAULT_EXTESION);
		}
	}
	
}
