/*
 * Launch screen that gets runtime permissions, sets up login prerequisites and, after a short
 * delay, opens the login manager and finishes. On API 23 and above without permissions, it
 * requests them. On grant it runs the setup and resume steps itself and sets a flag so the
 * following onResume skips them; on denial it finishes. The resume step either shows a one-time
 * shortcut dialog, whose every outcome schedules the delayed start, or sets up crash logging and
 * schedules the start directly. Pausing removes the pending start message, and all key events are
 * swallowed.
 */
package com.albeto.android.hanatalk.common.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.albeto.android.common.util.ActivityUtils;
import com.albeto.android.common.util.CommonUtils;
import com.albeto.android.common.util.LocationUtils;
import com.albeto.android.common.util.log.CrashLogUtils;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.util.ActivityStarter;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.preference.PreferencesHelper;
import com.albeto.android.hanatalk.preference.SettingsPreferences;
import com.albeto.android.hanatalk.push.GCMWrapper;

public class SplashActivity extends BaseActivity
{
   /**
    * Delay in milliseconds before the login manager opens.
    */
   private static final long SPLASH_TIME = 1000;
   private static final int START_LOGIN_ACTIVITY = 0; 
   
   private Handler mHandler;
   private boolean mResumeProcessDone;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      mHandler = new Handler()
      {
        @Override
        public void handleMessage(Message msg)
        {
           if(msg.what == START_LOGIN_ACTIVITY)
             startLoginManagerActivity();
        }
      };

