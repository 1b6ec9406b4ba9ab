/*
 * Shows who received a note, or who was copied on it, with how many have read it, and opens a
 * profile when a row is tapped. onCreate reads the note sequence from the intent and finds the
 * views. Each onResume sends a receiver-list request with that sequence, and onPause cancels it.
 * The task reports back through onAsyncTaskComplete, which checks for an expired session before
 * responseNoteReceiverList picks the CC or main list, sets the title, and installs the adapter and
 * click handler. Failures show a network or system error dialog.
 */
package com.albeto.android.hanatalk.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.log.LoggerInfo;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.ui.BaseActivity;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.note.data.NoteReceiverItem;
import com.albeto.android.hanatalk.note.data.NoteReceiverListResult;
import com.albeto.android.hanatalk.note.data.NoteReceiverListTask;
import com.albeto.android.hanatalk.settings.ui.ProfileActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 메일 수신자, 참조 수신자 리스트 액티비티
 */
public class NoteReceiverListActivity extends BaseActivity {

    private TextView mTitleText;
    private ListView mNoteReceiverList;
    /**
     * Kept so onPause can cancel the request still in flight.
     */
    private NoteReceiverListTask mNoteReceiverTask;
    private NoteReceiverListAdapter mNoteReceiverListAdapter;

    /**
     * Read from the "note_seq_no" extra and sent as the noteSeq parameter of every request; null
     * if the extra is absent.
     */
    private String mNoteSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.note_receiver_list);

        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is fetched on every resume, not only on creation, so coming back to the screen
        // shows current read states.
        requestNoteReceiverList();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the pending request when the screen leaves the foreground; the next onResume
        // starts a fresh one.
        AdvancedAsyncTask.cancel(mNoteReceiverTask, true);
    }

    /**
     * Intent에서 Data 추출
     */
    private void initData() {
        // With no intent there is no note sequence to request, so the screen is closed.
        if(getIntent() == null) {
            finish();
            return;
        }
        else {
            mNoteSeq = getIntent().getStringExtra("note_seq_no");
        }
    }

    /**
     * view 초기화
     */
    private void initView() {
        mTitleText = (TextView) findViewById(R.id.note_receiver_list_title);

        mNoteReceiverList = (ListView) findViewById(R.id.note_receiver_listview);
        mNoteReceiverList.setDivider(null);
        mNoteReceiverList.setDividerHeight(0);

        findViewById(R.id.back_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Request NoteReceiverList
     */
    private void requestNoteReceiverList() {
        // Without a valid session ticket nothing is sent and the list stays as it was.
        if (!SessionManager.isTicketValid)
            return;

        // Parameters are noteSeq, then the shared defaults from ParameterUtils, then the user's
        // language code.
        List<NameValuePair> params = ParameterUtils.createEmptyParams();
        params.add(new BasicNameValuePair("noteSeq", mNoteSeq));
        ParameterUtils.addDefaultParams(params);
        params.add(new BasicNameValuePair("defaultLanguage", UserConstants.getLanguageCode()));

        mNoteReceiverTask = new NoteReceiverListTask(this);
        // This activity receives the task's completion, cancel and error callbacks below.
        mNoteReceiverTask.setTaskListener(this);
        mNoteReceiverTask.execute(params);
    }

    /**
     * ResultObject Parsing
     */
    private void responseNoteReceiverList(NoteReceiverListResult result) {
        if (result != null && ("OK").equals(result.getResult())) {
            ArrayList<NoteReceiverItem> receivers;

            int readReceiverNum = 0;
            // The "isCC" extra picks the copied-recipient list instead of the main one; it
            // defaults to false.
            if (getIntent().getBooleanExtra("isCC", false)) {
                receivers = result.getNoteCCList();
            } else {
                receivers = result.getNoteReceiverList();
            }

            // Counts rows whose confirm flag is exactly "Y"; e.g. three receivers flagged Y, N, Y
            // put 2 and 3 into the title.
            for (NoteReceiverItem item : receivers) {
                if("Y".equals(item.getRcvCfmYn())) {
                    readReceiverNum++;
                }
            }
            mTitleText.setText(getResources().getString(R.string.note_receive, readReceiverNum, receivers.size()));
            mNoteReceiverListAdapter = new NoteReceiverListAdapter(this, receivers);
            mNoteReceiverList.setAdapter(mNoteReceiverListAdapter);

            // A final copy lets the anonymous listener capture the list; position n maps to entry
            // n, the same list the adapter shows.
            final ArrayList<NoteReceiverItem> finalReceivers = receivers;
            mNoteReceiverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    startProfileActivity(finalReceivers.get(position).getUserId(), finalReceivers.get(position).getUserName());
                }
            });
        } else {
            // A non-OK result is logged with its code before the error dialog; a null result goes
            // straight to the dialog.
            if (result != null)
                Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "result.getResult() : " + result.getResult());

            showSystemErrorDialog(true, false);
        }
    }

    private void startProfileActivity(String userId, String userName) {
        Intent intent = new Intent(NoteReceiverListActivity.this, ProfileActivity.class);
        intent.putExtra("member_info", new EmployeeInfoParcel(userId, userName, null, null));
        intent.putExtra("personal_profile", true);
        intent.putExtra("already_chat", false);     // 언제나 false
        startActivity(intent);
    }

    @Override
    public void onAsyncTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result) {
        // A null result takes the error path; the instanceof check below is then false, so nothing
        // else runs.
        if (result == null) {
            onAsyncTaskError(task);
        }

        if (result instanceof NoteReceiverListResult) {
            NoteReceiverListResult noteReceiverListResult = (NoteReceiverListResult) result;

            // An expired ticket is handled by SessionManager and the result is not shown.
            if (SessionManager.checkTicketExpired(this, noteReceiverListResult.getErrorCode()))
                return;

            responseNoteReceiverList(noteReceiverListResult);
        }
    }

    @Override
    public void onAsyncTaskCancelled(AdvancedAsyncTask<?, ?, ?> task) {
        // A cancelled receiver request closes the screen.
        if (task instanceof NoteReceiverListTask)
            finish();

    }

    @Override
    public void onAsyncTaskError(AdvancedAsyncTask<?, ?, ?> task) {
        // Only errors from the receiver task raise the network error dialog.
        if (task instanceof NoteReceiverListTask)
            showNetworkErrorDialog(true, false);
    }

}
