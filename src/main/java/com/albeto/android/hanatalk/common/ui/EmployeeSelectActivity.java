/*
 * Shows a dimmed selection screen where the user picks employees from a favorites tab or an
 * organization-chart tab, then returns them to the caller. Checked people are saved into the
 * shared static map of EmployeeSelectInfo, or of EmployeeSelectInfo_cc when the "isCC" extra is
 * true, and the add button turns that map into a parcel list result. Only one tab view exists at a
 * time: mListViewTag names it and the other view field is null, so every cast and call on a tab
 * view is chosen by that tag. Switching tab, starting a search or leaving with items checked first
 * shows a popup that clears the checks. The tab views ask for and cancel presence states through
 * mEmployeeSelectListener, which sends socket packets, and state replies redraw the current tab.
 */
package com.albeto.android.hanatalk.common.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.common.network.socket.SocketConstants;
import com.albeto.android.common.util.ActivityUtils;
import com.albeto.android.common.util.LayoutUtils;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.data.EmployeeSearchItem;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo_cc;
import com.albeto.android.hanatalk.common.data.EmployeeSelectListener;
import com.albeto.android.hanatalk.common.data.GetStateCancelSendPacket;
import com.albeto.android.hanatalk.common.data.GetStateSendPacket;
import com.albeto.android.hanatalk.common.data.StateAndNicknameReceivePacket;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionStateUpdater;
import com.albeto.android.hanatalk.note.data.NoteOrganizationItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the click and text-watch interfaces itself, so onClick routes the tab, add, search
 * and delete buttons and onTextChanged reacts to every edit of the search box.
 */
