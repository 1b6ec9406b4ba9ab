/*
 * Runs a settings screen that lives as a child of MainTabActivity. It wires each row to a listener
 * and copies stored values from UserConstants and preferences into the views. Push, note push and
 * etiquette changes are applied to the checkboxes first and sent through PushTask. On success they
 * are persisted; on failure, cancellation or error they are rolled back, with pushTag and the
 * saved child states telling the callbacks what to undo. Nickname and work status are fetched over
 * HTTP on every resume, and the nickname is also updated from socket packets. Ringtone, message
 * size and connection page choices go straight to local preferences from dialogs.
 */
package com.albeto.android.hanatalk.settings.ui;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.albeto.android.common.network.socket.SocketConstants;
import com.albeto.android.common.util.DateTimeUtils;
import com.albeto.android.common.util.StringUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.log.LoggerInfo;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.data.StateAndNicknameReceivePacket;
import com.albeto.android.hanatalk.common.ui.GestureListener;
import com.albeto.android.hanatalk.common.ui.RootActivity;
import com.albeto.android.hanatalk.common.util.ActivityStarter;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.common.util.SoundManager;
import com.albeto.android.hanatalk.constants.SettingConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.preference.PreferencesHelper;
import com.albeto.android.hanatalk.settings.data.ChatMessageSize;
import com.albeto.android.hanatalk.settings.data.EtiquetteTimeConverter;
import com.albeto.android.hanatalk.settings.data.MyTalkNameResult;
import com.albeto.android.hanatalk.settings.data.MyTalkNameTask;
import com.albeto.android.hanatalk.settings.data.MyWorkStatListItem;
import com.albeto.android.hanatalk.settings.data.MyWorkStatResult;
import com.albeto.android.hanatalk.settings.data.MyWorkStatTask;
import com.albeto.android.hanatalk.settings.data.PushResult;
import com.albeto.android.hanatalk.settings.data.PushTask;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Receives its own clicks and checkbox changes. It is also the listener for every HTTP task it
 * starts, so completion, cancellation and error arrive in the overridden onAsyncTask methods
 * below.
 */
public class SettingsActivity extends RootActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private Button mLogoutButton;

	private RelativeLayout mUserNickNameLayout;
	private TextView mUserNickNameText;
	private RelativeLayout mProfileLayout;
	private RelativeLayout mPushCheckLayout;
	/**
	 * Master push box. setOtherPushCheckBoxs derives its state from the chat and note boxes, and a
	 * tap on its row pushes its state onto both of them through setPushCheckBox.
	 */
	private CheckBox mPushCheckBox;
	private TextView mPushText;
	private RelativeLayout mChatPushCheckLayout;
	private CheckBox mChatPushCheckBox;
	private TextView mChatPushText;
	private RelativeLayout mNotePushCheckLayout;
	private CheckBox mNotePushCheckBox;
	private TextView mNotePushText;
	private RelativeLayout mEtiquetteLayout;
	private CheckBox mEtiquetteCheckBox;
	private RelativeLayout mEtiquetteStartTimeLayout;
	private RelativeLayout mEtiquetteEndTimeLayout;
	
	private View mEtiquetteStartDivider;
	private View mEtiquetteEndDivider;
	
	private TextView mEtiquetteStartTimeText;
	private TextView mEtiquetteEndTimeText;
	private RelativeLayout mMessageSizeLayout;
	private TextView mMessageSizeText;
	private RelativeLayout mAlarmLayout;
	private TextView mRingtoneText;
	private RelativeLayout mNoticeLayout;
	private TextView mNewNotice;
	private RelativeLayout mProgramInfoLayout;

	private MyTalkNameTask mTalkNameTask;

	private PushTask mPushTask;

	/**
	 * Fed every touch that is not used up by closing the parent's drawer.
	 */
	private GestureDetector gestureDetector;

	/**
	 * Tag of the latest push request, set in requestPushStateSetting. The response, cancel and
	 * error callbacks switch on it to choose which checkbox to restore or which value to persist.
	 * Only one tag is held at a time.
	 */
	private int pushTag;

	/**
	 * Chat and note box states captured just before a master tap overwrites them. A failed
	 * CHAT_NOTE_PUSH request uses them to put both boxes back exactly, instead of toggling.
	 */
	private boolean mChatPushBeforeBoth;
	private boolean mNotePushBeforeBoth;
	
	/**
	 * Holds the etiquette start time under index 0 and the end time under index 1. The time
	 * pickers, getTimeText and setEtiquetteTime all read and write it through those indexes.
	 */
	private EtiquetteTimeConverter mTimeConverter = new EtiquetteTimeConverter();
	/**
	 * Request tags passed to requestPushStateSetting and kept in pushTag. Each value selects which
	 * server fields are sent and which checkbox or time is rolled back or saved.
	 */
	private static final int NOTE_PUSH = 1;
	private static final int ETIQUETTE = 3;
	private static final int ETIQUETTE_START_TIME = 4;
	private static final int ETIQUETTE_END_TIME = 5;
	
	private static final String ZERO = "0";
	/**
	 * Fallback for both ends when either stored etiquette time is missing. It uses the same
	 * four-digit hour-and-minute form that the pickers produce.
	 */
	private static final String DEFAULT_TIME = "0000";
	
	private MyWorkStatTask mMyWorkStatTask;
	
	/**
	 * Names shown in the work status dialog, rebuilt from each non-empty server list after sorting
	 * by id. It stays empty until the first successful response.
	 */
	private ArrayList<String> mWorkStatList = new ArrayList<String>();
	private Ascending mAscending = new Ascending();
	
	/**
	 * Four-digit time from the last time picker, kept so the response can store the same value
	 * that was sent. Checkbox requests set it to null.
	 */
	private String mTime;
	
	private static final int CHAT_PUSH = 0;
    private static final int CHAT_NOTE_PUSH = 2;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks up its views.
        setContentView(R.layout.settings_activity);
        initView();
    }

    /**
     * While the parent's drawer is open, a touch only closes the drawer and is consumed, so the
     * rows underneath never receive it. Otherwise the gesture detector sees the event and normal
     * dispatch continues. The cast requires the parent to be a MainTabActivity.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
    	if (((MainTabActivity)getParent()).isDrawerOpen())
    	{
    		((MainTabActivity)getParent()).closeDrawer();
    		return true;
    	};
    	gestureDetector.onTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Search mode has no effect on this screen.
     */
    @Override
    public void setSearchMode(boolean isSearchMode)
    {

    }

    @Override
    protected void onResume()
    {
        // The parent's title and counter are reset on every resume, before the blockChild check,
        // so the header is right even when the rest of the refresh is skipped.
        super.onResume();
        ((MainTabActivity)getParent()).set_user_nick_tv(getString(R.string.tab_4));
        ((MainTabActivity)getParent()).set_count_tv("");

        if (blockChild)
        {
            return;
        }

        // Rows disabled in onClick before another activity starts become tappable again once this
        // screen returns to the front.
        layoutEnabled(true);

        // The cached nickname shows at once; responseNickname replaces it if the server returns a
        // non-null, non-empty one.
        mUserNickNameText.setText(UserConstants.getNickname());
        requestGetNickname();
        
        setNoticeNewIcon();
        setEtiquetteTime();
        setChatMessageSize();
        setRingtone();
        // Fetches the current status together with the list of choices. Passing null leaves out
        // the workstat parameter.
        requestMyWorkStat("get", null);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Cancels all three HTTP tasks when the screen leaves the foreground. onResume starts the
        // nickname and work status requests again.
        AdvancedAsyncTask.cancel(mMyWorkStatTask, true);
        AdvancedAsyncTask.cancel(mTalkNameTask, true);
        AdvancedAsyncTask.cancel(mPushTask, true);
    }

