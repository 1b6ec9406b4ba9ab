/*
 * Shows one employee's profile and lets the viewer start a chat, write a note, dial, send email,
 * copy the person into the device contacts, or edit their own nickname. onCreate reads the intent
 * extras into mMember and the isMine, isChattable and mAfterSearch flags, binds the views, and
 * starts a nickname "get" request. Each onResume fetches the employee details over HTTP and, for
 * other people's profiles, subscribes to their presence over the socket; onPause cancels both HTTP
 * tasks and, when finishing, the subscription. HTTP results come back through onAsyncTaskComplete,
 * which dispatches by task type, while socket pushes in onSocketRead update the status icon and
 * nickname of the shown member only. mState records whether the outstanding nickname request is a
 * get or a set, so one response handler can serve both.
 */
package com.albeto.android.hanatalk.settings.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.common.network.socket.SocketConstants;
import com.albeto.android.common.util.ActivityUtils;
import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.common.util.StringUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.log.LoggerInfo;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.ui.ChatListActivity;
import com.albeto.android.hanatalk.common.data.EmployeeInfo;
import com.albeto.android.hanatalk.common.data.EmployeeInfoItem;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.data.EmployeeInfoResult;
import com.albeto.android.hanatalk.common.data.EmployeeInfoTask;
import com.albeto.android.hanatalk.common.data.GetStateCancelSendPacket;
import com.albeto.android.hanatalk.common.data.GetStateSendPacket;
import com.albeto.android.hanatalk.common.data.HttpResult;
import com.albeto.android.hanatalk.common.data.LocalizedName;
import com.albeto.android.hanatalk.common.data.StateAndNicknameReceivePacket;
import com.albeto.android.hanatalk.common.ui.BaseActivity;
import com.albeto.android.hanatalk.common.util.AddressUtils;
import com.albeto.android.hanatalk.common.util.MaxLengthFilter;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.favorite.data.InsertRecentFavoriteMemberTask;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.login.SessionStateUpdater;
import com.albeto.android.hanatalk.note.ui.NoteWritingActivity;
import com.albeto.android.hanatalk.provider.DatabaseConstants;
import com.albeto.android.hanatalk.settings.data.MyTalkNameResult;
import com.albeto.android.hanatalk.settings.data.MyTalkNameTask;
import com.albeto.android.hanatalk.settings.data.NicknameChangedRequestPacket;
import com.albeto.android.hanatalk.settings.data.OriginalContact;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the click listener for the buttons and tappable texts, and as the text watcher for the
 * nickname counter; socket, task and session callbacks are overrides of methods the base activity
 * declares.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    
    /**
     * Cap handed to MaxLengthFilter for the nickname editor; how characters are counted against it
     * is up to that filter.
     */
    private static final int MAX_LENGTH = 40;
    
    protected TextView mTitleText;
    private Button mNickChangedButton;
    private ImageView mNickDeleteButton;
    private TextView mNickCountText;
    /**
     * Member whose profile is shown, read from the "member_info" extra; most methods dereference
     * it, so that extra must be present, and responseEmployeeInfo later overwrites its name,
     * position and department with server values.
     */
    protected EmployeeInfoParcel mMember;
    private TextView mTeamText;
    private TextView mRankText;
    private TextView mOfficeNumText;
    private TextView mCellPhoneNumText;
    private TextView mFaxNumText;
    private TextView mIncoPhoneNumText;
    private TextView mKeywordText;
    private TextView mMemberNameText;
    private TextView mMemberNickNameText;
    private TextView mEmailText;
    private LinearLayout mRankLayout;
    private LinearLayout mEmailLayout;
    private LinearLayout mTeamLayout;
    private ImageView mMemberStatusImage;
    /**
     * From the "personal_profile" extra; when true the message and contact sections are hidden and
     * no presence subscription is sent.
     */
    protected boolean isMine;
    /**
     * From the "already_chat" extra (default true); the talk button is enabled only when this is
     * true and the member's state is non-zero.
     */
    protected boolean isChattable;
    private Button mTalkButton;
    private Button mContactButton;
    private Button mMemoButton;
    private LinearLayout mMessageLayout;
    private RelativeLayout mContactLayout;
    private EditText mNickEditText;
    private TextView mWorkPlaceText;
    /**
     * Created only in onContextItemSelected; the contact-building methods and onActivityResult use
     * it, so they depend on the context menu having been used first.
     */
    private AddressUtils addressUtils;
    /**
     * Set when a server response contains an entry with the shown member's id; until then both
     * add-contact paths return without starting anything.
     */
    private EmployeeInfoItem mEmployeeInfo;
    private RelativeLayout mMemberNamesLayout;
    private ImageView mMemberWorkStatusImage;
    private LocalizedName mName;
    private ImageView mMobileStateView;
    /**
     * Set just before each nickname request so responseNickname can tell a get reply from a set
     * reply.
     */
    private State mState = State.UNKNOWN;
    private EmployeeInfoTask mProfileInfoTask;
    private MyTalkNameTask mTalkNameTask;
    /**
     * When true (from "after_search"), the talk and memo buttons write a search-history row before
     * opening their screens.
     */
    protected boolean mAfterSearch;
    private LinearLayout mProxyPersonLayout;
    /**
     * Parallel to mProxyPersonTexts: both are sized in parseProxyPerson, and index i in each
     * matches child i of mProxyPersonLayout.
     */
    private EmployeeInfoParcel[] mProxyPersonInfo;
    private TextView[] mProxyPersonTexts;
    private LinearLayout mCorpCallNumLayout;
    private LinearLayout mCellPhoneNumLayout;
    private LinearLayout mFaxNumLayout;
    private LinearLayout mIncoPhoneNumLayout;
    private LinearLayout mKeywordLayout;
    private LinearLayout mWorkPlaceLayout;
    private LinearLayout mWorkStatusLayout;
    private TextView mWorkStatusText;
    /**
     * Base added to each proxy row index to form its text view id; with value 0 the id equals the
     * index, which proxyPersonListener turns back into an array index.
     */
    private static final int PROXY_PERSON_TEXTVIEW_ID = 0;
    
    /**
     * Kind of nickname request outstanding; UNKNOWN until the first request is sent.
     */
    private static enum State {
        GET_NICKNAME,
        SET_NICKNAME,
        UNKNOWN
    }
    
    /**
     * Binds the nickname editor, prefills it with the nickname held in UserConstants, limits its
     * length, and keeps the counter label in step through the TextWatcher. The edit panel is made
     * visible only when the "EDIT_NICK_NAME" extra is true; otherwise it keeps its layout
     * visibility.
     */
    private void initViewsNickname() {
        mNickEditText = (EditText)findViewById(R.id.nick_name_editText);
        mNickEditText.setText(UserConstants.getNickname());
        mNickEditText.addTextChangedListener(this);
        mNickEditText.setFilters(new InputFilter[] {new MaxLengthFilter(
                MAX_LENGTH, mNickEditText)});
        mNickEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done with empty text, returning true consumes the action so nothing is sent;
                // after a submit, returning false leaves the Done action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                	if (v.getText().length() <= 0) {
	                    return true;
                	}
                	requestSetNickname();
                }
                
                return false;
            }
        });
        mNickCountText = (TextView)findViewById(R.id.nick_name_count);
        Resources resources = getResources();
        // Label is the character count followed by a resource suffix, e.g. 5 characters give "5"
        // plus that suffix.
        mNickCountText.setText(mNickEditText.getText().length() + resources
                .getString(R.string.settings_nick_count));

        mNickDeleteButton =
            (ImageView)findViewById(R.id.nick_name_text_delete_button);
        mNickDeleteButton.setOnClickListener(this);
        mNickChangedButton = (Button)findViewById(R.id.nick_submit_button);
        mNickChangedButton.setOnClickListener(this);
        
        if (this.getIntent().getBooleanExtra(
                "EDIT_NICK_NAME", false)) {
            findViewById(R.id.editname_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.seperate_vv).setVisibility(View.GONE);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null) {
            mNickCountText
                    .setText(s.length()
                            + getResources()
                                    .getString(R.string.settings_nick_count));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }
    
    /**
     * Skipped while the session ticket is invalid. mState is set before the task starts so the
     * reply is treated as a get; parameters are action=get plus the defaults ParameterUtils
     * appends.
     */
    private void requestGetNickname() {
        if(!SessionManager.isTicketValid) return;
        
        mState = State.GET_NICKNAME;
        
        List<NameValuePair> params = ParameterUtils.createEmptyParams();
        params.add(new BasicNameValuePair("action", "get"));
        ParameterUtils.addDefaultParams(params);
        
        mTalkNameTask = new MyTalkNameTask(this);
        mTalkNameTask.setTaskListener(this);
        mTalkNameTask.execute(params);
    }
    
    /**
     * Sends the editor text as nickName with action=set. The Done key reaches this only with
     * non-empty text, while the submit button calls it whatever the text.
     */
    private void requestSetNickname() {
        mState = State.SET_NICKNAME;
        
        List<NameValuePair> params = ParameterUtils.createEmptyParams();
        params.add(new BasicNameValuePair("action", "set"));
        params.add(new BasicNameValuePair("nickName",
        		mNickEditText.getText().toString()));
        ParameterUtils.addDefaultParams(params);
        
        mTalkNameTask = new MyTalkNameTask(this);
        mTalkNameTask.setTaskListener(this);
        mTalkNameTask.execute(params);
    }
    
    /**
     * A failed HTTP check logs and shows the system error dialog. For a get, a null nickname
     * leaves the prefilled text; otherwise the editor and the login preferences take the server
     * value and the cursor moves to the end. For a set, the editor text is stored in UserConstants
     * and broadcast over the socket, and the activity closes once that write completes.
     */
    private void responseNickname(MyTalkNameResult result) {
        HttpResult httpResult = result.getResult();
        if (!SessionManager.checkHttpResult(this, httpResult)) {
            Logger.w(LoggerInfo.getInstance().getClassAndMethodName(),
                    "httpResult : " + httpResult);
            showSystemErrorDialog(false, false);
        } else {
            if (mState == State.GET_NICKNAME) {
                if (result.getNode().getNickname() != null) {
                    mNickEditText.setText(result.getNode().getNickname());
                    mLoginPreferences.setNickname(result.getNode()
                            .getNickname());
                    mNickEditText.setSelection(mNickEditText.getText()
                            .length());
                }
            } else if (mState == State.SET_NICKNAME) {    
                UserConstants.setNickname(mNickEditText.getText()
                        .toString());
                sendNicknameChanged();
            }
        }       
    }
    
    /**
     * The packet reads the nickname from UserConstants, so responseNickname must store it first.
     * Connects before writing with service id 1027, whose completion onSocketWrite turns into
     * finish().
     */
    private void sendNicknameChanged() {
        NicknameChangedRequestPacket packet = new NicknameChangedRequestPacket();
        packet.setNickname(UserConstants.getNickname());
        mLoginPreferences.setNickname(UserConstants.getNickname());
        mSocketClient.connect(this, Config.getServerIp(),
                Config.getServerPort(), true);
        mSocketClient.writePacket(1027,
                packet.getBytes());
    }
    
    @Override
    public void onSocketWrite(int serviceId) {
        // Only completion of the nickname write closes the screen; presence writes with other ids
        // pass through.
        if (1027 == serviceId) {
            finish();
        }
    }
    
    /**
     * Order matters: initData sets isMine before initTexts reads it, initLayouts binds
     * mContactLayout before initViews may hide it, and initViewsNickname binds the editor before
     * requestGetNickname's reply writes into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        initData();
        initTexts();
        initLayouts();
        initViews();
        initViewsNickname();
        requestGetNickname();
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        // When the base activity's blockChild flag is set, this resume shows no keypad and sends
        // no requests.
        if (blockChild) {
            return;
        }
        if (mNickEditText.getVisibility() == View.VISIBLE) {
            ActivityUtils.showKeyPad(this, mNickEditText);
        }
        // Sent on every resume, so returning to the screen refreshes the details; for other
        // people's profiles presence is requested as well.
        requestEmployeeInfo();
        if (!isMine) {
            requestEmployeeStates();
        }
    }
    
    @Override
    protected void onPause() {
        
        super.onPause();
        // The presence subscription is cancelled only when finishing; an ordinary pause leaves it,
        // and the next onResume sends the request again.
        if (isFinishing()) {
            requestCancelEmployeeStates();
        }
        // Both HTTP tasks are cancelled on every pause so no late reply updates a paused screen;
        // onResume starts a fresh employee request.
        AdvancedAsyncTask.cancel(mProfileInfoTask, true);
        AdvancedAsyncTask.cancel(mTalkNameTask, true);
    }
    
    /**
     * With no intent, returns early and mMember stays null. Defaults: not own profile, chattable,
     * not after search.
     */
    private void initData() {       
        Intent intent = getIntent();
        if(intent == null) return;
        mMember = (EmployeeInfoParcel) intent
                .getParcelableExtra("member_info");
        isMine = intent.getBooleanExtra("personal_profile",
                false);
        isChattable = intent.getBooleanExtra("already_chat",
                true);
        mAfterSearch = intent.getBooleanExtra("after_search", false);
    }
    
    private void initTexts() {        
        mTitleText = (TextView) findViewById(R.id.title_text);
        // Only the own profile replaces the title; otherwise the layout's title text stays.
        if (isMine){
            mTitleText.setText(getResources().getString(R.string.settings_profile));
        }
        mTeamText = (TextView) findViewById(R.id.profile_team_text);
        mRankText = (TextView) findViewById(R.id.profile_rank_text);
        mOfficeNumText = (TextView) findViewById(R.id.profile_call_num_text);
        // The office number, email and mobile number texts are clickable; onClick turns them into
        // a dial or send intent.
        mOfficeNumText.setOnClickListener(this);
        mEmailText = (TextView) findViewById(R.id.profile_email_text);
        mEmailText.setOnClickListener(this);
        mCellPhoneNumText = (TextView) findViewById(R.id.profile_cell_phone_text); 
        mCellPhoneNumText.setOnClickListener(this);
        mFaxNumText = (TextView) findViewById(R.id.profile_fax_text);
        mIncoPhoneNumText = (TextView) findViewById(R.id.profile_inco_text);
        mKeywordText = (TextView) findViewById(R.id.profile_keyword_text);  
        mWorkPlaceText = (TextView) findViewById(R.id.profile_work_place_text);
        mWorkStatusText = (TextView) findViewById(R.id.profile_work_status_text);
    }
    
    private void initLayouts() {   
        mTeamLayout = (LinearLayout) findViewById(R.id.profile_team_layout);
        mRankLayout = (LinearLayout) findViewById(R.id.profile_rank_layout);
        mEmailLayout = (LinearLayout) findViewById(R.id.profile_email_layout);  
        mCorpCallNumLayout = (LinearLayout) findViewById(R.id.profile_corp_phone_layout);
        mCellPhoneNumLayout = (LinearLayout) findViewById(R.id.profile_cell_phone_layout);
        mFaxNumLayout = (LinearLayout) findViewById(R.id.profile_fax_layout);
        mIncoPhoneNumLayout = (LinearLayout) findViewById(R.id.profile_inco_phone_layout);
        mKeywordLayout = (LinearLayout) findViewById(R.id.profile_keyword_layout);
        mWorkPlaceLayout = (LinearLayout) findViewById(R.id.profile_work_place);
        mContactLayout = (RelativeLayout) findViewById(R.id.profile_contact);
        mProxyPersonLayout = (LinearLayout) findViewById(R.id.profile_proxy_person_Layout);
        mWorkStatusLayout = (LinearLayout) findViewById(R.id.profile_work_status);
    }
    
    /**
     * Fills the header from data already on hand: the name from the parcel and the nickname from
     * SessionStateUpdater's cache, so something shows before the server reply. Ends by applying
     * the cached presence state through updateStateChanged.
     */
    protected void initViews() {
        mMemberStatusImage = (ImageView) findViewById(R.id.profile_employee_status);
        mMobileStateView = (ImageView) findViewById(R.id.mobile_icon);
        mMemberWorkStatusImage = (ImageView) findViewById(R.id.profile_employee_work_status_icon);
        mMemberNameText = (TextView) findViewById(R.id.profile_employee_name);
        mMemberNameText.setText(mMember.getName());
        mMemberNickNameText = (TextView) findViewById(R.id.profile_employee_nickname);
        mMemberNickNameText.setText(SessionStateUpdater.getInstance()
                .getNickname(mMember.getId()));
        mMessageLayout = (LinearLayout) findViewById(R.id.message_layout);
        mMemberNamesLayout = (RelativeLayout) findViewById(R.id.profile_employee_names);
        if (isMine) {
            mMessageLayout.setVisibility(View.GONE);
            mContactLayout.setVisibility(View.GONE);
        }
        mTalkButton = (Button) findViewById(R.id.profile_talk_button);
        mTalkButton.setOnClickListener(this);
        // The updateStateChanged call at the end of this method reapplies the rule with the cached
        // state, so a cached state of 0 disables the button even when isChattable is true.
        if (isChattable) {
            mTalkButton.setEnabled(true);
        } else {
            mTalkButton.setEnabled(false);
        }
        
        mContactButton = (Button) findViewById(R.id.profile_contact_button);
        mContactButton.setOnClickListener(this);
        // Registration makes a long press open the add-contact menu; onClick also opens it on a
        // short press.
        registerForContextMenu(mContactButton);
        mMemoButton = (Button) findViewById(R.id.profile_memo_button);
        mMemoButton.setOnClickListener(this);
        findViewById(R.id.back_ib).setOnClickListener(this);
        updateStateChanged(mMember.getId(),
                SessionStateUpdater.getInstance().getState(mMember.getId()));
    }
    
    /**
     * Hides each detail row whose text is blank after trimming and shows the rest. Proxy rows are
     * checked against child i of mProxyPersonLayout, which initProxyPersonView added at index i.
     */
    private void layoutVisible() {
        layoutCheckWithTextView(mTeamText, mTeamLayout);
        layoutCheckWithTextView(mRankText, mRankLayout);
        layoutCheckWithTextView(mEmailText, mEmailLayout);
        layoutCheckWithTextView(mOfficeNumText, mCorpCallNumLayout);
        layoutCheckWithTextView(mCellPhoneNumText, mCellPhoneNumLayout);
        layoutCheckWithTextView(mFaxNumText, mFaxNumLayout);
        layoutCheckWithTextView(mIncoPhoneNumText, mIncoPhoneNumLayout);
        layoutCheckWithTextView(mKeywordText, mKeywordLayout);
        layoutCheckWithTextView(mWorkPlaceText, mWorkPlaceLayout);
        layoutCheckWithTextView(mWorkStatusText, mWorkStatusLayout);
        if (mProxyPersonTexts != null) {
            for (int i = 0; i < mProxyPersonTexts.length; i++) {
                layoutCheckWithTextView(mProxyPersonTexts[i],
                        (ViewGroup) mProxyPersonLayout.getChildAt(i));
            }
        }
    }
    
    /**
     * For example, a text of "  " trims to empty and its row becomes GONE; any non-blank text
     * makes it VISIBLE again, so a later response can bring a row back.
     */
    private void layoutCheckWithTextView(TextView textView, ViewGroup viewGroup) {
        if (StringUtils.isEmpty(textView.getText().toString().trim())) {
            viewGroup.setVisibility(View.GONE);
        } else {
            viewGroup.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Starts the system insert-contact screen prefilled from mEmployeeInfo.
     */
    private void addNewContact() {     
        addNewContactInfo(new Intent(Intents.Insert.ACTION,
                Contacts.CONTENT_URI));
    }
    
    /**
     * Lets the user pick an existing contact; request code 1 routes the result to
     * onActivityResult.
     */
    private void addExistContact() {
        Intent existContactIntent = new Intent(Intent.ACTION_PICK);
        existContactIntent.setType(Contacts.CONTENT_TYPE);
        startActivityForResult(existContactIntent, 1);
    }
    
    /**
     * Prefills only non-blank fields: the mobile number as the primary mobile phone, the office
     * telephone as the secondary work phone, email as a home address, and the department as the
     * company. The job title joins position and duty with " / " when either is non-blank, so
     * position "Manager" with an empty duty gives "Manager / ".
     */
    private void addNewContactInfo(Intent newContactIntent) {
        if (mEmployeeInfo == null) return;
        newContactIntent.putExtra(Intents.Insert.NAME,
                mEmployeeInfo.getName());
        
        if (!addressUtils.isBlankString(mEmployeeInfo.getCellularNumber())) {
            newContactIntent.putExtra(
                    Intents.Insert.PHONE_TYPE,
                    CommonDataKinds.Phone.TYPE_MOBILE);
            newContactIntent.putExtra(Intents.Insert.PHONE,
                    mEmployeeInfo.getCellularNumber());
        }
        if (!addressUtils.isBlankString(mEmployeeInfo.getTelephoneNumber())) {
            newContactIntent.putExtra(
                    Intents.Insert.SECONDARY_PHONE_TYPE,
                    CommonDataKinds.Phone.TYPE_WORK);
            newContactIntent.putExtra(Intents.Insert.SECONDARY_PHONE,
                    mEmployeeInfo.getTelephoneNumber());           
        }

        if (!addressUtils.isBlankString(mEmployeeInfo.getEmail())) {
            newContactIntent.putExtra(
                    Intents.Insert.EMAIL_TYPE,
                    CommonDataKinds.Email.TYPE_HOME);
            newContactIntent.putExtra(Intents.Insert.EMAIL,
                    mEmployeeInfo.getEmail());
        }

        if (!addressUtils.isBlankString(mEmployeeInfo.getDepartment())) {
            newContactIntent.putExtra(
                    Intents.Insert.COMPANY,
                    mEmployeeInfo.getDepartment());
        }
        
        if (!addressUtils.isBlankString(mEmployeeInfo.getPosition())
                || !addressUtils.isBlankString(mEmployeeInfo.getDuty())) {
            newContactIntent.putExtra(Intents.Insert.JOB_TITLE,
                    mEmployeeInfo.getPosition() + " / "
                            + mEmployeeInfo.getDuty());
        }
                        
        startActivity(newContactIntent);
    }
    
    /**
     * Builds an edit intent for the picked contact, adding only values AddressUtils reports as not
     * already present in originalContact, so existing numbers and addresses aren't duplicated.
     * Phone numbers pass through removeNotMatchString before being added; the name is always put.
     */
    private void addExistContactInfo(Intent existContactIntent,
            OriginalContact originalContact) {
        if (mEmployeeInfo == null) return;
        existContactIntent.putExtra(Intents.Insert.NAME,
                mEmployeeInfo.getName());
                
        if (!addressUtils.isBlankString(mEmployeeInfo.getCellularNumber())) {
            if (!addressUtils.isExistPhone(mEmployeeInfo.getCellularNumber(),
                    originalContact)) {
                String cellnumber = addressUtils.removeNotMatchString(mEmployeeInfo.getCellularNumber());
                existContactIntent.putExtra(
                        Intents.Insert.PHONE_TYPE,
                        CommonDataKinds.Phone.TYPE_MOBILE);
                existContactIntent.putExtra(Intents.Insert.PHONE,
                        cellnumber);
            }
        }

        if (!addressUtils.isBlankString(mEmployeeInfo.getTelephoneNumber())) {
            if (!addressUtils.isExistPhone(
                    mEmployeeInfo.getTelephoneNumber(), originalContact)) {
                String telnumber = addressUtils.removeNotMatchString(mEmployeeInfo.getTelephoneNumber());
                existContactIntent.putExtra(
                        Intents.Insert.SECONDARY_PHONE_TYPE,
                        CommonDataKinds.Phone.TYPE_WORK);
                existContactIntent.putExtra(
                        Intents.Insert.SECONDARY_PHONE, telnumber);
            }
        }
        
        if (!addressUtils.isBlankString(mEmployeeInfo.getEmail())) {
            if (!addressUtils
                    .isExistEmail(mEmployeeInfo.getEmail(),
                            originalContact)) {
                existContactIntent.putExtra(
                        Intents.Insert.EMAIL_TYPE,
                        CommonDataKinds.Email.TYPE_HOME);
                existContactIntent.putExtra(Intents.Insert.EMAIL, mEmployeeInfo.getEmail());
            }
        }

        // Unlike the new-contact path, the job title is considered only when the department is
        // non-blank, and company and title are added together or not at all.
        if (!addressUtils.isBlankString(mEmployeeInfo.getDepartment())) {
            String companyStr = mEmployeeInfo.getDepartment();
            String jobTitle = mEmployeeInfo.getPosition() + " / "
                    + mEmployeeInfo.getDuty();
            if (!addressUtils.isExistOrganize(companyStr, jobTitle,
                    originalContact)) {
                
                existContactIntent.putExtra(
                        Intents.Insert.COMPANY,
                        mEmployeeInfo.getDepartment());
                existContactIntent.putExtra(Intents.Insert.JOB_TITLE,
                        jobTitle);
            }
        }
        startActivity(existContactIntent);
    }
    
    /**
     * Handles the pick started by addExistContact: on RESULT_OK the chosen contact URI becomes an
     * ACTION_EDIT target, and addressUtils.setOriginalContact reads that contact's current data
     * for the duplicate checks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                Intent existContactIntent = new Intent(Intent.ACTION_EDIT,
                        uri);
                addExistContactInfo(existContactIntent,
                        addressUtils.setOriginalContact(uri));
            }
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.profile_add_contact, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A new AddressUtils is made on each selection, before either branch, and onActivityResult
        // later uses that same instance.
        addressUtils = new AddressUtils(this);
        switch (item.getItemId()) {
        case R.id.add_new_contact://신규 연락처 등록
            addNewContact();
            break;
        case R.id.add_exist_contact://기존 연락처 등록
            addExistContact();
            break;
        default:
            break;
        }
        return super.onContextItemSelected(item);
    }    
    
    /**
     * Dispatches on the clicked view's id; ids with no case are ignored.
     */
    @Override
    public void onClick(View v) {       
        switch (v.getId()) {
            case R.id.profile_talk_button:  
                // Screens reached from search record the member in search history before opening
                // the chat.
                if (mAfterSearch) {
                    insertContactHistory();
                }
                ArrayList<EmployeeInfoParcel> sendMembers = new ArrayList<EmployeeInfoParcel>();
                sendMembers.add(mMember);           
                Intent talkIntent = new Intent(this, ChatListActivity.class);
                // The chat screen receives a one-element member list under "room_members".
                talkIntent.putParcelableArrayListExtra("room_members", sendMembers);
                startActivity(talkIntent);
                // Only the talk path records the member as a recent contact; the memo path does
                // not.
                insertRecentMember(mMember);
                break;
                
            case R.id.profile_contact_button:
                // Opens the same add-contact menu that a long press shows.
                openContextMenu(v);
                break;
            case R.id.profile_memo_button:
                if (mAfterSearch) {
                    insertContactHistory();
                }
                ArrayList<EmployeeInfoParcel> sendMember = new ArrayList<EmployeeInfoParcel>();
                sendMember.add(mMember);           
                Intent memoIntent = new Intent(this, NoteWritingActivity.class);
                memoIntent.putParcelableArrayListExtra("note_recieve_employee", sendMember);
                startActivity(memoIntent);            
                break;
            case R.id.nick_name_text_delete_button:
                // Clearing the text runs afterTextChanged, so the counter drops to 0 plus the
                // suffix.
                mNickEditText.setText(null);
                break;
            case R.id.nick_submit_button:
                requestSetNickname();
                break;
            case R.id.back_ib:
                finish();
                break;
            case R.id.profile_cell_phone_text:
                // The text was set through Html.fromHtml, so toString() yields the plain number
                // without the underline markup, e.g. "tel:" plus the digits shown.
                String call1 = "tel:" + mCellPhoneNumText.getText().toString();
                Intent callPhone1 =
                    new Intent(Intent.ACTION_DIAL, Uri.parse(call1));
                startActivity(callPhone1);
                break;
            case R.id.profile_call_num_text:
                Intent callPhone2 =
                    new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mOfficeNumText
                            .getText().toString()));
                startActivity(callPhone2);
                break;
            case R.id.profile_email_text:
                // Opens a send chooser with the shown address as the only recipient and the type
                // "plain/text".
                Intent email = new Intent(android.content.Intent.ACTION_SEND);
                email.setType("plain/text");
                email.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[] { mEmailText.getText().toString() });
                startActivity(email);
                break;
            default: break;            
         }      
    }
    
    /**
     * Opens a proxy's profile with the same extras this screen reads: own-profile when the id
     * matches the logged-in user's, never after-search, and chattable only when the cached
     * presence state is non-zero. member.getId() must be non-null, and proxyPersonListener calls
     * this only for non-empty ids.
     */
    protected void startProfile(EmployeeInfoParcel member) {
        Intent intent = new Intent(this, ProfileProxyPersonActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);    
        intent.putExtra("member_info", member);
        
        if (member.getId().equals(UserConstants.getId())) {
            intent.putExtra("personal_profile", true);
        } else {
            intent.putExtra("personal_profile", false);
        }
        intent.putExtra("after_search", false);
        
        int state = SessionStateUpdater.getInstance().getState(member.getId());
         
        if (state == 0) {        		
            intent.putExtra("already_chat", false);
        } else {
            intent.putExtra("already_chat", true);
        }       
          
        startActivity(intent); 

    }
    
    // Contact History Insert.
    private void insertContactHistory() {
        // Writes one row to the search content URI: the thread id, the current time in
        // milliseconds, and the member's id, name, department and position.
        ContentValues values = new ContentValues();
        
        values.put("thread_id",
                UserConstants.getThreadId());
        
        Long now = Long.valueOf(System.currentTimeMillis());
        values.put("search_ymdt", now);
        
        values.put("emp_id", mMember.getId());
        values.put("name", mMember.getName());
        values.put("department", mMember.getDepartment());
        values.put("position", mMember.getPosition());

        SqliteWrapper.insert(this, this.getContentResolver(),
                DatabaseConstants.Search.CONTENT_URI, values);
        
    }
    
    /**
     * Presence pushes can name any buddy, so null ids and ids other than the shown member are
     * ignored. The icon comes from StatusConstants, and the talk button is enabled only when
     * isChattable is true and the state is non-zero.
     */
    private void updateStateChanged(String id, int state) {    
        if (id == null) return;
        
        if (!id.equals(mMember.getId())) return;
        
        mMemberStatusImage.setImageResource(StatusConstants.getIcon(state));

        if (isChattable && state != 0) { 
            mTalkButton.setEnabled(true);
        } else {
            mTalkButton.setEnabled(false);
        }
    }	
    
    /**
     * Same id filter as updateStateChanged, then shows the pushed nickname.
     */
    private void updateNickNameChanged(String id, String nickName) {
        if (id == null) return;
        
        if (!id.equals(mMember.getId())) return;
        
        mMemberNickNameText.setText(nickName);
    }
    
    /**
     * Skipped while the ticket is invalid; onTicketUpdate calls this again once a ticket arrives.
     * Sends the member id as "empids" and the user's authority list as "function_list".
     */
    private void requestEmployeeInfo() {
        if(!SessionManager.isTicketValid) return;
        
        List<NameValuePair> params = ParameterUtils.createEmptyParams();
        params.add(new BasicNameValuePair(
                "empids", mMember.getId()));
        params.add(new BasicNameValuePair(
                "function_list",
                UserConstants.getAuthorityList()));
        ParameterUtils.addDefaultParams(params);
        
        mProfileInfoTask = new EmployeeInfoTask(this, true, true);
        mProfileInfoTask.setTaskListener(this);
        mProfileInfoTask.execute(params);
    }
    
    /**
     * Ignores a null result and shows the system error dialog on a failed HTTP check. Otherwise
     * walks the returned list for the entry whose id matches mMember, stores it in mEmployeeInfo,
     * refreshes mMember and every text view, then loads the photo, work status and proxies. A null
     * info object or an empty list returns before the rows' visibility is recomputed.
     */
    private void responseEmployeeInfo(EmployeeInfoResult result) {
        if (result == null) return;
        
        HttpResult httpResult = result.getResult();                
        
        if (!SessionManager.checkHttpResult(this, httpResult)) {
            Logger.w(LoggerInfo.getInstance().getClassAndMethodName(),
                    "httpResult : " + httpResult);
            showSystemErrorDialog(true, false);
        } else {       
            EmployeeInfo employeeInfo = result.getEmployeeInfo();
            if (employeeInfo == null) return;        
            ArrayList<EmployeeInfoItem> emps = employeeInfo.getList();
            if (emps == null || emps.size() <= 0) return; 	
            if (employeeInfo.getCount() > 0) {
                for (final EmployeeInfoItem finalItem : emps) {
                    if (finalItem.getId() != null) {                    	
                        if (finalItem.getId().equals(mMember.getId())) {
                            mEmployeeInfo = finalItem;
                                                
                            // Each value from the item is trimmed, so these getters must return
                            // non-null strings.
                            String name = finalItem.getName().trim();
                            String name_kr = finalItem.getNameKR().trim();
                            String name_en = finalItem.getNameEN().trim();
                            String name_jp = finalItem.getNameJP().trim();
                            String name_cn = finalItem.getNameCN().trim();
                            String name_tw = finalItem.getNameTW().trim();
                            // LocalizedName picks the displayed name from the six variants, and
                            // mMember keeps that choice for later chat, memo and history use.
                            mName = new LocalizedName(name, name_kr, name_en,
                                    name_jp, name_cn, name_tw);
                            
                            mMember.setName(mName.getName());
                            mMember.setPosition(finalItem.getPosition().trim());
                            mMember.setDepartment(finalItem.getDepartment().trim());
                            
                            // view update
                            mMemberNameText.setText(mMember.getName().trim());
                            mMemberNickNameText.setText(finalItem.getNickname());
                            mTeamText.setText(finalItem.getDepartment().trim());
                            
                            setRankText(finalItem.getPosition().trim(),
                                    finalItem.getDuty().trim());
                            
                            // The underline is applied to the three fields that have click
                            // listeners: email, office number and mobile number.
                            mEmailText.setText(Html.fromHtml("<u>"
                                    + finalItem.getEmail().trim() + "</u>"));
                           
                            mOfficeNumText.setText(Html.fromHtml("<u>"
                                    + finalItem.getTelephoneNumber().trim() + "</u>"));
                            
                            mCellPhoneNumText.setText(Html.fromHtml("<u>"
                                    + finalItem.getCellularNumber().trim() + "</u>"));
                            
                            mFaxNumText.setText(finalItem.getFaxNumber().trim());
                            mIncoPhoneNumText.setText(finalItem.getOfficeNumber().trim());
                            mKeywordText.setText(finalItem.getKeyword().trim()); 
                            mWorkPlaceText.setText(finalItem.getWorkPlace().trim());
							// The photo loads only when the authority list contains "UI_02" and
							// the URL is non-empty. The download runs on its own thread because
							// Android forbids network access on the main thread, and the drawable
							// is applied through runOnUiThread because views may be touched only
							// there; any exception is printed and the photo keeps its current
							// image.
							if (UserConstants.getAuthorityList().contains("UI_02") && finalItem.getPhoto_url() != null
									&& !finalItem.getPhoto_url().isEmpty()) {

								Thread t = new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											InputStream in = (InputStream) new URL(finalItem.getPhoto_url()).getContent();
											final Drawable drawable;
											try {
												drawable = Drawable.createFromStream(in,
														finalItem.getPhoto_url());
											} finally {
												// Closed in finally so the stream is released even
												// when decoding throws.
												in.close();
											}
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													((ImageView) findViewById(R.id.profile_employee_photo))
															.setImageDrawable(drawable);
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								t.start();

							}
                            // Without work-status authority the row keeps its layout text and
                            // layoutVisible decides its visibility from that.
                            if (UserConstants.hasWorkStatusAuth()) {
                            	setWorkStatusText(finalItem.getWorkStatus().trim());
                            }
                            // parseProxyPerson rebuilds the proxy rows and arrays first; this loop
                            // then shows each proxy's name underlined in its row.
                            parseProxyPerson(finalItem.getAdditionalInfo().trim());      
                            if(mProxyPersonTexts != null) {                            
                                for(int i =0; i < mProxyPersonTexts.length; i++) {
                                    mProxyPersonTexts[i].setText(Html
                                            .fromHtml("<u>"+ mProxyPersonInfo[i].getName() + "</u>"));                               
                                }
                            }
							// Stops at the first matching entry; later entries with the same id
							// are not read.
							break;
                        }
                    }
                }
                // Runs after the loop when the count is positive, whether or not a matching entry
                // was found.
                layoutVisible();
                checkWorkStatusImageVisibility();
            }
        }
    }
    
    /**
     * Splits on ":" and shows the first two pieces on two lines, e.g. "Out:Back at 3" becomes
     * "Out" and "Back at 3"; text without a colon is shown whole, and any third piece is dropped.
     */
    private void setWorkStatusText(String workStatus) {
    	String[] split = workStatus.split(":");
    	
    	if (split.length> 1) {
    		mWorkStatusText.setText(split[0] + "\n" + split[1]); 
        } else {
        	mWorkStatusText.setText(split[0]);
        }  	    	
    }
    
    /**
     * Shows the work-status icon once the status row is visible and widens the names layout's
     * right margin to make room. The check on the icon's visibility keeps the margin from growing
     * again on later responses, which arrive on every resume.
     */
    private void checkWorkStatusImageVisibility() {
        if (mWorkStatusLayout.getVisibility() == View.VISIBLE
                && mMemberWorkStatusImage.getVisibility() != View.VISIBLE) {
            RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams)mMemberNamesLayout.getLayoutParams();
            lp.rightMargin +=
                getResources().getDimensionPixelSize(
                        R.dimen.profile_employee_names_right_margin);
            mMemberNamesLayout.setLayoutParams(lp);
            mMemberWorkStatusImage.setVisibility(View.VISIBLE);
        }
    }
    
    private void setRankText(String position, String duty) {
        // For example, "Manager" and "Lead" show "Manager / Lead". Two equal values are shown once.
        // When both are empty, the previous text is left unchanged.
        boolean hasPosition = !StringUtils.isEmpty(position);
        boolean hasDuty = !StringUtils.isEmpty(duty);
        if (hasPosition && hasDuty && !position.equals(duty)) {
            mRankText.setText(position + " / " + duty);
        } else {
            if (hasPosition) {
                mRankText.setText(position);
            } else if (hasDuty) {
                mRankText.setText(duty);
            }
        }
    }
    
    /**
     * Subscribes to presence for the shown member: the packet carries the user's own id, group
     * byte -4 and the one member id, and is written with service id 1282 after connecting. Pushes
     * that follow are handled in onSocketRead.
     */
    private void requestEmployeeStates() {        
        GetStateSendPacket sendPacket = new GetStateSendPacket();
        sendPacket.setUserId(UserConstants.getId());
        sendPacket.setUserGroup((byte) -4);
              
        sendPacket.addId(mMember.getId());
      

        mSocketClient.connect(this, Config.getServerIp(),
                Config.getServerPort(), true);
        mSocketClient.writePacket(1282,
                sendPacket.getBytes());
    }

    /**
     * Cancels the subscription with service id 1283, sending the same user id and group as the
     * request but no member id.
     */
    private void requestCancelEmployeeStates() {
        GetStateCancelSendPacket sendPacket = new GetStateCancelSendPacket();
        sendPacket.setUserId(UserConstants.getId());
        sendPacket.setUserGroup((byte) -4);
        mSocketClient.connect(this, Config.getServerIp(),
                Config.getServerPort(), true);
        mSocketClient.writePacket(1283,
                sendPacket.getBytes());
    }
    
    /**
     * Parses comma-separated "name|id" entries, splitting each at the first "|" only, e.g.
     * "A|E100,B|" gives two proxies, the second with an empty id. Every entry must contain a "|"
     * because the id part is read without a check. Empty input returns at once and leaves the
     * arrays and rows from any earlier response in place.
     */
    private void parseProxyPerson(String proxyInfos) {
            if (StringUtils.isEmpty(proxyInfos))
                return;
            String[] temp = proxyInfos.split(",");
            // Both arrays are sized before initProxyPersonView, which fills mProxyPersonTexts with
            // the new row views.
            mProxyPersonInfo = new EmployeeInfoParcel[temp.length];
            mProxyPersonTexts = new TextView[temp.length];

            initProxyPersonView(mProxyPersonTexts.length);

        for(int i=0; i < mProxyPersonInfo.length; i++) {        	
            EmployeeInfoParcel proxy = new EmployeeInfoParcel();
            String[] proxyPerson = temp[i].split("\\|",2);  
            // Rows without an id are drawn in black; other rows keep the layout's color, and
            // proxyPersonListener ignores clicks on rows without an id.
            if(StringUtils.isEmpty(proxyPerson[1])) {
                mProxyPersonTexts[i].setTextColor(Color.BLACK);
            }
            proxy.setName(proxyPerson[0]);
            proxy.setId(proxyPerson[1]);
            mProxyPersonInfo[i] = proxy;
        }
    }

    /**
     * Clears the old rows and inflates one per proxy. With more than one proxy the titles are
     * numbered from 1 (three proxies give 1, 2, 3); a single proxy gets an empty argument instead.
     * Each info text takes id PROXY_PERSON_TEXTVIEW_ID plus its index and the shared listener, and
     * rows are added at their index so child order matches the arrays.
     */
    private void initProxyPersonView(int listCount) {
        int viewCount = 0;
        mProxyPersonLayout.removeAllViews();
        while (viewCount < listCount) {
            LayoutInflater factory = LayoutInflater.from(this);        
            View view = factory.inflate(R.layout.profile_proxy_person_view, null);
            TextView proxyPersonTitle = (TextView)view
                    .findViewById(R.id.profile_proxy_person_text);
            TextView proxyPersonInfo = (TextView)view
                    .findViewById(R.id.profile_proxy_person_info_text);
            if(listCount > 1) {
                proxyPersonTitle
                        .setText(getResources().getString(R.string.profile_proxy_person, viewCount + 1));
            } else {
                proxyPersonTitle
                .setText(getResources().getString(R.string.profile_proxy_person, ""));
            }

            proxyPersonInfo.setId(PROXY_PERSON_TEXTVIEW_ID + viewCount);
            proxyPersonInfo.setOnClickListener(proxyPersonListener);
            proxyPersonInfo.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            mProxyPersonTexts[viewCount] = proxyPersonInfo;
            mProxyPersonLayout.addView(view, viewCount);
            viewCount++;
        }
    }
    
    /**
     * Turns the clicked view's id back into an array index and opens that proxy's profile when its
     * id is non-empty.
     */
    View.OnClickListener proxyPersonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int temp = v.getId() + PROXY_PERSON_TEXTVIEW_ID;
            if (!StringUtils.isEmpty(mProxyPersonInfo[temp].getId())) {
                startProfile(mProxyPersonInfo[temp]);
            }
        }
    };

    /**
     * Hands the task a fresh parcel holding only id, name, department and position, copied from
     * the given member.
     */
    private void insertRecentMember(EmployeeInfoParcel mMember) {
        InsertRecentFavoriteMemberTask task = new InsertRecentFavoriteMemberTask(this);
        EmployeeInfoParcel member = new EmployeeInfoParcel();
        member.setId(mMember.getId());
        member.setName(mMember.getName());
        member.setDepartment(mMember.getDepartment());
        member.setPosition(mMember.getPosition());
        task.execute(member);
    }
    
    /**
     * A null result goes to the error handler. Each typed result is first checked for an expired
     * ticket, and the method returns early when SessionManager reports it expired; otherwise the
     * matching response method runs.
     */
    @Override
    public void onAsyncTaskComplete(AdvancedAsyncTask<?, ?, ?> task,
            Object result) {
        if (result == null) {
            onAsyncTaskError(task);
            return;
        }

        if (task instanceof EmployeeInfoTask) {
            EmployeeInfoResult freshManagementResult = (EmployeeInfoResult) result;
            if(SessionManager.checkTicketExpired(this, freshManagementResult.getResult()))
                return;
            
            responseEmployeeInfo(freshManagementResult);
        }
        
        if (task instanceof MyTalkNameTask) {
            MyTalkNameResult myTalkNameResult = (MyTalkNameResult)result;
            if(SessionManager.checkTicketExpired(this, myTalkNameResult.getResult()))
                return;
            
            responseNickname(myTalkNameResult);
        }
    }
    
    /**
     * Any cancelled task closes the screen.
     */
    @Override
    public void onAsyncTaskCancelled(AdvancedAsyncTask<?, ?, ?> task) {
        finish();
    }
    
    @Override
    public void onAsyncTaskError(AdvancedAsyncTask<?, ?, ?> task) {
        // Only employee-info failures show a dialog; a failed nickname task produces no message.
        if (task instanceof EmployeeInfoTask) {
            showNetworkErrorDialog(true, true);
        }
    }
    
    /**
     * Service id 33025 triggers a new presence subscription; ids 1028 and 1031 carry the same
     * state-and-nickname packet and share one handler.
     */
    @Override
    public void onSocketRead(int serviceId, byte[] body) {
        switch (serviceId) {
        case 33025:
            requestEmployeeStates();
            break;
        case 1028:
        case 1031:
            StateAndNicknameReceivePacket packet =
                new StateAndNicknameReceivePacket(body);
            String employeeId = packet.getBuddyId();
            // Packets without a buddy id are dropped before any update.
            if (StringUtils.isEmpty(employeeId))
                return;
            // The flag is tested bit by bit: flag 3 updates both the icon and the nickname, flag 1
            // only the icon, and flag 0 changes nothing.
            int infoType = packet.getFlag();

            int state = packet.getStatus();
            String nickname = packet.getNickname();
            // bit 1: state changed, bit 2: nickname changed
            if ((infoType & 1) > 0) {
                updateStateChanged(employeeId, state);
            }
            if ((infoType & 2) > 0) {
                updateNickNameChanged(employeeId, nickname);
            }
            break;
        }
    }
    
    @Override
    public void onSocketError(int requestId, int errorCode, String message) {    
        // A no-network error gets its own dialog; every other socket error shows the general
        // network dialog.
        if (errorCode == SocketConstants.ERROR_NO_NETWORK) {
            showNoNetworkErrorDialog(true, true);
        }else {
            showNetworkErrorDialog(false, true);
        }
    }
    
    @Override
    public void onTicketUpdate() {
        requestEmployeeInfo();
    }
    
    @Override
    public void onUiRefresh() {
        updateStateChanged(mMember.getId(), SessionStateUpdater
                .getInstance().getState(mMember.getId()));
    }
    
}