public class EmployeeSelectActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	private static final int SEARCH_VIEW_MARGIN_DEFAULT_RIGHT = 10;
	private static final int SEARCH_VIEW_MARGIN_TOP = 8;
	private static final int SEARCH_VIEW_MARGIN_LEFT = 15;
	private static final int SEARCH_VIEW_MARGIN_RIGHT = 70;

	/** 최소 조직도 검색 글자수 */
	private static final int MIN_SEARCH_TEXT_LENGTH = 1;
	
	/**
	 * The first two codes are stored in mListViewTag as the current tab. All four are passed to
	 * showSelectedReleasePopup(int) to choose what its confirm button does; the _TO_SEARCH codes
	 * mean clear the checks, then run the search.
	 */
	private static final int RECEIVE_MEMBER_VIEW_FAVORITE = 0;
	private static final int RECEIVE_MEMBER_VIEW_ORGANIZATION = 1;
	private static final int RECEIVE_MEMBER_VIEW_FAVORITE_TO_SEARCH = 2;
	private static final int RECEIVE_MEMBER_VIEW_ORGANIZATION_TO_SEARCH = 3;
	
	/** 조직도 팝업 관리 */
	private boolean mNoCheckSelectedPopup = false;
	
	/**
	 * The one popup currently open; dialogDismiss closes it before a new one is created and again
	 * in onPause, so a new popup replaces the old one.
	 */
	private Dialog mDialog;
	/**
	 * Set by a tab switch in viewButtonSetting and cleared by resetButton; while set, pressing
	 * back on the release popup puts the tab buttons back to the tab still held in mListViewTag.
	 */
	private boolean mDialogBackKeyFlag;
	
	/**
	 * Read from the "employee_select_chat" extra; picks the chat or note adapters and which click
	 * listener the organization view receives.
	 */
	private boolean mIsChatType;
	
	private Button mFavoriteButton;
	private Button mOrganizatoinButton;
	private Button mMemberAddButton;
	private ImageView mMemberSearchTextDelete;
	
	private Button mMemberSearchButton;
	private EditText mMemberSearchText;
	
	
	/**
	 * Set by initViews, setFavoriteView, setOrganizationView and resetButton, so after a tab
	 * button press it keeps the old tab until the popup, if one is shown, is confirmed.
	 */
	private int mListViewTag;
	
	
	/**
	 * Built in initListener and handed to each tab view on bind; it forwards id lists to
	 * requestEmployeeStates and requestCancelEmployeeStates.
	 */
	private EmployeeSelectListener mEmployeeSelectListener;
	
	/**
	 * Held as a View and cast to EmployeeSelectFavoriteView at each use; null while the
	 * organization tab is shown.
	 */
	protected View mFavoriteView;
	/**
	 * Null until the organization tab is first shown and again after returning to favorites, which
	 * is why the popup's favorites branch checks it before releasing checks.
	 */
	protected EmployeeSelectOrganizationView mOrganizationView;
	/**
	 * Both adapters are created once in initViews and reused each time setOrganizationView builds
	 * a new organization view.
	 */
	private EmployeeOrganizationListAdapter mOrganizationListAdapter;
	private EmployeeOrganizationSearchAdapter mSearchAdapter;
	
	public LayoutInflater mLayoutInflater;
	protected FrameLayout mFrameLayout;
	
	// 리스너 추가 아이템을 체크 시 호출 시에 
	EmployeeSelectOrganizationView.OnOrganizationClickListener mChatOrganizationClickListener=new EmployeeSelectOrganizationView.OnOrganizationClickListener() {
		
		// Chat mode: a person already in the saved map, or whose state from SessionStateUpdater is
		// 0, is blocked, and their row is disabled unless the adapter already shows them selected,
		// in which case the click still reaches setCheck. Anyone else goes straight to setCheck.
		// Example: id in the map and not selected in the adapter gives a disabled row and no
		// change.
		@Override
		public void onSearchItemClick(AdapterView<?> parent, View view, int position) {
			EmployeeSearchItem item_s = null;
			String id = null;
			
			Object object=parent.getItemAtPosition(position);
			
			if (object instanceof EmployeeSearchItem){
				item_s=(EmployeeSearchItem) object;
				id= item_s.getId();
			} 
			
			
			int state=SessionStateUpdater.getInstance().getState(id);
			
			HashMap<String, EmployeeInfoParcel> map=null;
			// "isCC" picks which shared map is consulted, EmployeeSelectInfo_cc for the CC list
			// and EmployeeSelectInfo otherwise; the same choice is made everywhere in this class,
			// so all code reads one map.
			if(getIntent().getBooleanExtra("isCC", false)) {
				map=EmployeeSelectInfo_cc.getMap();
			}
			else {
				map=EmployeeSelectInfo.getMap();
			}
			if( (map!=null && map.containsKey(id)) || state==0 ) {
				if(!mSearchAdapter.isUserSelected(id))
					view.setEnabled(false);
				else {
					view.setEnabled(true);
					mSearchAdapter.setCheck(position);
				}
			}
			else {
				view.setEnabled(true);
				mSearchAdapter.setCheck(position);
			}
		}
		
		
		@Override
		public void onOrganizationItemClick(AdapterView<?> parent, View view, int position) {
			
			NoteOrganizationItem item = null;
			String userId = null;
			
			if ("child_view".equals(view.getTag())) {
				Object object =  parent.getItemAtPosition(position);
				if (!(object instanceof NoteOrganizationItem)) {
					return ;
				}
				
				item = (NoteOrganizationItem)object;
				userId = (item).getUserId();
				int state=SessionStateUpdater.getInstance().getState(userId);
				
				HashMap<String, EmployeeInfoParcel> map=null;
				if(getIntent().getBooleanExtra("isCC", false)) {
					map=EmployeeSelectInfo_cc.getMap();
				}
				else {
					map=EmployeeSelectInfo.getMap();
				}
				
				if( (map!=null && map.containsKey(userId)) || state==0 ) {
					if(!mOrganizationListAdapter.isUserSelected(userId))
						view.setEnabled(false);
					else {
						view.setEnabled(true);
						mOrganizationListAdapter.setChecked(position);
					}
				}
				else {
					view.setEnabled(true);
					mOrganizationListAdapter.setChecked(position);
				}
				
				// Called after every person-row click, including ones that left the row disabled.
				mOrganizationView.doCheckedChildItems();
			}
			
			// With at least one person checked, entering a department goes through the
			// organization view's release popup, carrying REQUEST_DOWNDEPT_GROUP and the position;
			// with none checked it descends at once.
			if("group_view".equals(view.getTag()) && mOrganizationView.getSelectCount()>0){
				mOrganizationView.showSelectedReleasePopup(EmployeeSelectOrganizationView.REQUEST_DOWNDEPT_GROUP, position);
			}
			else if("group_view".equals(view.getTag())) {
				mOrganizationView.setDownDeptGroup(position);
			}
		}
		
		
	};
	
	
	EmployeeSelectOrganizationView.OnOrganizationClickListener mNoteOrganizationClickListener=new  EmployeeSelectOrganizationView.OnOrganizationClickListener() {
		
		// Note mode has no presence rule: only a person already in the saved map is blocked, and
		// that row stays disabled even if the adapter shows it checked; everyone else goes to
		// setCheck.
		@Override
		public void onSearchItemClick(AdapterView<?> parent, View view, int position) {
			EmployeeSearchItem item_s = null;
			String id = null;
			 
			
			Object object=parent.getItemAtPosition(position);
			if (object instanceof EmployeeSearchItem){
				item_s=(EmployeeSearchItem) object;
				id= item_s.getId();
			} 
			
			HashMap<String, EmployeeInfoParcel> map=null;
			if(getIntent().getBooleanExtra("isCC", false)) {
				map=EmployeeSelectInfo_cc.getMap();
			}
			else {
				map=EmployeeSelectInfo.getMap();
			}
			if(map!=null && map.containsKey(id)) {
				view.setEnabled(false);
			}
			else {
				view.setEnabled(true);
				mSearchAdapter.setCheck(position);
			}
		}
		
		
		@Override
		public void onOrganizationItemClick(AdapterView<?> parent, View view, int position) {
			
			// Department handling matches the chat listener; person rows differ only in ignoring
			// presence state and in never reaching setChecked for someone already in the map.
			if ("child_view".equals(view.getTag())) {
				Object object=parent.getItemAtPosition(position);
				
				
				if (!(object instanceof NoteOrganizationItem)) {
					return ;
				}
				
				NoteOrganizationItem item = (NoteOrganizationItem)object;
				String userId = (item).getUserId();
				
				HashMap<String, EmployeeInfoParcel> map=null;
				if(getIntent().getBooleanExtra("isCC", false)) {
					map=EmployeeSelectInfo_cc.getMap();
				}
				else {
					map=EmployeeSelectInfo.getMap();
				}
				if(map!=null && map.containsKey(userId)) {
					view.setEnabled(false);
				}
				else {
					view.setEnabled(true);
					mOrganizationListAdapter.setChecked(position);
				}
				
				mOrganizationView.doCheckedChildItems();
			}
			
			if("group_view".equals(view.getTag()) && mOrganizationView.getSelectCount()>0){
				mOrganizationView.showSelectedReleasePopup(EmployeeSelectOrganizationView.REQUEST_DOWNDEPT_GROUP, position);
			}
			else if("group_view".equals(view.getTag())) {
				mOrganizationView.setDownDeptGroup(position);
			}
			
		}
	};


	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Dims whatever lies behind this window at 0.6, so the selector appears as an overlay.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.6f;
		getWindow().setAttributes(lp);
		
		setContentView(R.layout.note_receive_employee_select);
		
		initViews();

		// Must run before the favorites bind below, because bind receives mEmployeeSelectListener,
		// which is null until initListener sets it.
		initListener();
		
		
		// initViews makes favorites the starting tab, so its view is bound here directly.
		if( mFavoriteView instanceof EmployeeSelectFavoriteView)
			((EmployeeSelectFavoriteView)mFavoriteView).bind(mIsChatType, mEmployeeSelectListener,getIntent().getBooleanExtra("isCC", false));
		
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch whose x falls within the width of empty_v, measured from the left edge, closes
		// the screen; the event is still passed on to super. Example: empty_v 100 px wide and a
		// touch at x=40 finishes the activity.
		if (ev.getX() < findViewById(R.id.empty_v).getWidth()) {
			finish();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends it: the popup closes, each tab view that exists is unbound and
		// the activity finishes, so a selection session does not outlive a pause.
		dialogDismiss();
		
		if( mOrganizationView != null) {
			mOrganizationView.unbind();
		}
		
		if( mFavoriteView != null) {
			((EmployeeSelectFavoriteView) mFavoriteView).unbind();
		}
		finish();
	}
	
	protected void initViews() {
		
		Intent intent=this.getIntent();
		mIsChatType=intent.getBooleanExtra("employee_select_chat", false);
		
		
		
		// Chat mode gets chat adapters; note mode gets note adapters that also take the "isCC"
		// flag.
		if(intent!=null && mIsChatType ) {
			mOrganizationListAdapter=new EmployeeSelectOrganizationChatListAdapter(this);
			mSearchAdapter=new EmployeeSelectOrganizationChatSearchAdapter(this, null);
		}
		else if(intent!=null && !mIsChatType) {
			mOrganizationListAdapter=new EmployeeSelectOrganizationNoteListAdapter(this, getIntent().getBooleanExtra("isCC", false));
			mSearchAdapter = new EmployeeSelectOrganizationNoteSearchAdapter(this, null , getIntent().getBooleanExtra("isCC", false));
		}
		
		
		mMemberAddButton = (Button) findViewById(R.id.note_box_employee_add_button);
		mMemberAddButton.setOnClickListener(this);
		// Starts disabled; the public setButtonEnable is the way other code can turn it on.
		mMemberAddButton.setEnabled(false);
		
		mMemberSearchText = (EditText) findViewById(R.id.note_box_search_text);
		mMemberSearchText.addTextChangedListener(this);
		mMemberSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// The keyboard search action hides the keypad and searches only when the box holds text,
		// but it is consumed either way; other actions return false and are left to the editor.
		// searchMember acts only on the organization tab.
		mMemberSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
            	if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            		if(mMemberSearchText.getText().length() > 0){
            			ActivityUtils.hideKeyPad(EmployeeSelectActivity.this, mMemberSearchText);
            			searchMember(mMemberSearchText.getText().toString());
            		}
            		return true;
            	}
            	return false;
            }
	    });

		mMemberSearchTextDelete = (ImageView) findViewById(R.id.note_search_text_delete_button);
		mMemberSearchTextDelete.setOnClickListener(this);
		// The delete icon and search button start hidden because favorites is the first tab;
		// onTextChanged shows the icon once text appears and viewVisible shows the button on the
		// organization tab.
		mMemberSearchTextDelete.setVisibility(View.GONE);
		

		mMemberSearchButton = (Button) findViewById(R.id.note_search_button);
		mMemberSearchButton.setOnClickListener(this);
		mMemberSearchButton.setVisibility(View.GONE);
		mMemberSearchButton.setEnabled(false);

		
		mLayoutInflater=LayoutInflater.from(this);
		mFrameLayout = (FrameLayout) findViewById(R.id.frame_layout);
		// The favorites layout is inflated and added here; the organization view is created only
		// later, by setOrganizationView.
		mFavoriteView = mLayoutInflater.inflate(R.layout.note_receive_select_favorite, null);
	    mFrameLayout.addView(mFavoriteView);
		mFavoriteButton = (Button) findViewById(R.id.note_employee_search_favorite);
		mFavoriteButton.setOnClickListener(this);
		mFavoriteButton.setSelected(true);
		mListViewTag = RECEIVE_MEMBER_VIEW_FAVORITE;

		mOrganizatoinButton = (Button) findViewById(R.id.note_employee_search_group);
		mOrganizatoinButton.setOnClickListener(this);
		
		View cancelBtn = findViewById(R.id.cancel_button);
        // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}
	
	
	private void initListener() {
		mEmployeeSelectListener = new EmployeeSelectListener() {
			
			@Override
			public void onListener(ArrayList<String> array) {
				requestEmployeeStates(array);
			}
			
			@Override
			public void onCancelListener(ArrayList<String> array) {
				requestCancelEmployeeStates(array);
			}
		};
	}
	
	/**
	 * Public hook for enabling or disabling the add button from outside this class.
	 */
	public void setButtonEnable(boolean isEnable) {
		mMemberAddButton.setEnabled(isEnable);
	}
	

	/**
	 * Every call disables the add button. The search button is shown only on the organization tab,
	 * where a search starts by button or keyboard action rather than while typing; other tags
	 * leave it unchanged.
	 */
	private void viewVisible(int tag) {
		
		RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) mMemberSearchText.getLayoutParams();
		
		mMemberAddButton.setEnabled(false);
		
		LayoutUtils.dpToPixel(getWindowManager(), SEARCH_VIEW_MARGIN_TOP);

		switch (tag) {
		
		case RECEIVE_MEMBER_VIEW_FAVORITE:
			mMemberSearchButton.setVisibility(View.GONE);
			break;
		case RECEIVE_MEMBER_VIEW_ORGANIZATION:
			mMemberSearchButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.note_employee_search_favorite:
			viewVisible(RECEIVE_MEMBER_VIEW_FAVORITE);
			viewButtonSetting(RECEIVE_MEMBER_VIEW_FAVORITE);
			break;
		case R.id.note_employee_search_group:
			viewVisible(RECEIVE_MEMBER_VIEW_ORGANIZATION);
			viewButtonSetting(RECEIVE_MEMBER_VIEW_ORGANIZATION);
			break;
		case R.id.note_box_employee_add_button:
			{
				// saveMap copies the current tab's checks into the shared map before that map is
				// read below.
				switch (getListTag()) {
				case RECEIVE_MEMBER_VIEW_FAVORITE:
					((EmployeeSelectFavoriteView)mFavoriteView).saveMap();
					break;
				case RECEIVE_MEMBER_VIEW_ORGANIZATION:
					mOrganizationView.saveMap();
					break;
				default:
					break;
				}
				
				// If the map's send flag is false, the press does nothing and the screen stays
				// open.
				if(getIntent().getBooleanExtra("isCC", false)) {
					if(!EmployeeSelectInfo_cc.getSendEnable())
						return;
				}
				else {
					if(!EmployeeSelectInfo.getSendEnable())
						return;
				}
				
				Intent intent = new Intent();
				ArrayList<EmployeeInfoParcel> employeeAddArray = new ArrayList<EmployeeInfoParcel>();
				// The result follows getMapKey order, reading the map entry for each key at
				// indexes 0 to size-1. Example: two saved people give a two-element list in key
				// order; an empty map gives an empty list.
				for(int i=0;i<((getIntent().getBooleanExtra("isCC", false)) ? EmployeeSelectInfo_cc.getMap().size() : EmployeeSelectInfo.getMap().size());i++) {
					employeeAddArray.add( (getIntent().getBooleanExtra("isCC", false)) ? EmployeeSelectInfo_cc.getMap().get(EmployeeSelectInfo_cc.getMapKey().get(i)) : EmployeeSelectInfo.getMap().get(EmployeeSelectInfo.getMapKey().get(i)) );
				}
				// Returned with RESULT_OK under "note_writing_activity_request".
				intent.putParcelableArrayListExtra("note_writing_activity_request", employeeAddArray);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.note_search_button:
			// With MIN_SEARCH_TEXT_LENGTH at 1, any non-empty text is searched.
			if(mMemberSearchText.getText().length() >= MIN_SEARCH_TEXT_LENGTH) {
				searchMember(mMemberSearchText.getText().toString());
			}
			break;
		case R.id.note_search_text_delete_button:
			// Clearing the text runs onTextChanged, which hides this icon again.
			mMemberSearchText.setText(null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Pressing the tab already shown does nothing. Otherwise the buttons switch at once, but
	 * mListViewTag and the frame change only when nothing is checked in the current tab, or after
	 * the popup is confirmed; back on the popup undoes the button change through resetButton.
	 */
	private void viewButtonSetting(int tag) {
		if(mListViewTag == tag) {
			return;
		}
		mDialogBackKeyFlag = true;
		switch (tag) {
		case RECEIVE_MEMBER_VIEW_FAVORITE:
		{
			mFavoriteButton.setSelected(true);
			mOrganizatoinButton.setSelected(false);
			mMemberSearchText.setText(null);
			
			// Leaving the organization tab requires its checks to be released first.
			if(mOrganizationView.getSelectCount() > 0 ) {
				showSelectedReleasePopup(RECEIVE_MEMBER_VIEW_FAVORITE);
			}else {
				setFavoriteView();
			}
			break;
		}
		case RECEIVE_MEMBER_VIEW_ORGANIZATION:
		{
			mOrganizatoinButton.setSelected(true);
			mFavoriteButton.setSelected(false);
			mMemberSearchText.setText(null);
			
			// Leaving favorites requires its checks to be released first.
			if(((EmployeeSelectFavoriteView)mFavoriteView).getSelectCount() > 0) {
				showSelectedReleasePopup(RECEIVE_MEMBER_VIEW_ORGANIZATION);
			}else {
				setOrganizationView();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 조직도 멤버 검색
	 */
	private void searchMember(String text) {
		// Only the organization tab searches here; favorites filter while the user types, in
		// onTextChanged. With checks present, the popup's confirm clears them and then searches
		// the current text.
		switch (getListTag()) {
		case RECEIVE_MEMBER_VIEW_ORGANIZATION:	
			if(mOrganizationView.getSelectCount()>0) {
				showSelectedReleasePopup(RECEIVE_MEMBER_VIEW_ORGANIZATION_TO_SEARCH);
			}
			else {
				mOrganizationView.searchEmployees(text);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 현재 선택된 View를 반환한다.
	 */
	private int getListTag() {
		return mListViewTag;
	}
	
	
	@Override
	public void afterTextChanged(Editable before) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// resetButton sets this flag just before clearing the box, so exactly that one change is
		// skipped instead of opening another popup.
		if(mNoCheckSelectedPopup) {
			mNoCheckSelectedPopup = false;
			return;
		}
		
		// An empty box hides the delete icon and disables the search button.
		if(s.length() > 0) {
			mMemberSearchTextDelete.setVisibility(View.VISIBLE);
		}else {
			mMemberSearchTextDelete.setVisibility(View.GONE);
			mMemberSearchButton.setEnabled(false);
		}

		
		// Favorites filter live: typing with checks present asks to release them first, and
		// confirm resets the view and queries; without checks the list is queried at once.
		// Example: typing "k" with two favorites checked opens the popup.
		if(getListTag() == RECEIVE_MEMBER_VIEW_FAVORITE && s.length() >= MIN_SEARCH_TEXT_LENGTH) {
			if(((EmployeeSelectFavoriteView)mFavoriteView).getSelectCount() > 0 ) {
				showSelectedReleasePopup(RECEIVE_MEMBER_VIEW_FAVORITE_TO_SEARCH);
			}else {
				mMemberAddButton.setEnabled(false);
				((EmployeeSelectFavoriteView)mFavoriteView).querySearchList(mMemberSearchText.getText().toString());
			}
			
		}else if(getListTag() == RECEIVE_MEMBER_VIEW_FAVORITE && s.length() < MIN_SEARCH_TEXT_LENGTH && mFavoriteView != null && ((EmployeeSelectFavoriteView)mFavoriteView) != null) {
			((EmployeeSelectFavoriteView)mFavoriteView).visibleFavoriteView();
		
		}else if(getListTag() == RECEIVE_MEMBER_VIEW_ORGANIZATION && s.length() >= MIN_SEARCH_TEXT_LENGTH) {
			// On the organization tab, typing only enables the button; the search waits for a
			// press or the keyboard action.
			mMemberSearchButton.setEnabled(true);
		}
		//다른 탭에서 검색 중 아무것도 없을때
		if(getListTag() == RECEIVE_MEMBER_VIEW_FAVORITE && s.length() == 0 && mFavoriteView != null && ((EmployeeSelectFavoriteView)mFavoriteView).getSelectCount() > 0) {
			showSelectedReleasePopup(RECEIVE_MEMBER_VIEW_FAVORITE);
			mMemberAddButton.setEnabled(false);
		}
		
	}
	
	/**
	 * Builds a fresh favorites view each time, so checks held by the previous one are gone; it is
	 * bound with the same listener and "isCC" flag as in onCreate.
	 */
	protected void setFavoriteView() {
		mListViewTag = RECEIVE_MEMBER_VIEW_FAVORITE;
		mOrganizationView = null;
		mFavoriteView = mLayoutInflater.inflate(R.layout.note_receive_select_favorite, null);
		mFrameLayout.removeAllViews();
		mFrameLayout.addView(mFavoriteView);
		((EmployeeSelectFavoriteView)mFavoriteView).bind(mIsChatType, mEmployeeSelectListener, getIntent().getBooleanExtra("isCC", false));
	}
	
	/**
	 * Builds a fresh organization view but reuses the adapters from initViews, binding the chat or
	 * note click listener according to mIsChatType.
	 */
	protected void setOrganizationView() {
		mListViewTag = RECEIVE_MEMBER_VIEW_ORGANIZATION;
		mFavoriteView = null;
		mOrganizationView =(EmployeeSelectOrganizationView)mLayoutInflater.inflate(R.layout.note_receive_select_organization, null);
		mFrameLayout.removeAllViews();
		mFrameLayout.addView(mOrganizationView);
		if(mIsChatType){
			mOrganizationView.bind( mOrganizationListAdapter, mSearchAdapter,mChatOrganizationClickListener, mEmployeeSelectListener);
		}else{
			mOrganizationView.bind( mOrganizationListAdapter, mSearchAdapter,mNoteOrganizationClickListener, mEmployeeSelectListener);
		}
	}
	
	/**
	 * The index chooses what confirm does next: switch tab, or reset and search. Tapping outside
	 * can't close this popup; back closes it and, when the popup came from a tab switch,
	 * resetButton restores the tab buttons.
	 */
	private void showSelectedReleasePopup(final int index) {
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (index) {
				case RECEIVE_MEMBER_VIEW_FAVORITE:
					// Reached both when leaving the organization tab and when the search box is
					// cleared on favorites; in the second case the organization view is null.
					if (mOrganizationView != null) {
						mOrganizationView.releaseOrganizationSelect();
					}
					setFavoriteView();
					break;
				case RECEIVE_MEMBER_VIEW_ORGANIZATION:
					setOrganizationView();
					break;
				case RECEIVE_MEMBER_VIEW_FAVORITE_TO_SEARCH:
					// Resetting drops the favorite checks before the typed text is searched.
					mMemberAddButton.setEnabled(false);
					((EmployeeSelectFavoriteView)mFavoriteView).resetFavoriteView();
                    ((EmployeeSelectFavoriteView)mFavoriteView).querySearchList(mMemberSearchText.getText().toString());
					break;
				case RECEIVE_MEMBER_VIEW_ORGANIZATION_TO_SEARCH:
					mMemberAddButton.setEnabled(false);
					mOrganizationView.releaseOrganizationSelect();
                    mOrganizationView.searchEmployees(mMemberSearchText.getText().toString());
					break;
				default:
					break;
				}
			}
		};
		
		dialogDismiss();
		mDialog = DialogCreator.createCustomizedSingleButtonDialog(this, android.R.drawable.ic_dialog_alert, R.string.popup_title_message_selected_release,
				R.string.popup_msg_message_selected_release, R.string.button_submit, positiveListener);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mDialogBackKeyFlag) {
						resetButton();
					}
				}
				// Returning false leaves back to the dialog's own handling, so the popup still
				// closes.
				return false;
			}
		});
		mDialog.show();
	}
	
	/**
	 * Used by back when items are checked: confirm closes the whole screen without returning a
	 * result, and back only closes the popup.
	 */
	private void showSelectedReleasePopup() {
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
		
		dialogDismiss();
		mDialog = DialogCreator.createCustomizedSingleButtonDialog(this, android.R.drawable.ic_dialog_alert, R.string.popup_title_message_selected_release,
				R.string.popup_msg_message_selected_release, R.string.button_submit, positiveListener);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});
		mDialog.show();
	}
	
	/**
	 * Undoes a tab switch cancelled from the popup. It restores the buttons and search-button
	 * visibility to match mListViewTag, clears the search box and re-enables the add button, since
	 * the current tab's checks were kept.
	 */
	public void resetButton() {
		mDialogBackKeyFlag = false;
		// Set before setText(null) so onTextChanged skips that one change.
		mNoCheckSelectedPopup = true;
		switch (getListTag()) {
		case RECEIVE_MEMBER_VIEW_FAVORITE:
		{
			viewVisible(RECEIVE_MEMBER_VIEW_FAVORITE);
			mFavoriteButton.setSelected(true);
			mOrganizatoinButton.setSelected(false);
			mMemberSearchText.setText(null);
			mListViewTag = RECEIVE_MEMBER_VIEW_FAVORITE;
			mMemberAddButton.setEnabled(true);
			break;
		}
		case RECEIVE_MEMBER_VIEW_ORGANIZATION:
		{
			viewVisible(RECEIVE_MEMBER_VIEW_ORGANIZATION);
			mOrganizatoinButton.setSelected(true);
			mFavoriteButton.setSelected(false);
			mMemberSearchText.setText(null);
			mListViewTag = RECEIVE_MEMBER_VIEW_ORGANIZATION;
			mMemberAddButton.setEnabled(true);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(getListTag() == RECEIVE_MEMBER_VIEW_ORGANIZATION) {
				if(mOrganizationView.isEmployeeSearchView() && mOrganizationView.getSelectCount() > 0) {
					showSelectedReleasePopup();
					return true;
				}
				mMemberAddButton.setEnabled(false);
				mOrganizationView.onUpdept();
				boolean result = mOrganizationView.getIsTopGroup();
				if (result) {
					finish();
				}
				return true;
			}else if((getListTag() == RECEIVE_MEMBER_VIEW_FAVORITE
					|| getListTag() == RECEIVE_MEMBER_VIEW_FAVORITE_TO_SEARCH)
					&& ((EmployeeSelectFavoriteView)mFavoriteView).getSelectCount() > 0) {
				showSelectedReleasePopup();
				return true;
			}
			break;
		default:
			break;
		}
		// Keys not consumed above, such as back on favorites with nothing checked, pass to the
		// superclass.
		return super.onKeyDown(keyCode, event);
	}

	
	
	
	/**
	 * Does nothing when no popup has been created.
	 */
	private void dialogDismiss() {
		if(mDialog != null)
			mDialog.dismiss();
	}
	
	/**
	 * 단말의 Favorite 정보를 서버와 동기화하기 위한 패킷 요청.
	 * 상태, 닉네임 값을 동기화 한다.
	 */
	private void requestEmployeeStates(ArrayList<String> array) {
		// A null or empty list sends nothing. The packet carries the user's own id, group -3 and
		// each requested id, and the socket connects before command 1282 is written; the reply
		// arrives in onSocketRead.
		if(array != null && array.size() > 0) {
			GetStateSendPacket sendPacket = new GetStateSendPacket();
			sendPacket.setUserId( UserConstants.getId() );
			sendPacket.setUserGroup( -3 );
			for( String s : array) {
				sendPacket.addId(s);
			}
			mSocketClient.connect(this, Config.getServerIp(), Config.getServerPort(), true);
			mSocketClient.writePacket(1282, sendPacket.getBytes());
		}
	}
	
	private void requestCancelEmployeeStates(ArrayList<String> array) {
		// Same guard and header fields as requestEmployeeStates, written as command 1283.
		if(array != null && array.size() > 0) {
			GetStateCancelSendPacket sendPacket = new GetStateCancelSendPacket();
			sendPacket.setUserId( UserConstants.getId() );
			sendPacket.setUserGroup( -3 );
			mSocketClient.connect(this, Config.getServerIp(), Config.getServerPort(), true);
			mSocketClient.writePacket(1283, sendPacket.getBytes());
		}
	}
	
	private void responseUserStates(StateAndNicknameReceivePacket receivePacket) {
		// Redraws the current tab through its notifyState; other tags do nothing.
		switch (getListTag()) {
		case RECEIVE_MEMBER_VIEW_FAVORITE:
			((EmployeeSelectFavoriteView) mFavoriteView).notifyState();
			break;
		case RECEIVE_MEMBER_VIEW_ORGANIZATION:
			mOrganizationView.notifyState();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSocketRead(int command, byte[] data) {
		switch (command) {
		// Commands 1028 and 1031 are both parsed as state-and-nickname packets and take the same
		// refresh.
		case 1028:
		case 1031:
			responseUserStates(new StateAndNicknameReceivePacket(data));
			break;
		default:
			break;
		}
	};

	@Override
	public void onSocketError(int command, int errorCode, String message) {
		// Only the no-network code gets its own dialog; every other socket error shows the general
		// network error dialog.
		if (errorCode == SocketConstants.ERROR_NO_NETWORK) {
			showNoNetworkErrorDialog(false, true);
		} else {
			showNetworkErrorDialog(false, true);
		}
	}

	
	
	@Override
	public void onTicketUpdate() {
		super.onTicketUpdate();
		
		
		// 0 is RECEIVE_MEMBER_VIEW_FAVORITE, so after a ticket update only the favorites view is
		// rebound.
		if(mListViewTag == 0 ) {
			((EmployeeSelectFavoriteView)mFavoriteView).bind(mIsChatType, mEmployeeSelectListener, getIntent().getBooleanExtra("isCC", false));
		}
	}

	@Override
	public void onUiRefresh() {
		// Same refresh as responseUserStates, with no packet involved.
		switch (getListTag()) {
		case RECEIVE_MEMBER_VIEW_FAVORITE:
			((EmployeeSelectFavoriteView) mFavoriteView).notifyState();
			break;
		case RECEIVE_MEMBER_VIEW_ORGANIZATION:
			mOrganizationView.notifyState();
			break;
		default:
			break;
		}
	}

}
