package com.albeto.android.hanatalk.chat.data;

import android.content.Context;

import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.config.Config;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * Asks for a room for new chat members (ne/chat/GetNewRoom.php, parameter empids = the other
 * members, comma-separated). The reply names the room and its room server; a 1:1 room of the same
 * two users that is still open comes back as it is.
 */
public class NewChatRoomTask extends AdvancedAsyncTask<List<NameValuePair>, Void, NewChatRoomResult> {

	public NewChatRoomTask(Context context) {
		super(context, false);
	}

	@Override
	protected NewChatRoomResult doInBackground(Context context, List<NameValuePair>... params) throws Exception {
		HttpServiceHelper serviceHelper = new HttpServiceHelper(Config.getWasUrl() + "ne/chat/GetNewRoom.php", 0);
		serviceHelper.setHttpMethod(1);
		serviceHelper.setRequestParameter(params[0]);
		HttpEntity entity = serviceHelper.execute();
		try {
			return read(NewChatRoomResult.class, entity.getContent(), false);
		} finally {
			serviceHelper.close();
		}
	}
}
