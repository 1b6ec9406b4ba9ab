/*
 * Runs the login screen. It fills the ID and password fields from saved preferences and sends a
 * login packet over the inherited socket client. On success it runs a fixed relay of steps before
 * opening the main tab screen: the login response starts the user-config task, then the
 * unread-note count, then the unread-notice count, then the announcement fetch, and finally an
 * online-state packet whose write opens the main tab screen. All four tasks report through
 * onAsyncTaskComplete and onAsyncTaskError, which dispatch on the task type to the next step. The
 * State field and setLoading keep the form and the Login/Cancel button in step, while cancelLogin
 * stops retries, tasks and the socket. Login results are shared with the rest of the app through
 * the static UserConstants and SessionManager fields and the login preferences.
 */
package com.albeto.android.hanatalk.login.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.common.network.socket.RetryScheme;
import com.albeto.android.common.network.socket.SocketConstants;
import com.albeto.android.common.util.ActivityUtils;
import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.StringUtils;
import com.albeto.android.common.util.log.CrashLogUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.log.LoggerInfo;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.Announcement;
import com.albeto.android.hanatalk.common.data.AppApkDownloadTask;
import com.albeto.android.hanatalk.common.ui.BaseActivity;
import com.albeto.android.hanatalk.common.ui.DialogCreator;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.login.data.AnnouncementResult;
import com.albeto.android.hanatalk.login.data.AnnouncementTask;
import com.albeto.android.hanatalk.login.data.InitOnlineRequestPacket;
import com.albeto.android.hanatalk.login.data.LoginRequestPacket;
import com.albeto.android.hanatalk.login.data.LoginResponsePacket;
import com.albeto.android.hanatalk.login.data.UserConfigInfo;
import com.albeto.android.hanatalk.login.data.UserConfigResult;
import com.albeto.android.hanatalk.login.data.UserConfigTask;
import com.albeto.android.hanatalk.note.data.UnreadNoteCountResult;
import com.albeto.android.hanatalk.note.data.UnreadNoteCountTask;
import com.albeto.android.hanatalk.preference.PreferencesHelper;
import com.albeto.android.hanatalk.provider.DatabaseConstants;
import com.albeto.android.hanatalk.push.GCMWrapper;
import com.albeto.android.hanatalk.push.NotificationUtils;
import com.albeto.android.hanatalk.settings.data.NoticeUnreadCountResult;
import com.albeto.android.hanatalk.settings.data.NoticeUnreadCountTask;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Launch this activity to select an available login username / password.
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener
{
    /**
     * UI Components
     */
    private RelativeLayout mFocusLayout;
    private EditText mLoginId;
    /**
     * Clear button for the ID field; both the text watcher and onFocusChange show it only while
     * the field has focus and contains text.
     */
    private ImageView mLoginIdDeleteBtn;
    private EditText mLoginPwd;
    private ImageView mLoginPwdDeleteButton;
    /**
     * Doubles as the Cancel button while LOADING; onClick reads mState to decide which action a
     * press means.
     */
    private Button mLoginButton;
    /**
     * Progress layout shown in place of the ID, password and settings rows while a login is
     * LOADING.
     */
    private LinearLayout mLoginLoadingLayout;

    // Data
    private String mId;
    /**
     * mId and mPassword hold the credentials loaded from preferences, or the ones last read from
     * the fields in requestLogin; after the server replies they are written to preferences and
     * UserConstants.
     */
    private String mPassword;

    // Definition of Login State
    private enum State
    {
        /**
         * UNKNOWN lasts only until the first onResume, whose cancelLogin call moves the form to
         * INPUT through setLoading(false).
         */
        UNKNOWN,
        INPUT,
        LOADING
    }

    /**
     * Read by onClick and onKeyUp to decide whether the button or Back starts a login or cancels
     * one; only setLoading changes it.
     */
    private State mState = State.UNKNOWN;
    /**
     * Set from the launching intent's boolean extra and consumed once in onResume.
     */
    private boolean mIsRequiredUpdate = false;

    //===============================================================
    // Variables for Retrying
    //===============================================================

    /**
     * Timer for Retrying
     */
    private Handler mRetryHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Each delayed message with what 0 re-enters requestLogin to look for the push target
            // ID again; removeMessages(0) in onPause and cancelLogin drops a pending retry. The
            // no-argument Handler binds to the looper of the thread that constructs the activity,
            // so the retry runs on the UI thread.
            requestLogin();
        }
    };

    /**
     * Retry counter for obtaining the push target ID
     */
    private int mRetryCount;

    /**
     * Maximum retry count for obtaining the push target ID
     */
    private final int mMaxRetryCount = 5;

    //===============================================================
    // Lifecycle
    //===============================================================

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // Deletes issued after a successful login run through this handler, off the UI thread.
        mQueryHandler = new QueryHandler(getContentResolver());

        initViews();
        initViewListeners();

        final Intent i = getIntent();
        if (i != null) {
            // When the extra is absent, the default false leaves the update flow off.
            mIsRequiredUpdate = i.getBooleanExtra("required_update", false);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (mIsRequiredUpdate) {
            // Cleared before appUpdate so that a later onResume of the same activity does not
            // start the download again.
            mIsRequiredUpdate = false;

            appUpdate();
        }

        // Cancel notifications
        NotificationUtils.cancelNotifications(this);

        // Set up the login form.
        loadDataFromPreferences();

        setIdAndPasswordEditText();
        // Runs on every resume, so returning to this screen shows the input form after the socket
        // client has been disconnected, a pending retry dropped, the tasks cancelled and
        // SessionManager marked logged out.
        cancelLogin();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Stops a scheduled retry and the chain's tasks while the screen is hidden; the socket
        // client is left as it is, and the next onResume resets everything through cancelLogin.
        mRetryHandler.removeMessages(0);
        cancelTasks();
    }

    //===============================================================
    // UI Methods
    //===============================================================

    /**
     * Initialize view.
     */
    public void initViews()
    {
        mFocusLayout = (RelativeLayout) findViewById(R.id.id_layout);
        mLoginId = (EditText) findViewById(R.id.login_id_text);
        mLoginIdDeleteBtn = (ImageView) findViewById(R.id.login_id_delete_button);
        // Both clear buttons and the loading layout start hidden, and the button stays disabled
        // until the text watchers see both fields filled.
        mLoginIdDeleteBtn.setVisibility(View.GONE);
        mLoginPwd = (EditText) findViewById(R.id.login_pass_text);
        mLoginPwdDeleteButton = (ImageView) findViewById(R.id.login_pass_delete_button);
        mLoginPwdDeleteButton.setVisibility(View.GONE);
        mLoginLoadingLayout = (LinearLayout) findViewById(R.id.login_loading);
        mLoginLoadingLayout.setVisibility(View.GONE);
        mLoginButton = (Button) findViewById(R.id.login_button);
        mLoginButton.setEnabled(false);

        mLoginButton.setText(R.string.login);
    }

    /**
     * Initialize UI Listeners.
     */
    private void initViewListeners()
    {
        mLoginId.setOnFocusChangeListener(this);
        mLoginId.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The clear button appears only when the ID has text and focus, so a setText while
                // the field is unfocused, as in onResume, keeps it hidden.
                if ((s.length() > 0) && mLoginId.isFocused())
                {
                    mLoginIdDeleteBtn.setVisibility(View.VISIBLE);
                }
                else
                {
                    mLoginIdDeleteBtn.setVisibility(View.GONE);
                }
                // Every edit re-checks whether both fields are non-empty.
                updateLoginButton();
            }

            public void afterTextChanged(Editable s)
            {
            }
        });
        mLoginIdDeleteBtn.setOnClickListener(this);

        mLoginPwd.setOnFocusChangeListener(this);

        mLoginPwd.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if ((s.length() > 0) && mLoginPwd.isFocused())
                {
                    mLoginPwdDeleteButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    mLoginPwdDeleteButton.setVisibility(View.GONE);
                }

                updateLoginButton();

            }

            public void afterTextChanged(Editable s)
            {

            }
        });
        mLoginPwd.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The IME Go action on the password field acts like the Login button; returning
                // false leaves the action unconsumed, so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO)
                {
                    startLogin();
                }
                return false;
            }
        });
        mLoginPwdDeleteButton.setOnClickListener(this);

        mLoginButton.setOnClickListener(this);
    }

    //===============================================================
    // Data Methods
    //===============================================================

    /**
     * Load login data from LoginPreference.
     */
    private void loadDataFromPreferences()
    {
        mId = mLoginPreferences.getInputId();
        mPassword = mLoginPreferences.getPassword();
    }

    /**
     * Save login data to LoginPreference.
     */
    private void saveDataToPreferences()
    {
        // Reads the server-assigned ID, thread ID and nickname back from UserConstants, so on
        // success it must run after saveDataToUserConstants; on the update and auth-failure paths
        // it stores whatever UserConstants already held.
        mLoginPreferences.setId(UserConstants.getId());
        mLoginPreferences.setInputId(mId);
        mLoginPreferences.setPassword(mPassword);
        mLoginPreferences.setThreadId(UserConstants.getThreadId());
        mLoginPreferences.setNickname(UserConstants.getNickname());
    }

    /**
     * Save login data to UserConstants.
     */
    private void saveDataToUserConstants(String threadId, String id, String nickname, String ticket)
    {
        UserConstants.setThreadId(threadId);
        UserConstants.setId(id);
        // The entered ID and password come from the fields, while threadId, id, nickname and
        // ticket come from the login response.
        UserConstants.setInputId(mId);
        UserConstants.setPassword(mPassword);
        UserConstants.setNickname(nickname);
        UserConstants.setTicket(ticket);
    }

    /**
     * Initialize identity string and password string.
     */
    private void setIdAndPasswordEditText()
    {
        mLoginId.setText(mId);

        // An empty saved password, for example one erased after an authentication failure, leaves
        // the password field as it is.
        if (!TextUtils.isEmpty(mPassword))
        {
            mLoginPwd.setText(mPassword);
        }

        // Keep the input fields unfocused when the login form is shown again
        mFocusLayout.requestFocus();//set focus on root layout
        mFocusLayout.requestFocusFromTouch(); //allow this view to be set focus if view in touch mode
    }

    /**
     * Check if user enters identity.
     * 
     * @return boolean
     */
    private boolean hasId()
    {
        // EditText.length() counts the characters of the current text, so whitespace alone counts
        // as an entry.
        return mLoginId.length() > 0;

    }

    /**
     * Check if user enters password.
     * 
     * @return boolean
     */
    private boolean hasPassword()
    {
        return mLoginPwd.length() > 0;
    }

    /**
     * Check if user enters identity and password.
     * 
     * @return boolean
     */
    private boolean isLoginAvailable()
    {
        return hasId() && hasPassword();
    }

    /**
     * Update login button.
     */
    private void updateLoginButton()
    {
        // Called from both text watchers, the clear buttons and setLoading(false), which ties the
        // button to the field contents while in INPUT.
        if (isLoginAvailable())
        {
            mLoginButton.setEnabled(true);
        }
        else
        {
            mLoginButton.setEnabled(false);
        }
    }

    /**
     * General attribute setting for UI components
     * 
     * @param isEnable
     */
    private void setComponentEnable(boolean isEnable)
    {
        // Disables all inputs; both branches of setLoading then set the button's enabled state
        // again themselves.
        mLoginId.setEnabled(isEnable);
        mLoginIdDeleteBtn.setEnabled(isEnable);
        mLoginPwd.setEnabled(isEnable);
        mLoginPwdDeleteButton.setEnabled(isEnable);
        mLoginButton.setEnabled(isEnable);
    }

    /**
     * Toggle login data and loading layout.
     * 
     * @param isLoading
     */
    private void setLoading(boolean isLoading)
    {
        if (isLoading)
        {
            // In LOADING the inputs are disabled and hidden, and the same button becomes Cancel,
            // which is why it is re-enabled after setComponentEnable(false).
            mState = State.LOADING;
            setComponentEnable(false);
            mLoginLoadingLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.login_setting_layout).setVisibility(View.GONE);
            findViewById(R.id.id_layout).setVisibility(View.GONE);
            findViewById(R.id.pw_layout).setVisibility(View.GONE);
            mLoginButton.setText(R.string.login_btn_cancel);
            mLoginButton.setEnabled(true);
        }
        else
        {
            // setComponentEnable(true) enables the button unconditionally, so updateLoginButton
            // runs last to disable it again when a field is empty.
            mState = State.INPUT;
            setComponentEnable(true);
            mLoginLoadingLayout.setVisibility(View.GONE);
            findViewById(R.id.login_setting_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.id_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.pw_layout).setVisibility(View.VISIBLE);
            mLoginButton.setText(R.string.login);

            updateLoginButton();
        }
    }

    //===============================================================
    // Events
    //===============================================================

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Handle back with KeyUp event
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Tracking the first Back press lets onKeyUp see isTracking(); returning true consumes
            // the down event so the default handler does not act on it.
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {        
        // Back while LOADING aborts the login and keeps the activity open; in any other state the
        // default handler runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            // Cancel process if state is LOADING by Back press, otherwise do default event handler.
            if (mState == State.LOADING) {
                cancelLogin();
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.login_button:
                // Hides the keyboard for both fields, whichever one owns it.
                ActivityUtils.hideKeyPad(this, mLoginId);
                ActivityUtils.hideKeyPad(this, mLoginPwd);

                // INPUT starts a login; any other state, which is LOADING once onResume has run,
                // cancels it.
                if (mState == State.INPUT) {
                    startLogin();
                }
                else {
                    cancelLogin();
                }
                break;
            case R.id.login_id_delete_button:
                // Clearing the text also fires the text watcher, which hides the clear button
                // because the text is now empty.
                mLoginId.setText(null);
                updateLoginButton();
                break;
            case R.id.login_pass_delete_button:
                mLoginPwd.setText(null);
                updateLoginButton();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        switch (v.getId())
        {
            case R.id.login_id_text:
                // Hidden first, then shown again only if the field gained focus while holding
                // text.
                mLoginIdDeleteBtn.setVisibility(View.GONE);
                if ((mLoginId.getText().length() > 0) && hasFocus)
                {
                    mLoginIdDeleteBtn.setVisibility(View.VISIBLE);
                }
                else
                {
                    mLoginIdDeleteBtn.setVisibility(View.GONE);
                }
                break;

            case R.id.login_pass_text:
                mLoginPwdDeleteButton.setVisibility(View.GONE);
                if ((mLoginPwd.getText().length() > 0) && hasFocus)
                {
                    mLoginPwdDeleteButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    mLoginPwdDeleteButton.setVisibility(View.GONE);
                }
                break;

        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Moving focus to the button whenever the window regains focus keeps both fields
            // unfocused, so onFocusChange hides their clear buttons until the user taps a field.
            mLoginButton.requestFocus();
        }
    }

    //===============================================================
    // Login
    //===============================================================

    /**
     * Start the login procedure after the enter key or Login button is pressed.
     */
    private void startLogin()
    {
        // Both the Go key and the Login button arrive here; if either field is empty, it shows an
        // alert and focuses the ID field instead of sending anything.
        if (isLoginAvailable())
        {
            ActivityUtils.hideKeyPad(this, mLoginPwd);

            requestLogin();
        }
        else
        {
            DialogCreator.createSingleButtonDialog(this, android.R.drawable.ic_dialog_alert,
                            R.string.popup_title_account_info_error, R.string.popup_msg_check_id_pwd,
                            R.string.popup_btn_confirm, null)
                    .show();

            mLoginId.requestFocus();
        }
    }

    private void cancelLogin()
    {
        // Cancel login
        setLoading(false);
        // Resetting the count gives the next attempt the full budget of push-ID retries.
        mRetryHandler.removeMessages(0);
        mRetryCount = 0;
        // Detaches this activity from the socket client and disconnects it, then cancels whichever
        // step of the post-login chain is running.
        mSocketClient.removeListeners();
        mSocketClient.disconnect();
        cancelTasks();
        SessionManager.isLoggedIn = false;

        // Resets the badge count to 0 together with the logged-out flag.
        NotificationUtils.setSamsungBadgeCount(this, 0);
    }

    private void cancelTasks()
    {
        // Cancels the four task fields that the post-login chain fills in order.
        AdvancedAsyncTask.cancel(mUserConfigTask, true);
        AdvancedAsyncTask.cancel(mUnreadNoteCountTask, true);
        AdvancedAsyncTask.cancel(mNoticeUnreadCountTask, true);
        AdvancedAsyncTask.cancel(mAnnouncementTask, true);
    }

    /**
     * Start Login.
     */
    private void requestLogin()
    {
        // Shows the loading form at the start of every attempt, including each delayed retry.
        setLoading(true);

        String targetId = mLoginPreferences.getTargetId();
        String jpushId = mLoginPreferences.getJpushId();

        // A saved target ID is used first, then the saved jpush ID; with neither, the method
        // re-subscribes and schedules itself again. For example, mRetryCount values 0 to 4 pass
        // the check and each schedules a retry 2000 ms later, so five retries span about 10
        // seconds; on the sixth call the count is 5, the check fails, the count becomes 6 and the
        // login goes ahead without a push ID.
        if (TextUtils.isEmpty(targetId)) {
            if (TextUtils.isEmpty(jpushId)) {
                // Retry while the push target ID is not available.
                if (mRetryCount++ < mMaxRetryCount) {
                    GCMWrapper.requestSubscribe(this, false);
                    mRetryHandler.sendEmptyMessageDelayed(0, 2000);
                    return;
                } else {
                    Logger.e("HanaTalk", "Failed to get NPush Target ID");
                }
            } else {
                targetId = jpushId;
            }

        } else {
            // for Retry
            mRetryCount = 0;
        }

        // With the China setting on, a non-empty jpush ID overrides any saved target ID.
        if (mSettingsPreferences.IsChina() && (jpushId != null) && !jpushId.isEmpty()) {
            targetId = jpushId;
        }
        // Only null becomes the literal unknown; an empty string is sent as it is.
        if (targetId == null) {
            targetId = "unknown";
        }

        //-------------------------------------------------------------------------
        // Sending REQ_LOGIN Packet
        //-------------------------------------------------------------------------

        SessionManager.offlineEveryone(this);

        // get login ID and Pass
        mId = mLoginId.getText().toString();
        // The packet takes the credentials from the fields, not from the preference values; these
        // overwrite mId and mPassword, which are saved later.
        mPassword = mLoginPwd.getText().toString();

        PackageInfo pInfo = null;

        try
        {
            // A failed package lookup leaves pInfo null, so the version part of the OS string is
            // empty.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }

        String disPlay = Build.DISPLAY;
        String model = Build.MODEL;

        if (disPlay == null)
        {
            disPlay = "unknown";
        }

        if (model == null)
        {
            model = "unknown";
        }

        // Format: NtalkAndroid,<version>|<display>|<model>|<affiliate>
        String OSVersion = "NtalkAndroid" + ","
                + (pInfo == null ? "" : pInfo.versionName) + "|"
                + disPlay + "|"
                + model + "|"
                + Config.getAffiliate();

        if (StringUtils.isEmpty(OSVersion))
        {
            OSVersion = "NtalkAndroid,1.0.0.0|unknown|unknown|examplecorp";
        }


        // Prefix the affiliate to the input ID
        String inputID = Config.getAffiliate() + "\\" + mId;

        LoginRequestPacket requestLoginPacket = new LoginRequestPacket();
        requestLoginPacket.setUserId(inputID);

        
        // The password is set together with the prefixed ID, which also goes with the target ID
        // and phone number below.
        if (StringUtils.isEmpty(mPassword))
        {
        	requestLoginPacket.setUserPwd("", inputID);
        }
              
        else
        {
        	requestLoginPacket.setUserPwd(mPassword, inputID);
        }

        requestLoginPacket.setOsVersion(OSVersion);
        requestLoginPacket.setCountryCode(82);
        requestLoginPacket.setTargetId(targetId, inputID);
        // Placeholder phone number
        requestLoginPacket.setPhoneNumber("010-0000-0000", inputID);
  

        // Connect and send the request
        mSocketClient.addEventListener(this);
        // Registers this activity before connecting, so the reply reaches onSocketRead as id 33025
        // and failures reach onSocketError.
        mSocketClient.connect(this, Config.getServerIp(), Config.getServerPort(), true,
        		RetryScheme.FAST_RETRY_SCHEME);
        // The request is written with id 257; the flow resumes only when the reply arrives in
        // onSocketRead.
        mSocketClient.writePacket(257, requestLoginPacket.getBytes());
    }

    /**
     * Process the Response after requesting login.
     * 
     * @param loginResponsePacket
     */
    private void responseLogin(LoginResponsePacket loginResponsePacket)
    {
        // The response code picks one of four paths: success continues the chain, the update code
        // keeps the credentials and offers an update, the authentication codes erase the saved
        // password, and any other code shows the retry/exit dialog without saving.
        int result = loginResponsePacket.getWasResCode();

        switch (result)
        {
            case LoginResponsePacket.LOGIN_SUCCESS:
            case LoginResponsePacket.LOGIN_SUCCESS_FIRST:

            	Logger.d("LoginActivity", "LOGIN RESULT: " +
                      result + " / " + loginResponsePacket.getName() +
                      " / " + loginResponsePacket.getNickname());
            	
                // Create My Thread
                ContentValues values = new ContentValues();
                // Inserts a thread row keyed by the user's unique ID from the response.
                String ThreadKey = loginResponsePacket.getUniqueId();
                values.put("emp_id", ThreadKey);
                Uri uri = SqliteWrapper.insert(this, getContentResolver(),
                        DatabaseConstants.Threads.CONTENT_URI, values);
                // The new row's ID is the last path segment of the returned URI; for example, a
                // URI ending in /7 gives 7.
                String threadId = uri.getLastPathSegment();

                // Remove previous Threads and outdated search histories
                deleteThreads(threadId);
                // Both deletes are queued on the async handler and not awaited, so the chain
                // continues at once.
                deleteOldSearchHistories();

                String id = loginResponsePacket.getUniqueId();
                String nickname = loginResponsePacket.getNickname();

                // Save ticket information after login success
                String ticket  = loginResponsePacket.getTicket();
                // Must run before saveDataToPreferences, which reads the new ID, thread ID and
                // nickname back from UserConstants.
                saveDataToUserConstants(threadId, id, nickname, ticket);
                
                saveDataToPreferences();

                // Set count badge for the result of login
                SessionManager.isLoggedIn = true;
                SessionManager.isTicketValid = true;
                // Sets the chat unread count from the response; -1 is passed for the other two
                // counts.
                SessionManager.updateUnreadCount(this, loginResponsePacket.getUnreadChatCount(), -1,
                        -1);
                
                // Runs after saveDataToPreferences, so the crash log picks up this login's ID from
                // the login preferences.
                crashLogInit();

                // Login was successful
                requestUserConfig();
                break;
            case LoginResponsePacket.LOGIN_FAIL_UPDATE:
                Logger.i("LoginActivity", "LOGIN ERROR: 0x" + Integer.toHexString(result)
                        + " / " + loginResponsePacket.getWasErrorStr());
                // Keeps the entered credentials saved, password included, before the update dialog
                // appears.
                saveDataToPreferences();
                showUpdateDialog();
                break;
            // Errors that require re-entering the password
            case LoginResponsePacket.LOGIN_AUTH_FAIL:
            case LoginResponsePacket.LOGIN_AUTH_TICKET_EXPIRED:
            case LoginResponsePacket.LOGIN_AUTH_EMAIL_DUPLICATION:
            case LoginResponsePacket.LOGIN_AUTH_INVALID_TEANAT:
                Logger.e("LoginActivity", "LOGIN ERROR: 0x" + Integer.toHexString(result)
                        + " / " + loginResponsePacket.getWasErrorStr());
                // Clearing mPassword before saving erases the stored password, so the next
                // onResume does not refill the password field.
                mPassword = "";
                saveDataToPreferences();
                showLoginInfoErrorDialog();
                break;
            // Show other kinds of errors
            default:
                Logger.e("LoginActivity", "LOGIN ERROR: 0x" + Integer.toHexString(result)
                        + " / " + loginResponsePacket.getWasErrorStr());
                // Other codes neither save preferences nor clear the password.
                showLoginErrorDialog();
        }
    }

    private void crashLogInit()
        {
            PackageInfo pInfo = null;
            try
            {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            }
            catch (PackageManager.NameNotFoundException e){}

            // The version label reads Android.<affiliate>.<versionName>, for example
            // Android.corp.2.0.1; a failed lookup leaves the version part empty, as in
            // Android.corp.
            CrashLogUtils.init(
                    this, 
                    "HanaTalk_Mobile_Messenger",
                    "Android." + Config.getAffiliate() + "." + (pInfo == null ? "" : pInfo.versionName),
                    PreferencesHelper.getInstance(this).getLoginPreference().getId());
        
        }
    
    /**
     * Delete all history of threads.
     * 
     * @param key AppThreadKey
     */
    private void deleteThreads(String key) {
        // Example: key 7 gives the selection _id<>7, which removes every thread row except the one
        // just inserted for this login.
        String where = "_id" + "<>" + key;
        mQueryHandler.startDelete(TOKEN_DELETE_THREADS, null, DatabaseConstants.Threads.CONTENT_URI,
                where, null);
    }

    /**
     * Delete search histories older than 30 days.
     */
    private void deleteOldSearchHistories(){
        // 30 days in milliseconds is 2,592,000,000, which is above the int maximum of
        // 2,147,483,647, so the 30L literal keeps the product in long arithmetic. Rows whose
        // search_ymdt is below now minus that span are deleted.
        long date = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000; 
        mQueryHandler.startDelete(TOKEN_DELETE_SEARCH_HISTORY, null,
                DatabaseConstants.Search.CONTENT_URI, "search_ymdt" + "<"
                        + date, null);
    }

    // Async query for asynchronous execution
    private QueryHandler mQueryHandler;
    /**
     * Tokens passed to startDelete identify the operation in the completion callbacks.
     */
    public static final int TOKEN_DELETE_THREADS = 982733;
    public static final int TOKEN_DELETE_SEARCH_HISTORY = 893782;
    public static final int TOKEN_OFFLINE_EVERYONE = 382924;

    /**
     * The completion callbacks are empty, so delete results are never read.
     */
    private final class QueryHandler extends AsyncQueryHandler
    {
        public QueryHandler(ContentResolver res)
        {
            super(res);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result)
        {

        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result)
        {
        }
    }

    // ==========================================================
    // Analyzing user data
    // ==========================================================

    private UserConfigTask mUserConfigTask;

    /**
     * Request an individual setup value.
     */
    public void requestUserConfig()
    {
        // mbl_type and mbl_version are added only when the package lookup succeeds; otherwise the
        // request goes out with only the parameters createParams supplied.
        List params = ParameterUtils.createParams();
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            params.add(new BasicNameValuePair("mbl_type", "1"));
            params.add(new BasicNameValuePair("mbl_version", packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("SessionManager", "fail to get hanatalk version info");
        }
        mUserConfigTask = new UserConfigTask(this);
        mUserConfigTask.setTaskListener(this);
        // The result returns through onAsyncTaskComplete, which routes a UserConfigTask to
        // responseUserConfig.
        mUserConfigTask.execute(new List[] { params });
    }

    /**
     * Receive and process an individual setup response.
     * 
     * @param userConfigResult
     */
    public void responseUserConfig(UserConfigResult userConfigResult)
    {
        // A null result or missing user info stops the chain with the retry/exit dialog; a result
        // that checkHttpResult rejects skips storing the settings but still continues the chain.
        if (userConfigResult == null)
        {
            showLoginErrorDialog();
            return;
        }

        if (SessionManager.checkHttpResult(this, userConfigResult.getResult()))
        {
            UserConfigInfo info = userConfigResult.getUserInfo();
            if (info == null)
            {
                showLoginErrorDialog();
                return;
            }
            // user setting saved in SessionManager
            SessionManager.setUserInfo(this, info);

            // push enable saved in SessionManager 
            SessionManager.setPushEnable(this, info.getChatPushEnable(), info.getNotePushEnable());

            // set user menu authorities
            SessionManager.setAuthorities(this, info.getFunctionList());

            // save etiquette setting
            SessionManager.setEtiquetteEnable(this, info.getEtiquetteYn());
            SessionManager.setEtiquetteTime(this, info);

            // A non-numeric user level throws inside this try, which leaves mUserLevel as it was
            // and also skips the hash code default below; the chain still continues.
            try
            {
            	// set UserLevel
                UserConstants.mUserLevel = Integer.parseInt(info.getuser_lv());
                PreferencesHelper.getInstance(this).getSettingsPreference()
                        .setHashCodeDefaultValue(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        // get chat message size
        int chatMessageSize = mSettingsPreferences.getChatMessageSize();
        // The chat message size comes from saved settings on every path that reaches here, whether
        // or not the config result passed checkHttpResult.
        UserConstants.setChatMessageSize(chatMessageSize);

        // request Unread note count
        requestUnreadNoteCount();
    }

    // ==========================================================
    // Unread Note count
    // ==========================================================

    private UnreadNoteCountTask mUnreadNoteCountTask;

    /**
     * Request that the unread note count is received.
     */
    private void requestUnreadNoteCount()
    {
        List params = ParameterUtils.createEmptyParams();
        // The unread note request carries the language code plus the default parameters.
        params.add(new BasicNameValuePair("defaultLanguage", UserConstants.getLanguageCode()));
        ParameterUtils.addDefaultParams(params);

        // execute request
        mUnreadNoteCountTask = new UnreadNoteCountTask(this);
        mUnreadNoteCountTask.setTaskListener(this);
        mUnreadNoteCountTask.execute(new List[] { params });
    }

    /**
     * Receive information about the unread note count.
     * 
     * @param unreadNoteCountResult
     */
    private void responseUnreadNoteCount(final UnreadNoteCountResult unreadNoteCountResult)
    {
        // Request unread notice count
        requestUnreadNoticeCount();
    }

    // ==========================================================
    // Unread Notice count
    // ==========================================================

    private NoticeUnreadCountTask mNoticeUnreadCountTask;

    /**
     * Request account notification count.
     */
    private void requestUnreadNoticeCount()
    {
        List params = ParameterUtils.createParams();
        ParameterUtils.addNoticeDefaultParams(params);
        // noticeSeq carries the unread notice ID held by SessionManager, sent with the notice
        // default parameters.
        params.add(new BasicNameValuePair("noticeSeq", SessionManager.getUnreadNoticeId(this)));

        // Execute request
        mNoticeUnreadCountTask = new NoticeUnreadCountTask(this);
        mNoticeUnreadCountTask.setTaskListener(this);
        mNoticeUnreadCountTask.execute(new List[] { params });
    }

    /**
     * Process account notification count.
     * 
     * @param result
     */
    private void responseNoticeUnreadCount(NoticeUnreadCountResult result)
    {
        // The count result is not read here; the chain moves straight on to the announcement.
        requestAnnouncement();
    }

    //===============================================================
    // Announcement
    //===============================================================

    private AnnouncementTask mAnnouncementTask;

    private void requestAnnouncement()
    {
        List params = ParameterUtils.createParams();
        ParameterUtils.addNoticeDefaultParams(params);
        // Add custcoID
        params.add(new BasicNameValuePair("custcoId", Config.getAffiliate()));
        mAnnouncementTask = new AnnouncementTask(this, false);
        mAnnouncementTask.setTaskListener(this);
        mAnnouncementTask.execute(new List[] { params });
    }

    private void responseAnnouncement(AnnouncementResult announcementResult)
    {
        // A null announcement result is skipped, and the chain still sends the online packet.
        if (announcementResult != null)
        {
            Announcement.getInstance().setAnnouncement(this, announcementResult);
        }

        sendInitOnline();
    }

    //===============================================================
    // Initialize Online State
    //===============================================================
    
    private void sendInitOnline()
    {
        // Last step of the chain: connect is called again with this activity as listener before
        // request 1025 is written.
        InitOnlineRequestPacket initOnlineRequestPacket = new InitOnlineRequestPacket();

        initOnlineRequestPacket.setFlag(11);
        initOnlineRequestPacket.setStatus(1);
        // set nickname
        initOnlineRequestPacket.setNickname(UserConstants.getNickname());
        mSocketClient.addEventListener(this);
        mSocketClient.connect(this, Config.getServerIp(), Config.getServerPort(), true,
                RetryScheme.FAST_RETRY_SCHEME);
        mSocketClient.writePacket(1025, initOnlineRequestPacket.getBytes());
    }

    @Override
    public void onSocketWrite(int requestId)
    {
        switch (requestId)
        {
			case 1025:
			    // The write confirmation for 1025, not a read reply, ends the login: the logged-in
			    // preference is set and the main tab screen replaces this one.
			    mLoginPreferences.setIsLogin(true);
			    startMainTabActivity();
			    break;
        }
    }

    @Override
	public void onSocketRead(int responseId, byte[] body)
	{
    	switch (responseId) 
    	{
    		// Only id 33025, the reply to the login request, is handled; other ids are ignored.
    		case 33025:
    			responseLogin(new LoginResponsePacket(body));
                break;
    	}
     
	}

    //===============================================================
    // Socket Error
    //===============================================================

    @Override
    public void onSocketError(int responseId, int error, String error_message)
    {
        // Network error
        if (error == SocketConstants.ERROR_NO_NETWORK)
        {
            // A no-network error resets the form and shows the no-network dialog; every other
            // error goes to the retry/exit dialog, which calls cancelLogin itself.
            cancelLogin();
            showNoNetworkErrorDialog(false, true);
        }
        else
        {
            showLoginErrorDialog();
        }
    }

    //===============================================================
    // Async task results
    //===============================================================

    @Override
    public void onAsyncTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result)
    {
        // Sends each finished task of the chain, by type, to its response method, which starts the
        // next step.
        if (task instanceof UserConfigTask)
        {
            responseUserConfig((UserConfigResult) result);
        }
        else if (task instanceof UnreadNoteCountTask)
        {
            responseUnreadNoteCount((UnreadNoteCountResult) result);
        }
        else if (task instanceof NoticeUnreadCountTask)
        {
            responseNoticeUnreadCount((NoticeUnreadCountResult) result);
        }
        else if (task instanceof AnnouncementTask)
        {
            responseAnnouncement((AnnouncementResult) result);
        }
    }

    @Override
    public void onAsyncTaskCancelled(AdvancedAsyncTask<?, ?, ?> task)
    {

    }

    @Override
    public void onAsyncTaskError(AdvancedAsyncTask<?, ?, ?> task)
    {
        // A user config failure stops the chain with the retry/exit dialog. Failures of the three
        // later steps are logged and the chain moves on, so login still completes without the
        // counts or the announcement.
        if (task instanceof UserConfigTask)
        {
            Logger.w(LoggerInfo.getInstance().getClassAndMethodName(),
                    "UserConfigTask_error");
            removeWaitForUserConfig();
            showLoginErrorDialog();
        }
        else if (task instanceof UnreadNoteCountTask)
        {
            Logger.w(LoggerInfo.getInstance().getClassAndMethodName(),
                    "UnreadNoteCountTask_error");
            requestUnreadNoticeCount();
        }
        else if (task instanceof NoticeUnreadCountTask)
        {
            Logger.w(LoggerInfo.getInstance().getClassAndMethodName(),
                    "NoticeUnreadCountTask_error");
            requestAnnouncement();
        }
        else if (task instanceof AnnouncementTask)
        {
            Logger.w(LoggerInfo.getInstance().getClassAndMethodName(),
                    "AnnouncementTask_error");
            sendInitOnline();
        }
    }

    //===============================================================
    // Dialogs
    //===============================================================

    private void showLoginInfoErrorDialog()
    {
        // Process Login Errors
        cancelLogin();
        mSocketClient.disconnect();
        // After the login reset, any dialog held in mDialog is dismissed and replaced by the
        // credential error dialog.
        dismissDialog();
        mDialog = DialogCreator.createLoginErrorDialog(this, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Confirming returns to the input form with an empty password field.
                setLoading(false);
                mLoginPwd.setText(null);
            }
        });
        mDialog.show();
    }

    private void showLoginErrorDialog()
    {
        // Process Login Errors
        cancelLogin();
        mSocketClient.disconnect();
        dismissDialog();
        mDialog = DialogCreator.createTwoButtonDialog(this,
                android.R.drawable.ic_dialog_info, R.string.popup_title_login_network_error,
                R.string.popup_msg_login_network_error, R.string.popup_btn_retry,
                R.string.popup_btn_exit, true, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Retry starts a fresh attempt with the push-ID retry count reset to 0.
                        mRetryCount = 0;
                        requestLogin();
                    }
                }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        finish();
                    }
                });
        // The dialog is not cancelable, so Back cannot dismiss it; the user must choose retry or
        // exit.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    //===============================================================
    // Update
    //===============================================================

    private void showUpdateDialog()
    {
        // Process Login Errors
        cancelLogin();
        mSocketClient.disconnect();
        dismissDialog();
        mDialog = DialogCreator.createUpdateDialog(this, new DialogInterface.OnClickListener()
        {
            // Confirming starts the APK download through appUpdate, the same call a
            // required-update launch makes from onResume.
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // app upgrade
                appUpdate();
            }
        });
        mDialog.show();
    }

    private void appUpdate() {
        // app upgrade
        AppApkDownloadTask appApkDownloadTask = new AppApkDownloadTask(this, false);
        appApkDownloadTask.setTaskListener(this);
        // The download task reports to this activity as its listener; it is not kept in a field,
        // so cancelTasks does not stop it.
        appApkDownloadTask.execute(new String[] { "hanatalk.apk" });
    }

    private void startMainTabActivity()
    {
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        // finish() removes the login screen from the back stack, so Back from the main tabs does
        // not return here.
        finish();
    }

}
