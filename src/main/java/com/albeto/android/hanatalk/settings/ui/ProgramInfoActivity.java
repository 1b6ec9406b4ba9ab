/*
 * Shows the installed version name. Each time the screen resumes while logged in, it asks the
 * server for the latest version through a CheckVersionTask that reports back to this activity as
 * its listener. The reply is checked for an expired ticket and for an HTTP error. The android
 * entry's version is then compared with the installed version code, and the update button is shown
 * only when the server's is higher. Pausing cancels a running check.
 */
package com.albeto.android.hanatalk.settings.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albeto.android.common.network.socket.SocketConstants;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.ui.BaseActivity;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.settings.data.CheckVersionMobileItem;
import com.albeto.android.hanatalk.settings.data.CheckVersionResult;
import com.albeto.android.hanatalk.settings.data.CheckVersionTask;

import java.util.ArrayList;

public class ProgramInfoActivity extends BaseActivity implements View.OnClickListener  {
    private TextView mPresentVerstionText;
    private Button mVersionUpdateButton;

    CheckVersionTask mCheckVersionTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_program_info);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once logged out, no check is made and the button keeps its current state.
        if (SessionManager.isLoggedOut()) {
            return;
        }

        // 버전체크를 한다.
        requestCheckVersion();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels the check started in onResume so no result is applied while paused; the next
        // resume starts a new one.
        AdvancedAsyncTask.cancel(mCheckVersionTask, true);
    }

    private void initViews() {
        findViewById(R.id.back_ib).setOnClickListener(this);

    	mVersionUpdateButton = (Button)findViewById(R.id.settings_program_info_version_update);
    	mVersionUpdateButton.setOnClickListener(this);

    	// 현재버전 표시하기위함
        mPresentVerstionText = (TextView)findViewById(R.id.settings_program_info_present_version);
        // If the package lookup throws, currentVersion stays null and string concatenation puts
        // the text null after the label.
        String currentVersion = null;
        try {
        	currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {}

        mPresentVerstionText.setText(getResources().getString(R.string.settings_program_info_present_version) + " " + currentVersion);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.settings_program_info_version_update:
        	startUpdate();
            break;

        case R.id.back_ib:
            finish();
            break;
        }
    }

    /**
     * Makes a new task on each call and keeps it in mCheckVersionTask so onPause cancels the
     * latest one; its result arrives in onAsyncTaskComplete.
     */
    private void requestCheckVersion() {
    	// 서버로 최신 버전 정보를 가지고 온다.
        mCheckVersionTask = new CheckVersionTask(this);
        mCheckVersionTask.setTaskListener(this);
        mCheckVersionTask.execute();
    }

    private void responseCheckVersion(CheckVersionResult result) {
    	if (!SessionManager.checkHttpResult(this, result.getResult())) {
			return;
		}

    	// 현재 버전
        int appVersion = 0;
        // A failed lookup leaves 0, so any positive server version then shows the button.
        try {
        	appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {}

        // 최신 버전
        int version = 0;
        // Only the first item typed android counts; with no items, or none of that type, version
        // stays 0 and the button is hidden.
        ArrayList<CheckVersionMobileItem> items = result.getItems();
        if(items != null) {
	        for(CheckVersionMobileItem res : items) {
	            if("android".equals(res.getType())) {
	                version = res.getIntegerVersion();
	                break;
	            }
	        }
        }
        // 최신 버전이 현재의 Version 보다 클때만 업데이트를 할수있도록 버튼을 활성화 시킨다.
        if(version > appVersion) {
        	// For example, installed code 12 against server version 13 enables and shows the
        	// button, while 13 against 13 hides it.
        	mVersionUpdateButton.setEnabled(true);
            mVersionUpdateButton.setVisibility(View.VISIBLE);
        } else {
        	mVersionUpdateButton.setEnabled(false);
            mVersionUpdateButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAsyncTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result) {
    	// A null result is dropped without touching the button.
    	if (result == null) {
    		return;
    	}

        if(task instanceof CheckVersionTask) {
            CheckVersionResult checkVersionResult = (CheckVersionResult)result;

            // An expired ticket is handled by SessionManager and ends processing here, before the
            // HTTP check in responseCheckVersion.
            if (SessionManager.checkTicketExpired(this, checkVersionResult.getResult())) {
    			return;
    		}

            responseCheckVersion(checkVersionResult);
        }
    }

    @Override
    public void onAsyncTaskError(AdvancedAsyncTask<?, ?, ?> task) {
    }

    @Override
    public void onAsyncTaskCancelled(AdvancedAsyncTask<?, ?, ?> task) {
        finish();
    }

    @Override
    public void onSocketError(int action, int resultCode, String resultDescription) {
        // The no-network code gets its own dialog; every other socket error code shows the general
        // network error dialog.
        if (resultCode == SocketConstants.ERROR_NO_NETWORK) {
            showNoNetworkErrorDialog(false, true);
        } else {
            showNetworkErrorDialog(false, true);
        }
    }

    /**
     * Hands the configured update address to whichever app handles a view intent for it.
     */
    private void startUpdate() {
        final Intent haIntent = new Intent();
        haIntent.setAction(Intent.ACTION_VIEW);
        haIntent.setData(Uri.parse(Config.getUpdateUrl()));
        startActivity(haIntent);
    }
}