// =========================================================================
//     Description : View init method
// =========================================================================
    
	private void initView()
	{
        // Set logout button
        mLogoutButton = (Button) findViewById(R.id.setting_logout_button);
        mLogoutButton.setOnClickListener(this);

        mUserNickNameText = (TextView) findViewById(R.id.settings_user_nick_name);
        
        mUserNickNameLayout = (RelativeLayout) findViewById(R.id.settings_nickname_layout);
        mUserNickNameLayout.setOnClickListener(this);
        
        mProfileLayout = (RelativeLayout) findViewById(R.id.settings_profile_layout);
        mProfileLayout.setOnClickListener(this);
        
        mPushCheckLayout = (RelativeLayout) findViewById(R.id.settings_push_check_layout);
        mPushCheckLayout.setOnClickListener(this);
        mPushText = (TextView) findViewById(R.id.settings_push_text);
        mPushCheckBox = (CheckBox) findViewById(R.id.settings_push_checkbox);
        mPushCheckBox.setOnCheckedChangeListener(this);

        mChatPushCheckLayout = (RelativeLayout) findViewById(R.id.settings_chat_push_check_layout);
        mChatPushCheckLayout.setOnClickListener(this);
        mChatPushText = (TextView) findViewById(R.id.settings_chat_push_text);
        mChatPushCheckBox = (CheckBox) findViewById(R.id.settings_chat_push_checkbox);
        // Each listener is registered before the setChecked calls below, so a change of state on
        // load updates the matching label through onCheckedChanged.
        mChatPushCheckBox.setOnCheckedChangeListener(this);
        mChatPushCheckBox.setChecked(UserConstants.getChatPushState());
        
        mNotePushCheckLayout = (RelativeLayout) findViewById(R.id.settings_note_push_check_layout);
        mNotePushCheckLayout.setOnClickListener(this);
        mNotePushText = (TextView) findViewById(R.id.settings_note_push_text);
        mNotePushCheckBox = (CheckBox) findViewById(R.id.settings_note_push_checkbox);
        mNotePushCheckBox.setOnCheckedChangeListener(this);
        mNotePushCheckBox.setChecked(UserConstants.getNotePushState());
        
        mEtiquetteLayout = (RelativeLayout) findViewById(R.id.settings_etiquette_check_layout);
        mEtiquetteLayout.setOnClickListener(this);
        mEtiquetteCheckBox = (CheckBox) findViewById(R.id.settings_etiquette_checkbox);
        
        
        mEtiquetteStartTimeLayout = (RelativeLayout) findViewById(R.id.settings_etiquette_start_time_layout);
        mEtiquetteStartTimeLayout.setOnClickListener(this);
        mEtiquetteEndTimeLayout = (RelativeLayout) findViewById(R.id.settings_etiquette_end_time_layout);
        mEtiquetteEndTimeLayout.setOnClickListener(this);
        
        mEtiquetteStartDivider = findViewById(R.id.etiquette_start_divider);
        mEtiquetteEndDivider = findViewById(R.id.etiquette_end_divider);
        
        mEtiquetteStartTimeText = (TextView) findViewById(R.id.settings_etiquette_start_time);
        mEtiquetteEndTimeText = (TextView) findViewById(R.id.settings_etiquette_end_time);
        mEtiquetteCheckBox.setOnCheckedChangeListener(this);
        // The listener is attached first so that restoring the stored flag also shows or hides the
        // start and end time rows.
        mEtiquetteCheckBox.setChecked(UserConstants.getEtiquetteEnable());
        
        
        // getTimeText reads mTimeConverter, which is only loaded from UserConstants by
        // setEtiquetteTime during onResume; that call also rewrites both labels.
        mEtiquetteStartTimeText.setText(getTimeText(true));
        
        mEtiquetteEndTimeText.setText(getTimeText(false));
        
        mMessageSizeLayout = (RelativeLayout) findViewById(R.id.settings_chat_message_layout);
        mMessageSizeLayout.setOnClickListener(this);
        mMessageSizeText = (TextView) findViewById(R.id.settings_chat_message_size);

        //Set Alarm
        mAlarmLayout = (RelativeLayout) findViewById(R.id.settings_alarm_layout);
        mAlarmLayout.setOnClickListener(this);
        mRingtoneText = (TextView) findViewById(R.id.settings_alarm_text);

        //Set Notice
        mNoticeLayout = (RelativeLayout) findViewById(R.id.settings_notice);
        mNoticeLayout.setOnClickListener(this);
        mNewNotice = (TextView) findViewById(R.id.item_new);

        //Set Program Info
        mProgramInfoLayout = (RelativeLayout) findViewById(R.id.settings_profile_application_info);
        mProgramInfoLayout.setOnClickListener(this);
        
        
        // The logout row and the logout button share one case in onClick.
        View logout_button = findViewById(R.id.logout_layout);
        logout_button.setOnClickListener(this);

        // Derives the master push box from the chat and note boxes restored just above.
        setOtherPushCheckBoxs();
        
        //Set MyWorkStat
        findViewById(R.id.settings_myworkstat_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
        		// Items come from mWorkStatList as filled by the last responseMyWorkStat. Before
        		// that response arrives, the dialog has no items.
        		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        		builder.setTitle(R.string.profile_work_status2);
        		builder.setItems(mWorkStatList.toArray(new String[mWorkStatList.size()]), new DialogInterface.OnClickListener()
        		{
        			@Override
        			public void onClick(DialogInterface dialog, int which)
        			{
        				String dataStr = "";
        				if (which != 0) // append the date unless the first item is chosen
        				{
        					// The pattern formats the same current date on both sides of the
        					// tilde, with a leading colon, and the result is appended directly to
        					// the chosen name.
        					SimpleDateFormat sdf = new SimpleDateFormat(":yy.MM.dd~yy.MM.dd");
        					Calendar calendar = Calendar.getInstance();
        					dataStr = sdf.format(calendar.getTime());
        				}
        				// Sends the chosen name with any suffix. The status text on screen changes
        				// only when the server's reply is processed.
        				requestMyWorkStat("set", mWorkStatList.get(which) + dataStr);
        			}
        		});
        		builder.setNegativeButton(R.string.button_cancel, null);
        		AlertDialog dialog = builder.create();
        		dialog.show();
            }
        });
        
        // The connection page is stored as its display text and shown as-is on load.
        final String hashCodeConnectionPage = PreferencesHelper.getInstance(this).getSettingsPreference().getHashCodeConnectionPage(this);
        final TextView textView = (TextView)findViewById(R.id.hash_code_connection_page_tv);
        textView.setText(hashCodeConnectionPage);
        
        findViewById(R.id.hash_rl).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				List<String> list = new ArrayList<String>();
				
				// The choices depend on the user level: levels 1 and 99 get three entries, levels
				// 2 and 3 get two, and any other level gets one.
				switch (UserConstants.mUserLevel) {
				
				
					case 1 :
						list.add(getString(R.string.hana_sam));
						list.add(getString(R.string.hanatour_manager));
						list.add(getString(R.string.hanatour_com));
						break;
					
					case 2 : 
					case 3:
						
						list.add(getString(R.string.hanatour_manager));
						list.add(getString(R.string.hanatour_com));
						break;
						
					case 99 :
						list.add(getString(R.string.hana_sam));
						list.add(getString(R.string.hanatour_manager));
						list.add(getString(R.string.hanatour_com));
						break;
						
						default : 
							list.add(getString(R.string.hanatour_com));
							break;
				}
				
				
				final String[] hashPageArrays = list.toArray(new String[list.size()]);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
				
				builder.setItems(hashPageArrays, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saves the selected label itself and updates the row at once; nothing is
						// sent to the server.
						PreferencesHelper.getInstance(SettingsActivity.this).getSettingsPreference().setHashCodeConnectionPage(hashPageArrays[which]);
						textView.setText(hashPageArrays[which]);
					}
				});
				builder.setNegativeButton(R.string.button_cancel, null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
        
        // Created at the end of initView; dispatchTouchEvent passes touches to it.
        gestureDetector = new GestureDetector(this, new GestureListener());
	}
	
