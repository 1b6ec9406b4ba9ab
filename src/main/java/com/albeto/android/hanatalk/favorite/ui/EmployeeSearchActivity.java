/*
 * Shows a screen where the user browses an organization tree or searches for employees, then
 * either saves the typed keyword back to the caller or just leaves. onCreate builds the views,
 * wraps the two adapters in the organization view and hands it a click listener and a select
 * listener. The select listener turns lists of user ids into state requests sent over the
 * inherited socket client. Replies arrive through onSocketRead and only make the organization view
 * refresh its states. mListViewTag records whether a search has run, which decides how the back
 * key behaves, and a keyword passed in the SEARCH_KEYWORD extra is restored and searched when the
 * screen opens.
 */
package com.albeto.android.hanatalk.favorite.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeto.android.common.network.socket.SocketConstants;
import com.albeto.android.common.util.ActivityUtils;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.common.data.EmployeeSearchItem;
import com.albeto.android.hanatalk.common.data.EmployeeSelectListener;
import com.albeto.android.hanatalk.common.data.GetStateCancelSendPacket;
import com.albeto.android.hanatalk.common.data.GetStateSendPacket;
import com.albeto.android.hanatalk.common.data.StateAndNicknameReceivePacket;
import com.albeto.android.hanatalk.common.ui.BaseActivity;
import com.albeto.android.hanatalk.common.ui.EmployeeOrganizationListAdapter;
import com.albeto.android.hanatalk.common.ui.EmployeeOrganizationSearchAdapter;
import com.albeto.android.hanatalk.common.ui.EmployeeSelectOrganizationView;
import com.albeto.android.hanatalk.common.ui.MenuPopup;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.UserConstants;

import java.util.ArrayList;

public class EmployeeSearchActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener, TextWatcher
{
	/**
	 * Values for mListViewTag: browsing the department tree, or showing results after searchMember
	 * ran.
	 */
	private static final int ORGANIZATION_VIEW = 0;
	private static final int ORGANIZATION_VIEW_TO_SEARCH = 1;
	
    private LayoutInflater mInflater ;
    private EmployeeOrganizationListAdapter mOrganizationListAdapter;
    private EmployeeOrganizationSearchAdapter mSearchAdapter;

	private EditText mSearchEditText ;
	private Button mSearchButton;
	private ImageView mSearchTextDeleteButton;
	private FrameLayout mEmployeeOrganizationLayout;
	private EmployeeSelectOrganizationView mOrganizationView;
	/**
	 * Starts in browse mode; in this class only searchMember moves it to search mode, and only
	 * initViews sets it back.
	 */
	private int mListViewTag = 0;
	
