/*
 * Base activity for root screens that exits only on a second back press within two seconds. A back
 * press first closes the main tab drawer if it is open, then restores hidden tabs. Only after that
 * does it show a toast and queue a delayed handler message. A second press while that message is
 * still queued cancels the toast, removes socket listeners and finishes. Subclasses must supply
 * setSearchMode.
 */
package com.albeto.android.hanatalk.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

public abstract class RootActivity extends BaseActivity {
	/**
	 * Window in milliseconds for the second back press.
	 */
	private static final int FINISH_TIMEOUT = 2000;
	private static final int FINISH_ACTIVITY = 0xABC;
	
	private boolean mFinishable = false;

	private Toast mFinishToast;
	private Handler mFinishHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFinishable = true;
		mFinishToast = Toast.makeText(this, R.string.finish_message,
				Toast.LENGTH_SHORT);
		mFinishHandler = new Handler();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first down event is consumed and tracked so that onKeyUp sees isTracking; repeats
		// from holding the key go to default handling.
		if (mFinishable && (keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mFinishable && (keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking()
				&& !event.isCanceled()) {
			
			//SlideMenu 처리.
			Activity parent = getParent();
			if (parent != null && parent instanceof MainTabActivity)
			{
			   MainTabActivity mainTabActivity = (MainTabActivity)parent;
			   if (mainTabActivity.isDrawerOpen())
			   {
			      mainTabActivity.closeDrawer();
			      return true;
			   }
			}
			
			//Tab 숨김 해제 처리.
			if (parent != null && parent instanceof MainTabActivity && !MainTabActivity.isTablShow()) {
				MainTabActivity.showTabBtnLayout();
				return true;
            }
			
			// The queued message only serves as a two-second timer; the plain Handler does nothing
			// when it is delivered. For example, a press at 0 ms and another at 1500 ms finish the
			// activity, while a second press at 2500 ms just shows the toast again.
			if (mFinishHandler.hasMessages(FINISH_ACTIVITY)) {
				mFinishToast.cancel();
				mSocketClient.removeListeners();
				finish();
				return true;
			} else {
				mFinishToast.show();
				mFinishHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY,
						FINISH_TIMEOUT);
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}
	
	public abstract void setSearchMode(boolean mode);

}
