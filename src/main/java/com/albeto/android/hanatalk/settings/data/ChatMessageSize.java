/*
 * Maps a chat text size setting, stored as an index from 0 to 3, to a string resource for its
 * label and to a float size. Both arrays are ordered to match the CHAT_MESSAGE_SIZE constants, and
 * a negative or too-large index is caught and falls back to the normal entry.
 */
package com.albeto.android.hanatalk.settings.data;

import com.albeto.android.hanatalk.R;

public class ChatMessageSize {
	/** 사용자 대화글자크기 작게 - 0*/
	public static final int CHAT_MESSAGE_SIZE_SMALL = 0;
	
	/** 사용자 대화글자크기 보통 - 1*/
	public static final int CHAT_MESSAGE_SIZE_NORMAL = 1;
	
	/** 사용자 대화글자크기 크게 - 2*/
	public static final int CHAT_MESSAGE_SIZE_LARGE = 2;
	
	/** 사용자 대화글자크기 아주 크게 - 3*/
	public static final int CHAT_MESSAGE_SIZE_GREAT_LARGE = 3;
	
	private static int[] chatMessageSizeText =
			{
				R.string.settings_chat_message_size_small,
				R.string.settings_chat_message_size_normal,
				R.string.settings_chat_message_size_large,
				R.string.settings_chat_message_size_great_large
			};
	
	/**
	 * Each entry is 0.33 below a whole number, e.g. 15.0f - 0.33f gives 14.67f for the normal
	 * size.
	 */
	private static float[] chatMessageSizePixel =
			{
				13.0f -0.33f,
				15.0f - 0.33f,
				17.0f - 0.33f,
				19.0f - 0.33f
			};
	
	public static int getChatMessageSizeText (int messageSize)
	{
		try
        {
            return chatMessageSizeText[messageSize];
        }
        catch (Exception e)
        {
        	return chatMessageSizeText[CHAT_MESSAGE_SIZE_NORMAL];
        }
	}
	
	public static float getChatMessageSizePixel (int messageSize)
	{
		try
        {
			return chatMessageSizePixel[messageSize];
        }
        catch (Exception e)
        {
        	return chatMessageSizePixel[CHAT_MESSAGE_SIZE_NORMAL];
        }
	}
	
	public static int getSize()
	{
		return chatMessageSizeText.length;
	}
}