	private EmployeeSelectListener mEmployeeSelectListener;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.employee_search);
        
		// 화면관련 view 정리
        initViews();
        // Must run before the bind call below, which is passed mEmployeeSelectListener and would
        // otherwise get null.
        initListener();
        
        // 사원관련 listview 관련 처리 
		mOrganizationListAdapter = new EmployeeSearchOrganizationListAdapter(this);
		// The search adapter starts with no list (null) and with check mode off.
		mSearchAdapter = new EmployeeSearchOrganizationSearchAdapter(this, null, false);

		mOrganizationView.bind(mOrganizationListAdapter, mSearchAdapter, mOrganizationClickListener, mEmployeeSelectListener);
		
		// 내가 입력했던 키워드가 있다면 돌려주자.
		final String intentSearchKeyword = getIntent().getStringExtra("SEARCH_KEYWORD");
		if(intentSearchKeyword != null && !intentSearchKeyword.isEmpty()){
			// Posting to the main thread's queue defers filling the box and running the search
			// until after onCreate has returned, instead of doing it during creation.
			Handler localHandler = new Handler();
			localHandler.post(new Runnable()
			{
				public void run()
				{
					mSearchEditText.setText(intentSearchKeyword);
					searchMember(intentSearchKeyword);
				}
			});
		}
    }

    protected void onResume()
    {
        super.onResume();

        
    }

    private void initListener(){
    	// Relays id lists from the organization view: ids from onListener become a state request,
    	// and ids from onCancelListener become a cancel request.
    	mEmployeeSelectListener = new EmployeeSelectListener() {
			
			@Override
			public void onListener(ArrayList<String> arrayList)
			{
				// 상태 정보 요청을 보낸다. 
				requestEmployeeStates(arrayList);
			}

			@Override
			public void onCancelListener(ArrayList<String> arrayList)
			{
				// 상태정보를 전송하지 않는다고 서버에 전달. 
				requestCancelEmployeeStates(arrayList);
			}
    	};
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();

		// Passing zero for both resources turns off the exit transition animation.
		overridePendingTransition(0, 0);
        
        if( mOrganizationView != null ){
        	// Releases the binding made in onCreate.
        	mOrganizationView.unbind();
        }
        
        // 검색창에 입력되었던 키보드는 꺼준다.
		ActivityUtils.hideKeyPad(this, mSearchEditText);

    }
    

	/* 화면 그려주기 */
	private void initViews()
	{

		// 검색어 삭제 버튼 초기화
		mSearchTextDeleteButton = (ImageView) findViewById(R.id.search_text_delete_button);
		mSearchTextDeleteButton.setOnClickListener(this);
		// Hidden until there is text; onTextChanged and onFocusChange toggle it afterwards.
		mSearchTextDeleteButton.setVisibility(View.GONE);


		//Search EditView
		mSearchEditText = (EditText) findViewById(R.id.search_employee_text);
		mSearchEditText.setOnFocusChangeListener(this);
		mSearchEditText.addTextChangedListener(this);
		mSearchEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Focus plus showSoftInput asks for the keyboard to open as soon as the screen appears.
		imm.showSoftInput(mSearchEditText, 0);
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
			{
				boolean ret = false;
				switch (actionId)
				{
				// actionId 3 is the IME search action. An empty box starts no search, but the
				// event is still reported as handled.
				case 3: // 키보드 검색 버튼 클릭시
					if (mSearchEditText.getText().length() > 0)
					{
						searchMember(mSearchEditText.getText().toString());
					}
					ret = true;
					break;
				}
				return ret ;
			}
		});
		
		//Search Button
		mSearchButton = (Button) findViewById(R.id.search_button);
		mSearchButton.setOnClickListener(this);
		// Stays disabled until onTextChanged sees at least one character.
		mSearchButton.setEnabled(false);
		
        mEmployeeOrganizationLayout = (FrameLayout) findViewById(R.id.employee_organization_layout);
        
        mInflater = LayoutInflater.from(this);
		// The organization view is inflated from a shared layout and placed in the frame, with its
		// group select checkbox hidden on this screen.
		mOrganizationView = (EmployeeSelectOrganizationView) mInflater.inflate(R.layout.note_receive_select_organization, null);
		CheckBox checkBox = (CheckBox) mOrganizationView.findViewById(R.id.note_receive_select_organization_group_select);
		checkBox.setVisibility(View.GONE);
		mEmployeeOrganizationLayout.addView(mOrganizationView);		

		mListViewTag = ORGANIZATION_VIEW;		

		// 즐겨찾기 및 취소버튼 리스너 등록 
		findViewById(R.id.cancel_bt).setOnClickListener(this);
		findViewById(R.id.note_employee_search_favorite).setOnClickListener(this);
	}

	// 해당 멤버 찾아서 보여주는 기능 
    private void searchMember(String string){
    	mOrganizationView.searchEmployees(string);
    	// From here on, the back key closes the screen instead of moving up one department.
    	mListViewTag = ORGANIZATION_VIEW_TO_SEARCH;
    }
    
    EmployeeSelectOrganizationView.OnOrganizationClickListener mOrganizationClickListener = new EmployeeSelectOrganizationView.OnOrganizationClickListener() {
		
		@Override
		public void onOrganizationItemClick(AdapterView<?> parent, View view, int position) {
			// Row tags are set by EmployeeSearchOrganizationListAdapter: child_view marks employee
			// rows and group_view marks department rows.
			if ("child_view".equals(view.getTag())){ 
				Object child = parent.getItemAtPosition(position);
				if (child instanceof EmployeeSearchItem) 
				{
					EmployeeSearchItem item = (EmployeeSearchItem) child;
					
					/* 메뉴달기 */
					EmployeeInfoParcel info = new EmployeeInfoParcel();
					// Copies the id, name, position and nickname into a parcel for the menu popup.
					info.setId(item.getId());
					info.setName(item.getName());
					info.setPosition(item.getPosition());
	     			info.setNickName(item.getNickname());
					showMenuDialog(info);
				}
			} 
			if ("group_view".equals(view.getTag())){ 
				// A department row opens the group at the tapped position.
				mOrganizationView.setDownDeptGroup(position);
			}
		}
		
		@Override
		public void onSearchItemClick(AdapterView<?> parent, View view,
				int position) {
			// Search rows are not tag-checked; any EmployeeSearchItem opens the same menu as a
			// tree row.
			Object child = parent.getItemAtPosition(position);
			if (child instanceof EmployeeSearchItem) 
			{
				EmployeeSearchItem item = (EmployeeSearchItem) child;
				
				/* 메뉴달기 */
				EmployeeInfoParcel info = new EmployeeInfoParcel();
				info.setId(item.getId());
				info.setName(item.getName());
     			info.setNickName(item.getNickname());
				info.setPosition(item.getPosition());
				showMenuDialog(info);
			}
		}
	}; 
	
	private void requestEmployeeStates(ArrayList<String> idsArray){
		// A null or empty list sends nothing. Otherwise one packet carries every id plus the
		// UserConstants id and group -3, and it is written with packet id 1282.
		if(idsArray != null && idsArray.size() > 0){
			GetStateSendPacket packet = new GetStateSendPacket() ;
			packet.setUserId(UserConstants.getId());
			packet.setUserGroup(-3);
			
			for (String id : idsArray) {
				packet.addId(id);
			}
			
			// connect is called before each write, using the configured server address and port.
			mSocketClient.connect(this, Config.getServerIp(), Config.getServerPort(), true);
			mSocketClient.writePacket(1282, packet.getBytes());
		}
	}
	
	private void responseUserStates(StateAndNicknameReceivePacket packet){	
		// The reply's fields are not read here; only notifyState is called. The adapters in this
		// package look up each row's state from SessionStateUpdater when they draw it.
		mOrganizationView.notifyState();
	}
	
	private void requestCancelEmployeeStates(ArrayList<String> idsArray){
		// Same guard and connect as requestEmployeeStates, but the packet is built from the user
		// id and group and is written with id 1283.
		if(idsArray != null && idsArray.size() > 0){
			GetStateCancelSendPacket packet = new GetStateCancelSendPacket() ;
			packet.setUserId(UserConstants.getId());
			packet.setUserGroup(-3);
			
			mSocketClient.connect(this, Config.getServerIp(), Config.getServerPort(), true);
			mSocketClient.writePacket(1283, packet.getBytes());
		}
	}
    
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId() == R.id.search_employee_text){
			// The delete button shows only while the box has focus and holds text; losing focus
			// hides it.
			if(mSearchEditText.getText().length() > 0 && false != hasFocus){
				mSearchTextDeleteButton.setVisibility(View.VISIBLE);
			}else {
				mSearchTextDeleteButton.setVisibility(View.GONE);
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 즐겨찾기 저장
    	case R.id.note_employee_search_favorite: 
    	{
    		// 검색어 저장 
    		getIntent().putExtra("SEARCH_TEXT", mSearchEditText.getText().toString()) ;
    		// Writes the keyword into this activity's own launch intent under SEARCH_TEXT and
    		// returns it as the result. There is no break, so control falls into the cancel case
    		// and finish() runs.
    		setResult(Activity.RESULT_OK, getIntent());
    	}
    	//패스
    	// 저장없이 종료 
    	case R.id.cancel_bt:
    	{
    		finish();
    		break;
    	}
		case R.id.search_button:
			if(mSearchEditText.getText().length() > 0){
				searchMember(mSearchEditText.getText().toString());
			}
			break;
		case R.id.search_text_delete_button:
			// Clearing the text fires onTextChanged with length 0, which hides this button and
			// disables search.
			mSearchEditText.setText("");
			break;
		default:
			break;
		}		
	}
	

	@Override
	public void afterTextChanged(Editable editable) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Example: typing "a" gives length 1, which shows the delete button and enables search;
		// deleting back to length 0 reverses both.
		if(s.length() > 0){
			mSearchTextDeleteButton.setVisibility(View.VISIBLE);
			mSearchButton.setEnabled(true);
		}else {
			mSearchTextDeleteButton.setVisibility(View.GONE);
			mSearchButton.setEnabled(false);
		}
		
		
	}

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		// In browse mode, back moves up one department and closes the screen if that leaves it at
		// the top group; the key is consumed either way.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mListViewTag == ORGANIZATION_VIEW))
		{
			mOrganizationView.onUpdept();
			if (mOrganizationView.getIsTopGroup()) { finish(); }
			return true;
		}
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mListViewTag == ORGANIZATION_VIEW_TO_SEARCH))
		{
			// After a search, back closes the screen, and the event still goes on to the base
			// handler.
			finish();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public void onSocketRead(int packetID, byte[] data)
	{
        switch (packetID) {
        // Packet ids 1028 and 1031 are both parsed as state and nickname replies; any other id is
        // ignored.
        case 1028:
        case 1031: {
            responseUserStates(new StateAndNicknameReceivePacket(data));
        	break;
    	}
        default:
            break;
        }
	}

	@Override
	public void onSocketError(int packetID, int errorType, String message)
	{
		// -9999: 네트워크 연결 없음
		if(errorType == SocketConstants.ERROR_NO_NETWORK)
		{
			showNoNetworkErrorDialog(false, true);
		}else {
			showNetworkErrorDialog(false, true);
		}
	}
	
	/**
     * 검색메뉴 다이얼로그
     */
    public void showMenuDialog(EmployeeInfoParcel info)
    {
        // Any current dialog is dismissed before a new MenuPopup is stored in mDialog and shown.
        dismissDialog();

        mDialog = new MenuPopup.Builder(this, info, true).create();
        mDialog.show();
    }
}