      // Without permissions, setup waits for onRequestPermissionsResult.
      if(checkPermssion()) {
         startLoginProcess();
      }

   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // 1000 matches the request code used in checkPermssion. A single denial finishes the
      // activity; an empty result array leaves allGranted true.
      if(requestCode == 1000) {
         boolean allGranted = true;
         for(int result:grantResults) {
            if(result == PackageManager.PERMISSION_DENIED) {
               allGranted = false;
            }
         }
         if(allGranted) {
            startLoginProcess();
            onResumeProcess();
            // The flag makes the next onResume skip onResumeProcess once, so it does not run twice
            // after the permission dialog closes.
            mResumeProcessDone = true;
         } else {
            finish();
         }
      }
   }

   private boolean checkPermssion() {
      if (Build.VERSION.SDK_INT >= 23) {
         // When the check fails, all seven permissions are requested together with code 1000, and
         // false is returned so onCreate does not start setup yet.
         boolean permission = ActivityUtils.checkPermissionAttribute(this);
         if(permission) {
            return true;
         } else {
            String[] permissionArray = new String[] {
                  Manifest.permission.WRITE_EXTERNAL_STORAGE,
                  Manifest.permission.READ_EXTERNAL_STORAGE,
                  Manifest.permission.CALL_PHONE,
                  Manifest.permission.READ_PHONE_STATE,
                  Manifest.permission.ACCESS_COARSE_LOCATION,
                  Manifest.permission.ACCESS_FINE_LOCATION,
                  Manifest.permission.READ_CONTACTS
            };

            requestPermissions(permissionArray, 1000);
            return false;
         }
      } else {
         return true;
      }
   }

   private void startLoginProcess() {
         
      try
      {
         Intent intent = getIntent();
         String action = intent.getAction();

         boolean isLauncher = false;
         // A launcher start is a MAIN action carrying the LAUNCHER category.
         if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
               && action != null
               && Intent.ACTION_MAIN.equals(action))
         {
            isLauncher = true;
         }
         
         boolean isCaught = false;
         if (!isTaskRoot() && isLauncher)
         {
            // 이미 실행 중인 태스크 위에 런처로 다시 실행된 경우 종료한다.
            isCaught = true;
         }

         if (isCaught == true)
         {
            finish();
         }
         
         setContentView(R.layout.splash_activity);

         // Stores the LocationUtils.isChina result in settings, marks the run as not crashed and
         // subscribes to push.
         mSettingsPreferences.setIsChina(LocationUtils.isChina(this));
         UserConstants.setNotCrashed(true);
         GCMWrapper.requestSubscribe(this, true);

      }
      catch (Exception e)
      {
         e.printStackTrace();
      }


   }

   @Override
   protected void onResume()
   {
      super.onResume();
      // Consumes the flag set after a grant; otherwise the resume steps run only while permissions
      // are held, so a pending request does not start login.
      if(mResumeProcessDone) {
         mResumeProcessDone = false;
      } else if(ActivityUtils.checkPermissionAttribute(this)) {
         onResumeProcess();
      }
   }

   private void onResumeProcess() {
      super.onResume();
      // On first run the shortcut dialog defers the start to its buttons and skips crash-log
      // setup; otherwise crash logging is set up and the start is scheduled right away.
      if(isFirstExecuteApp())
        showShortcutDialog();
      else
      {
         crashLogInit();
         sendMessage();
      }
   }
   
   @Override
   protected void onPause()
   {
      super.onPause();
      // A paused splash never opens the login screen; the next onResume schedules it again because
      // the first-run flag is already cleared.
      removeMessage();
   }
   
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
   }
   
   private void crashLogInit()
   {
      PackageInfo pInfo = null;
      try
      {
         // If the package lookup fails, the version part of the label is left empty.
         pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      }
      catch (PackageManager.NameNotFoundException e)
      {
      }
      
      CrashLogUtils.init(this
            , "HanaTalk_Mobile_Messenger"
            , "Android." + Config.getAffiliate() + "." + (pInfo == null ? "" : pInfo.versionName)
            , PreferencesHelper.getInstance(this).getLoginPreference().getId());
   }
  
   private boolean isFirstExecuteApp()
   {
      SettingsPreferences prefs = PreferencesHelper.getInstance(this).getSettingsPreference();
      // Returns the stored first-run flag and always clears it, so the shortcut dialog appears at
      // most once.
      boolean ret = prefs.IsFirstExecute();
      prefs.setIsFirstExecute(false);
      return ret;
   }
   
   private void sendMessage()
   {
      // Clearing first means repeated calls leave exactly one start message queued.
      removeMessage();
      mHandler.sendEmptyMessageDelayed(START_LOGIN_ACTIVITY, SPLASH_TIME);
      
   }
   
   private void removeMessage()
   {
      mHandler.removeMessages(START_LOGIN_ACTIVITY);
   }
   
   private void showShortcutDialog()
   {
      DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            String name = getResources().getString(R.string.app_name);
            // Dev builds put a different icon on the shortcut.
            int iconResourceId = Config.IsDev() ? R.mipmap.icon_blue : R.mipmap.ic_launcher;
            CommonUtils.createShortcut(SplashActivity.this, iconResourceId, name);
            
            sendMessage();
         }
      };
      
      DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            sendMessage();
         }
      };
      
      DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
      {
         @Override
         public void onCancel(DialogInterface dialog)
         {
            sendMessage();
         }
      };
      
      // Adding, cancelling and dismissing the dialog all call sendMessage, so login starts
      // whatever the choice.
      DialogCreator.createTwoButtonDialog(
            this
            , -1
            , -1
            , R.string.popup_msg_shortcut
            , R.string.popup_btn_add
            , R.string.popup_btn_cancel
            , true
            , positiveListener
            , negativeListener
            , cancelListener)
            .show();
   }
   
   private void startLoginManagerActivity()
   {
      ActivityStarter.startLoginManagerActivity(this, null);
      // Finishing removes the splash so it is not returned to.
      finish();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      // Every key, back included, is consumed here and in the three handlers below, so keys cannot
      // leave the splash.
      return true;
   }

   @Override
   public boolean onKeyLongPress(int keyCode, KeyEvent event)
   {
      return true;
   }
   
   @Override
   public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
   {
      return true;
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event)
   {
      return true;
   }
}