// =========================================================================
//     Description : Local method
// =========================================================================
	
	/**
     * Callback method when TimeSetListener is called(start time)
     */
    private TimePickerDialog.OnTimeSetListener etiquetteStartTimeListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hour24FormatOfDay, int minute)
        {
        	if (mTimeConverter != null)
        	{
        	    // Index 0 is the start time. UserConstants, the label and the server are updated
        	    // only when the converter reports the new pair as valid.
        	    mTimeConverter.setTime(0, hour24FormatOfDay, minute);
        		if (mTimeConverter.isValid())
        		{
        			UserConstants.setEtiquetteStartTime(mTimeConverter.getStartTime());
        			// Zero-pads each part to two digits, so hour 7 and minute 5 give "0705". This
        			// string is sent to the server and later saved by the response.
        			final String time = String.format("%02d%02d", hour24FormatOfDay, minute);
        			mEtiquetteStartTimeText.setText(getTimeText(true));
        			// Sends manner_yn as y, together with this new start time and the stored end
        			// time.
        			requestPushStateSetting(ETIQUETTE_START_TIME, true, time);
        		}
        	}
        }
    };
    
    
    /**
     * Callback method when TimeSetListener is called(end time)
     */
    private TimePickerDialog.OnTimeSetListener etiquetteEndTimeListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hour24FormatOfDay, int minute)
        {
        	if (mTimeConverter != null)
        	{
        		// Index 1 is the end time; the start time already in the converter is left as it
        		// is.
        		mTimeConverter.setTime(1, hour24FormatOfDay, minute);
        		if (mTimeConverter.isValid())
        		{
        			UserConstants.setEtiquetteEndTime(mTimeConverter.getEndTime());
        			final String time = String.format("%02d%02d", hour24FormatOfDay, minute);
        			mEtiquetteEndTimeText.setText(getTimeText(false));
        			// The server gets the stored start time and this new end time. On success,
        			// responsePushStateSetting saves mTime as the end time.
        			requestPushStateSetting(ETIQUETTE_END_TIME, true, time);
        		}
        	}
        }
    };
    
    /**
     * Reloads both ends of the converter from UserConstants on each resume. Both must be present:
     * if either is null, both ends fall back to DEFAULT_TIME, so a stored value is never paired
     * with a default.
     */
    private void setEtiquetteTime()
    {
    	if (mTimeConverter == null)
    	{
    		mTimeConverter = new EtiquetteTimeConverter();
    	}
    	
    	if (UserConstants.getEtiquetteStartTime() != null && UserConstants.getEtiquetteEndTime() != null)
    	{
    	    mTimeConverter.setTime(0, UserConstants.getEtiquetteStartTime());
            mTimeConverter.setTime(1, UserConstants.getEtiquetteEndTime());
    	}
    	else
    	{
    	    mTimeConverter.setTime(0, DEFAULT_TIME);
    	    mTimeConverter.setTime(1, DEFAULT_TIME);
    	}
    	
        mEtiquetteStartTimeText.setText(getTimeText(true));
        mEtiquetteEndTimeText.setText(getTimeText(false));
    }
    
    /**
     * Only the nickname and profile rows are toggled; the other rows that open activities stay
     * enabled.
     */
    private void layoutEnabled(boolean isEnabled)
    {
        mUserNickNameLayout.setEnabled(isEnabled);
        mProfileLayout.setEnabled(isEnabled);
    }

    private void setNoticeNewIcon()
    {
        // The badge shows for any unread count other than null or the string "0". For example, "3"
        // shows it and "0" hides it.
        if (SettingConstants.getNoticeUnreadCount() == null ||
                "0".equals(SettingConstants.getNoticeUnreadCount()))
        {
            mNewNotice.setVisibility(View.GONE);
        }
        else
        {
            mNewNotice.setVisibility(View.VISIBLE);
        }
    }

    private void writePreferenceChatMessageSize(int size)
    {
        // The size goes both to the settings preference and to UserConstants, which
        // setChatMessageSize and the size dialog read from.
        PreferencesHelper.getInstance(this).getSettingsPreference().setChatMessageSize(size);
        UserConstants.setChatMessageSize(size);
    }

    private void setChatMessageSize()
    {
        int size = UserConstants.getChatMessageSize();
        Resources r = getResources();
        // ChatMessageSize maps the stored size index to a string resource for the label.
        mMessageSizeText.setText(r.getString(ChatMessageSize.getChatMessageSizeText(size)));
    }

    private void setRingtone()
    {
        // The stored value has three forms. Empty means the basic alarm. A value containing
        // "media" is a system sound URI, whose title comes from RingtoneManager. Anything else is
        // the decimal resource id written by showRingtoneMenu, and its string is the title.
        String ringtone = mSettingsPreferences.getRingtone();
        String title = new String();
        if (StringUtils.isEmpty(ringtone))
        {
        	title = getResources().getString(R.string.settings_basic_alarm);
        }
        else if (ringtone.contains("media"))
        {
            Ringtone r = RingtoneManager.getRingtone(this, Uri.parse(mSettingsPreferences.getRingtone()));
            // If no Ringtone is found for the URI, the title stays empty.
            if (r != null)
            {
                title = r.getTitle(this);
            }
        }
        else
        {
            int id = Integer.parseInt(ringtone);
            try
            {
                title = getResources().getString(id);
            }
            catch (Resources.NotFoundException e)
            {
                title = getResources().getString(R.string.settings_basic_alarm);
            }
        }
        mRingtoneText.setText(title);
    }
	
// =========================================================================
//     Description : Request Methods(HTTP)
// =========================================================================
    
    /**
     * Send request of getting nickname (HTTP)
     */
    private void requestGetNickname()
    {
        // Without a valid ticket no request is made; onTicketUpdate calls this method again when a
        // ticket arrives.
        if (!SessionManager.isTicketValid)
        {
            return;
        }

        // Each request builds a fresh parameter list, adds its own fields and the shared default
        // ones, and starts a new task. Its result comes back to this activity's onAsyncTask
        // callbacks.
        final List<NameValuePair> params = ParameterUtils.createEmptyParams();
        params.add(new BasicNameValuePair("action", "get"));
        ParameterUtils.addDefaultParams(params);
        
        mTalkNameTask = new MyTalkNameTask(SettingsActivity.this);
        mTalkNameTask.setTaskListener(this);
        mTalkNameTask.execute(params);
    }

    /**
     * Send request of getting or setting my work status (HTTP)
     */
    private void requestMyWorkStat(String action, String workStat)
    {
        // The same ticket guard applies. The action is "get" from onResume and "set" from the
        // status dialog.
        if (!SessionManager.isTicketValid)
        {
            return;
        }

        final List<NameValuePair> params = ParameterUtils.createEmptyParams();
        params.add(new BasicNameValuePair("action", action));
        // workstat is sent only on set calls; get calls pass null.
        if (workStat != null)
        {
        	params.add(new BasicNameValuePair("workstat", workStat));
        }
        ParameterUtils.addDefaultParams(params);
        
        mMyWorkStatTask = new MyWorkStatTask(SettingsActivity.this);
        mMyWorkStatTask.setTaskListener(this);
        mMyWorkStatTask.execute(params);
    }

    /**
     * Builds one set request for the setting named by tag, with on sent as "y" or "n" in the flag
     * fields. Each listed tag also sends both etiquette times converted by DateTimeUtils, so the
     * server always gets a full time pair. An unknown tag sends only the action and the default
     * fields.
     */
    private void requestPushStateSetting(int tag, boolean on, String time)
    {
        String toSet;
        // Stored before the request so the response for a time tag can persist the same value;
        // checkbox requests pass null.
        mTime = time;
        if(on)
        {
            toSet = "y";
        }
        else
        {
            toSet = "n";
        }
        final List<NameValuePair> params = ParameterUtils.createEmptyParams();
        ParameterUtils.addDefaultParams(params);
        params.add(new BasicNameValuePair("action", "set"));
        switch (tag)
        {
        	case CHAT_PUSH :
        	    params.add(new BasicNameValuePair("push_msg_yn", toSet));
        	    params.add(new BasicNameValuePair("manner_starttime", DateTimeUtils.getStringWithTimezone(UserConstants.getEtiquetteStartTime(), false)));
        	    params.add(new BasicNameValuePair("manner_endtime", DateTimeUtils.getStringWithTimezone(UserConstants.getEtiquetteEndTime(), false)));
        		break;
        		
            case NOTE_PUSH :
                params.add(new BasicNameValuePair("push_memo_yn", toSet));
                params.add(new BasicNameValuePair("manner_starttime", DateTimeUtils.getStringWithTimezone(UserConstants.getEtiquetteStartTime(), false)));
                params.add(new BasicNameValuePair("manner_endtime", DateTimeUtils.getStringWithTimezone(UserConstants.getEtiquetteEndTime(), false)));
                break;
            
            case ETIQUETTE :
                params.add(new BasicNameValuePair("manner_yn", toSet));
                params.add(new BasicNameValuePair("manner_starttime", DateTimeUtils.getStringWithTimezone(UserConstants.getEtiquetteStartTime(), false)));
                params.add(new BasicNameValuePair("manner_endtime", DateTimeUtils.getStringWithTimezone(UserConstants.getEtiquetteEndTime(), false)));
                break;

            case CHAT_NOTE_PUSH : // Both push code
                params.add(new BasicNameValuePair("push_msg_yn", toSet));
                params.add(new BasicNameValuePair("push_memo_yn", toSet));
                params.add(new BasicNameValuePair("manner_starttime", DateTimeUtils.getStringWithTimezone(UserConstants.getEtiquetteStartTime(), false)));
                params.add(new BasicNameValuePair("manner_endtime", DateTimeUtils.getStringWithTimezone(UserConstants.getEtiquetteEndTime(), false)));
                break;
            // For the start and end tags, the new time in mTime replaces one side of the pair and
            // UserConstants supplies the other. Both time listeners pass on as true, so changing a
            // time also sends the etiquette flag as y.
            case ETIQUETTE_START_TIME :
                params.add(new BasicNameValuePair("manner_yn", toSet));
                params.add(new BasicNameValuePair("manner_starttime", DateTimeUtils.getStringWithTimezone(mTime, false)));
                params.add(new BasicNameValuePair("manner_endtime", DateTimeUtils.getStringWithTimezone(UserConstants.getEtiquetteEndTime(), false)));
                break;
            case ETIQUETTE_END_TIME :
                params.add(new BasicNameValuePair("manner_yn", toSet));
                params.add(new BasicNameValuePair("manner_starttime", DateTimeUtils.getStringWithTimezone(UserConstants.getEtiquetteStartTime(), false)));
                params.add(new BasicNameValuePair("manner_endtime", DateTimeUtils.getStringWithTimezone(mTime, false)));
                break;
                
        	default:
        		break;
        }
        
        mPushTask = new PushTask(SettingsActivity.this);
        mPushTask.setTaskListener(this);
        mPushTask.execute(params);
        // Assigned after the task starts; the callbacks read it when the result, cancellation or
        // error arrives.
        pushTag = tag;
    }

// =========================================================================
//     Description : Response methods(HTTP)
// =========================================================================

    /**
     * Process the result of getting nickname (HTTP)
     * @param result {@link MyTalkNameResult}
     */
    private void responseNickname(MyTalkNameResult result)
    {
        // A failed HTTP result is logged and shown as a system error, and the label keeps its
        // current text.
        com.albeto.android.hanatalk.common.data.HttpResult httpResult = result.getResult();
        
        if(!SessionManager.checkHttpResult(this, httpResult))
        {
            Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "httpResult : " + httpResult);
            showSystemErrorDialog(false, false);
            return;
        }
        
        // A null nickname is skipped here, and setNickname also ignores an empty one.
        if (result.getNode().getNickname() != null)
        {
        	setNickname(result.getNode().getNickname());
        }
    }

    /**
     * Process the result of the my work status request (HTTP)
     * @param result {@link MyWorkStatResult}
     */
    private void responseMyWorkStat(MyWorkStatResult result)
    {
        // The status text and the choice list are handled separately, so either can be missing
        // from the result without affecting the other.
        com.albeto.android.hanatalk.common.data.HttpResult httpResult = result.getResult();
        
        if(!SessionManager.checkHttpResult(this, httpResult))
        {
            Logger.w(LoggerInfo.getInstance().getClassAndMethodName(), "httpResult : " + httpResult);
            showSystemErrorDialog(false, false);
            return;
        }
        
        if (result.getNode() != null && result.getNode().getWorkStat() != null)
        {
        	String workstat = result.getNode().getWorkStat();
        	
        	// The status text view is looked up on each response instead of being kept in a field.
        	final TextView myworkstatText = (TextView) findViewById(R.id.settings_myworkstat_text);
        	myworkstatText.setText(workstat);
        }
        
        // The list is replaced only when the server sends at least one item; a missing or empty
        // list keeps the previous choices.
        if (result.getWorkStatList() != null && result.getWorkStatList().getWorkStatList() != null && result.getWorkStatList().getWorkStatList().size() > 0)
        {
        	mWorkStatList.clear();
        	Collections.sort(result.getWorkStatList().getWorkStatList(), mAscending); // 소팅 오름차순
        	
        	for (MyWorkStatListItem item : result.getWorkStatList().getWorkStatList())
        	{
        		// Only the names are kept. Their order after the id sort is the dialog order, so
        		// the item with the lowest id becomes position 0, which is sent without a date
        		// suffix.
        		mWorkStatList.add(item.getnm());
        	}
        }
        
    }

    
    private void responsePushStateSetting(PushResult result)
    {
        // On a failed result, the checkbox change made in onClick is undone for the tag, the
        // master box is recomputed and nothing is stored. On success, the checked states or mTime
        // are written both to UserConstants and to the login preferences, so memory and saved
        // settings agree.
        com.albeto.android.hanatalk.common.data.HttpResult httpResult = result.getResult();
        if (!SessionManager.checkHttpResult(this, httpResult))
        {
            switch (pushTag)
            {
                case CHAT_PUSH:
                    mChatPushCheckBox.toggle();
                    break;
                case NOTE_PUSH:
                    mNotePushCheckBox.toggle();
                    break;
                case ETIQUETTE:
                    mEtiquetteCheckBox.toggle();
                    break;
                case CHAT_NOTE_PUSH:
                    mChatPushCheckBox.setChecked(mChatPushBeforeBoth);
                    mNotePushCheckBox.setChecked(mNotePushBeforeBoth);
                    break;
            }
            setOtherPushCheckBoxs();
            return;
        }
            // Set server push state
        switch (pushTag)
        {
        	case CHAT_PUSH:
        		// The box state is read back here rather than carried with the request. It already
        		// holds the new value because onClick toggled it before sending.
        		UserConstants.setChatPushState(mChatPushCheckBox.isChecked());
        		mLoginPreferences.setChatPushable(mChatPushCheckBox.isChecked());
        		break;
            case NOTE_PUSH:
                UserConstants.setNotePushState(mNotePushCheckBox.isChecked());
                mLoginPreferences.setNotePushable(mNotePushCheckBox.isChecked());
                break;
            // Both states are stored separately, although the request sent the same flag for each.
            case CHAT_NOTE_PUSH: // Both check box click
            	UserConstants.setChatPushState(mChatPushCheckBox.isChecked());
            	UserConstants.setNotePushState(mNotePushCheckBox.isChecked());
            	mLoginPreferences.setChatPushable(mChatPushCheckBox.isChecked());
        		mLoginPreferences.setNotePushable(mNotePushCheckBox.isChecked());
                break;
            case ETIQUETTE:
                UserConstants.setEtiquetteEnable(mEtiquetteCheckBox.isChecked());
                mLoginPreferences.setEtiquetteable(mEtiquetteCheckBox.isChecked());
                break;
            case ETIQUETTE_START_TIME : 
                // mTime is the four-digit local form that was passed in, such as "0705", not the
                // timezone-converted string that went to the server.
                UserConstants.setEtiquetteStartTime(mTime);
                mLoginPreferences.setEtiquetteStartTime(mTime);
                break;
            case ETIQUETTE_END_TIME :
                UserConstants.setEtiquetteEndTime(mTime);
                mLoginPreferences.setEtiquetteEndTime(mTime);
                break;
            default:
                break;
                
        }
    }

    @Override
    public void onAsyncTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result)
    {
        // A null result is routed to onAsyncTaskError. For each task type, the result is cast to
        // that task's result class and an expired ticket stops processing. Otherwise the matching
        // response method runs.
        if (result == null)
        {
            onAsyncTaskError(task);
            return;
        } 
        
        if (task instanceof PushTask)
        {
            PushResult pushResult = (PushResult) result;
            
            if (SessionManager.checkTicketExpired(this, pushResult.getResult()))
            {
                return;
            }
            
            // Process response
            responsePushStateSetting(pushResult);
        }
        else if (task instanceof MyTalkNameTask)
        {
            MyTalkNameResult talkNameResult = (MyTalkNameResult) result;
            
            if (SessionManager.checkTicketExpired(this, talkNameResult.getResult()))
            {
                return;
            }
            
            // Process response
            responseNickname(talkNameResult);
        }
        else if (task instanceof MyWorkStatTask)
        {
        	MyWorkStatResult workstatResult = (MyWorkStatResult) result;
            
            if (SessionManager.checkTicketExpired(this, workstatResult.getResult()))
            {
                return;
            }
            
            // Process response
            responseMyWorkStat(workstatResult);
        }
    }

    @Override
    public void onAsyncTaskCancelled(AdvancedAsyncTask<?, ?, ?> task)
    {
        if (task instanceof PushTask)
        {
        	// The checkbox was toggled in onClick before the request went out, so toggling again
        	// restores the state from before the tap; for CHAT_NOTE_PUSH both children are set back
        	// to the states saved before the tap. The time tags have no case because the time pickers toggle no
        	// checkbox.
        	switch (pushTag)
            {	
            	case CHAT_PUSH:
            		mChatPushCheckBox.toggle(); //set the original state that was opposite before the click 
            		break;
            	case NOTE_PUSH:
            		mNotePushCheckBox.toggle();
            		break;
            	case ETIQUETTE:
            		mEtiquetteCheckBox.toggle();
            		break;
            	case CHAT_NOTE_PUSH:
            		mChatPushCheckBox.setChecked(mChatPushBeforeBoth);
            		mNotePushCheckBox.setChecked(mNotePushBeforeBoth);
            		break;
            }
            // the master follows the restored children
            setOtherPushCheckBoxs();
            showNetworkErrorDialog(false, false);
        }
    }

    @Override
    public void onAsyncTaskError(AdvancedAsyncTask<?, ?, ?> task)
    {
        // Push failures restore the boxes as on cancellation and show the network error dialog. A
        // nickname failure shows that dialog with its first flag true, unlike every other call in
        // this class.
        if (task instanceof PushTask)
        {
        	switch (pushTag)
            {	
        		case CHAT_PUSH:
        			mChatPushCheckBox.toggle(); //set the original state that was opposite before the click 
        			break;
        		case NOTE_PUSH:
        			mNotePushCheckBox.toggle();
        			break;
        		case ETIQUETTE:
        			mEtiquetteCheckBox.toggle();
        			break;
        		case CHAT_NOTE_PUSH:
        			mChatPushCheckBox.setChecked(mChatPushBeforeBoth);
        			mNotePushCheckBox.setChecked(mNotePushBeforeBoth);
        			break;
            }
            setOtherPushCheckBoxs();
            showNetworkErrorDialog(false, false);
        }
        else if (task instanceof MyTalkNameTask)
        {
            showNetworkErrorDialog(true, false);
        }
    }

    @Override
    public void onSocketWrite(int serviceId)
    {
        // After a write with service id 258, the session is treated as ended: the logged-in flag
        // is cleared, socket listeners are removed, and the login screen replaces this one. Other
        // ids are ignored.
        if (serviceId == 258)
        {
            SessionManager.isLoggedIn = false;
            mSocketClient.removeListeners();
            startLoginManagerActivityAndFinish();
        }
    }
    
    @Override
    public void onSocketRead(int serviceId, byte[] body)
    {
        // Service ids 1028 and 1031 share one packet layout. Packets with an empty buddy id, or
        // for another user, are dropped.
        switch (serviceId)
        {
            case 1028:
            case 1031:
                {
                    StateAndNicknameReceivePacket packet = new StateAndNicknameReceivePacket(body);
                    String code = packet.getBuddyId();
                    if (StringUtils.isEmpty(code))
                    {
                        return;
                    }
                    
                    int flag = packet.getFlag();
                    String nickname = packet.getNickname();
    
                    if (code.equals(UserConstants.getId())) // my id
                    {
                        // Only bit 2 of the flag is tested. Flag 3 gives 3 & 2 = 2, so the
                        // nickname is applied; flag 1 gives 0, so it is ignored.
                        if ((flag & 2) > 0) // nickname changed
                        {
                            setNickname(nickname);
                        }
                    }
                }
                break;
        }
    }
    
    @Override
    public void onSocketError(int socketId, int errorCode, String message)
    {
        // A missing network gets its own dialog, and any other socket error gets the general
        // network error; both calls pass the same flags.
        if (errorCode == SocketConstants.ERROR_NO_NETWORK)
        {
            showNoNetworkErrorDialog(false, true);
        }
        else
        {
            showNetworkErrorDialog(false, true);
        }
    }
    
    @Override
    public void onTicketUpdate()
    {
        // Retries the nickname request, which returns early while the ticket is still invalid.
        requestGetNickname();
    }
    
    private void startLoginManagerActivityAndFinish()
    {
        ActivityStarter.startLoginManagerActivity(this, null);
        // finish removes this screen so back navigation does not return to it after the login
        // screen opens.
        finish();
    }

    /**
     * Set nick name value to text view
     * @param nickname
     */
    private void setNickname(String nickname)
    {
        // Null or empty names are ignored, so the label never goes blank. Otherwise the name is
        // saved to the login preferences and UserConstants and then shown, in that order.
        if (StringUtils.isEmpty(nickname))
        {
            return;
        }
        
        mLoginPreferences.setNickname(nickname);
        UserConstants.setNickname(nickname);
        mUserNickNameText.setText(nickname);
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// Only updates labels and row visibility and sends nothing to the server. The setChecked
		// calls from rollback and master syncing therefore never start requests.
		switch (buttonView.getId())
		{
		case R.id.settings_chat_push_checkbox :
			if (isChecked)
	        {
				mChatPushText.setText(R.string.setting_push_state_on);
	        }
	        else
	        {
	        	mChatPushText.setText(R.string.setting_push_state_off);
	        }
			break;
			
		case R.id.settings_note_push_checkbox :
			if (isChecked)
	        {
				mNotePushText.setText(R.string.setting_push_state_on);
	        }
	        else
	        {
	        	mNotePushText.setText(R.string.setting_push_state_off);
	        }
			break;
			
		case R.id.settings_push_checkbox :
			if (isChecked)
	        {
				mPushText.setText(R.string.setting_push_state_on);
	        }
	        else
	        {
	        	mPushText.setText(R.string.setting_push_state_off);
	        }
			break;
			
		case R.id.settings_etiquette_checkbox :
			if (isChecked)
	        {
				mEtiquetteStartTimeLayout.setVisibility(View.VISIBLE);
				mEtiquetteEndTimeLayout.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	// Unchecking hides both time rows; the stored times remain in the converter and
	        	// UserConstants.
	        	mEtiquetteStartTimeLayout.setVisibility(View.GONE);
	        	mEtiquetteEndTimeLayout.setVisibility(View.GONE);
	        }
			break;
		}
		
	}
	
	private void setPushCheckBox()
	{
		// The children follow the master: a checked master sets both, an unchecked one clears
		// both.
		if (mPushCheckBox.isChecked()) // check both chat and note push
		{
			mChatPushCheckBox.setChecked(true);
			mNotePushCheckBox.setChecked(true);
		}
		else if (!mPushCheckBox.isChecked()) // uncheck both chat and note push
		{
			mChatPushCheckBox.setChecked(false);
			mNotePushCheckBox.setChecked(false);
		}
	}
	
	private void setOtherPushCheckBoxs() 
	{
		// The master is checked when at least one of chat or note is checked, and cleared only
		// when both are off. For example, chat on and note off gives master on.
		if (!mChatPushCheckBox.isChecked() && !mNotePushCheckBox.isChecked())
		{
			mPushCheckBox.setChecked(false);
		}
		else if (mChatPushCheckBox.isChecked() || mNotePushCheckBox.isChecked())
		{
			mPushCheckBox.setChecked(true);
		}

	}
	
	
	
	@Override
	public void onClick(View v) {
		
		// Checkbox rows change the box before sending a request, which is why the failure
		// callbacks undo by toggling. Rows that open another activity disable themselves first.
		switch (v.getId())
		{
		case R.id.logout_layout :
        case R.id.setting_logout_button: // LOGOUT
            showLogoutAlertDialog(this);
            break;

        case R.id.settings_profile_application_info: // Application info.
            layoutEnabled(false);
            startActivity(new Intent(this, ProgramInfoActivity.class));
            break;
            
        case R.id.settings_etiquette_start_time_layout:
        	// The picker gets this end's hour and minute along with the end time's hour and
        	// minute. The chosen value comes back through etiquetteStartTimeListener.
        	EtiquetteTimePicker etiquetteStartTimePicker = new EtiquetteTimePicker(this, etiquetteStartTimeListener, mTimeConverter.get24FormatHour(0), mTimeConverter.getMinute(0), false, mTimeConverter.get24FormatHour(1), mTimeConverter.getMinute(1));
            etiquetteStartTimePicker.show();
            break;
            
        case R.id.settings_etiquette_end_time_layout:
        	// The end picker mirrors the start picker: its own time first, then the start time,
        	// with the result going to etiquetteEndTimeListener.
        	EtiquetteTimePicker etiquetteEndTimePicker = new EtiquetteTimePicker(this, etiquetteEndTimeListener, mTimeConverter.get24FormatHour(1), mTimeConverter.getMinute(1), false, mTimeConverter.get24FormatHour(0), mTimeConverter.getMinute(0));
        	etiquetteEndTimePicker.show();
        	break;
        	
		case R.id.settings_alarm_layout: // Alarm Sound
			showRingtoneMenu();
			break;
		
		case R.id.settings_chat_message_layout: // Chat Message Size
		    showChatMessageSizeMenu();
		    break;
		
		case R.id.settings_chat_push_check_layout: // Chat push state
			// Toggled before the request so the screen responds at once; the master is recomputed
			// from the new child state.
			mChatPushCheckBox.toggle();
            setOtherPushCheckBoxs();
            requestPushStateSetting(CHAT_PUSH, mChatPushCheckBox.isChecked(), null);
            break;
		
		case R.id.settings_push_check_layout: // Push state
            mPushCheckBox.toggle();
            // Captured after the master toggles but before setPushCheckBox overwrites the
            // children, so they still hold the states from before the tap.
            mChatPushBeforeBoth = mChatPushCheckBox.isChecked();
            mNotePushBeforeBoth = mNotePushCheckBox.isChecked();
            setPushCheckBox();
            // The master's new state is sent for both the chat and the note flag.
            requestPushStateSetting(CHAT_NOTE_PUSH, mPushCheckBox.isChecked(), null);
            break;
		
		case R.id.settings_note_push_check_layout : // Note push state
		    mNotePushCheckBox.toggle();
		    setOtherPushCheckBoxs();
		    requestPushStateSetting(NOTE_PUSH, mNotePushCheckBox.isChecked(), null);
            break;
        
		case R.id.settings_etiquette_check_layout : // Set Etiquette Time
        	// Etiquette is outside the push group, so the master box is not recomputed.
        	mEtiquetteCheckBox.toggle();
         	requestPushStateSetting(ETIQUETTE, mEtiquetteCheckBox.isChecked(), null);
        	break;
        
		case R.id.settings_profile_layout: // Check Profile
			// Disabling the row keeps it from being tapped again until onResume enables it.
			layoutEnabled(false);
            Intent intent = new Intent(this, ProfileActivity.class);
            // Opens the user's own profile. The nickname row below sends the same extras plus
            // EDIT_NICK_NAME.
            intent.putExtra("member_info", new EmployeeInfoParcel(UserConstants.getId(), UserConstants.getName(), null, null));
            intent.putExtra("personal_profile", true);
            intent.putExtra("already_chat", false);
            startActivity(intent);
			break;
		
		case R.id.settings_nickname_layout: // Set Nickname
			layoutEnabled(false);
            Intent intentEditNickName = new Intent(this, ProfileActivity.class);
            intentEditNickName.putExtra("member_info", new EmployeeInfoParcel(UserConstants.getId(), UserConstants.getName(), null, null));
            intentEditNickName.putExtra("personal_profile", true);
            intentEditNickName.putExtra("already_chat", false);
            intentEditNickName.putExtra("EDIT_NICK_NAME", true);
            startActivity(intentEditNickName);
			break;
			
		case R.id.settings_notice : // Notice
		    layoutEnabled(false);
            startActivity(new Intent(this, NoticeListActivity.class));
			break;
		
		default:
		    break;
		}

	}
	
	// =========================================================================
    //		Show Ringtone dialog
    // =========================================================================
    private void showRingtoneMenu()
    {
        // Builds a two-section list: section 1 holds the app sounds from SoundManager.alarmMap,
        // and section 2 holds the system notification sounds. The stored value picks the
        // preselected section and index, using the same three forms as setRingtone.
        final RingtoneManager ringtoneManager = new RingtoneManager(this);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        
        String ringtone = mSettingsPreferences.getRingtone();
        int selectedSection = 0;
        int selectedIndex = 0;
        if (StringUtils.isEmpty(ringtone))
        {
        	selectedSection = 1;
            selectedIndex = 0;
        }
        else if (ringtone.contains("media"))
        {
            selectedSection = 2;
            // The position is looked up in this manager's notification list, which also backs
            // section 2.
            selectedIndex = ringtoneManager.getRingtonePosition(Uri.parse(ringtone));
        }
        else
        {
            selectedSection = 1;
            int i = 0;
            final Iterator<Integer> keyIterator = SoundManager.alarmMap.keySet().iterator();
            // Finds the key whose string equals the stored id. With keys k0, k1, k2 and a stored
            // k1: k0 differs, so i becomes 1; then k1 matches and the loop stops with index 1.
            while (keyIterator.hasNext() && !ringtone.equals(keyIterator.next().toString()))
            {
                i++;
            }
            selectedIndex = i;
        }
        
        final RingtoneListAdapter ringtoneListAdapter = new RingtoneListAdapter(this, selectedIndex, selectedSection);
        ArrayList<String> ringtoneArray = new ArrayList<String>();
        // Keys are string resource ids. Walking alarmMap in the same order here, in the search
        // above and in the click handler keeps the positions aligned.
        for (Integer key : SoundManager.alarmMap.keySet())
        {
        	ringtoneArray.add(getResources().getString(key.intValue()));
        }
        ringtoneListAdapter.addSection(getResources().getString(R.string.settings_hanatalk_alarm), new RingtoneBasicListAdapter(this, ringtoneArray));
        ringtoneListAdapter.addSection(getResources().getString(R.string.settings_system_alarm), new RingtoneSystemListAdapter(this, ringtoneManager.getCursor()));

        // Called before mDialog is replaced by the new dialog.
        dismissDialog();
        
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	int sectionIndex = ringtoneListAdapter.getItemGroupType(which);
            	int selectedPosition = ringtoneListAdapter.getSectionPosition(which);
            	String title = "";
            	// A section 1 position counts through the alarmMap keys in iteration order. The
            	// matching key is saved as a decimal string, which setRingtone later parses back
            	// into a resource id.
            	if (sectionIndex == 1) // app alarm sounds
            	{
            		SoundManager.playBasicRingtone(SettingsActivity.this, 0);
            		int i = 0;
                	for (Integer key : SoundManager.alarmMap.keySet())
                	{
                		if (selectedPosition == i)
                		{
                	        title = getResources().getString(key.intValue());
                	        writePreferenceRingtone("" + key.intValue());
                	    }
                		i++;
                	}
            	}
            	else if (sectionIndex == 2) // system notification sounds
            	{
            		// Section 2 saves the chosen sound's URI string for setRingtone and plays the
            		// sound as a preview.
            		Ringtone r = ringtoneManager.getRingtone(selectedPosition);
            		writePreferenceRingtone(ringtoneManager.getRingtoneUri(selectedPosition).toString());
            		title = ringtoneManager.getRingtone(selectedPosition).getTitle(SettingsActivity.this);
            		r.play();
            	}
            	mRingtoneText.setText(title);
            	mDialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(ringtoneListAdapter, clickListener);
        builder.setCancelable(true);
        mDialog = builder.create();
        mDialog.show();
    }

    // =========================================================================
    //      Write ringtone value into preference
    // =========================================================================
    private void writePreferenceRingtone(String uri)
    {
        mSettingsPreferences.setRingtone(uri);
    }
	
    private void showChatMessageSizeMenu()
    {
        dismissDialog();
        
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The tapped position is the size itself: position 2 stores size 2, and the label
                // shows the text ChatMessageSize maps it to.
                writePreferenceChatMessageSize(which);
                mMessageSizeText.setText(ChatMessageSize.getChatMessageSizeText(which));
                dialog.dismiss();
            }
        };

        // The adapter receives the current size to mark it in the list.
        final ChatMessageSizeListAdapter adapter = new ChatMessageSizeListAdapter(this, UserConstants.getChatMessageSize());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(adapter, clickListener);
        builder.setCancelable(true);
        mDialog = builder.create();
        mDialog.show();
    }
    
    private String getTimeText(boolean isStart)
    {
    	// Index 0 is the start time and 1 is the end time.
    	int idx;
    	if (isStart)
    	{
    		idx = 0;
    	}
    	else
    	{
    		idx = 1;
    	}
    	
    	int hourType = mTimeConverter.getHourType(idx);
    	String hour = mTimeConverter.get12FormatHourString(idx);
    	String minute = mTimeConverter.getMinuteString(idx);
    	
    	// An hour type of -1 yields an empty string. 0 selects the am text and any other value the
    	// pm text. For example, pm with hour "7" and minute "05" gives the pm text followed by "
    	// 7:05".
    	if (hourType == -1)
    	{
    		return "";
    	}
    	
    	String type = getString((hourType == 0) ? R.string.time_am : R.string.time_pm);
    	return String.format("%s %s:%s", type, hour, minute);
    }
    
    private void showLogoutAlertDialog(Context context)
    {
        // Logs out at once through SessionManager.logout; no dialog is built here.
        SessionManager.logout(context);
    }
    
    /**
     * Sorts work status items by ascending id using the id's own compareTo. responseMyWorkStat
     * relies on this to place the lowest id at position 0.
     */
    class Ascending implements Comparator<MyWorkStatListItem> 
    {
        /*
         * Ascending order by id
         */
        @Override
        public int compare(MyWorkStatListItem arg0, MyWorkStatListItem arg1) 
        {
            return arg0.getId().compareTo(arg1.getId());
        }
    }

}
