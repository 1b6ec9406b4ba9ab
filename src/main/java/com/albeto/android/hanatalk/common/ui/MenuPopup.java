/*
 * Builds a popup dialog of actions for one employee. It shows their status icons, name and
 * nickname, and offers chat, note and profile buttons that each start another activity and then
 * dismiss the dialog. The Builder keeps the employee and two flags: whether the employee is the
 * signed-in user and whether the popup came from a search. These flags decide which buttons are
 * enabled, which extras are sent and whether a search-history row is written. create() must run
 * before updateState or updateNickname, because create() looks up the views those methods change;
 * later status or nickname changes reach the open popup through them, filtered by employee id.
 */
package com.albeto.android.hanatalk.common.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.android.common.util.SqliteWrapper;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.chat.ui.ChatListActivity;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.constants.StatusConstants;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.favorite.data.InsertRecentFavoriteMemberTask;
import com.albeto.android.hanatalk.login.SessionStateUpdater;
import com.albeto.android.hanatalk.note.ui.NoteWritingActivity;
import com.albeto.android.hanatalk.provider.DatabaseConstants;
import com.albeto.android.hanatalk.settings.ui.ProfileActivity;

import java.util.ArrayList;

public class MenuPopup extends Dialog
{
   public static class Builder
   {
      private Context mContext;
      
      private EmployeeInfoParcel mItem;
      
      private boolean isMine;
      private boolean isSearch;
      
      private ImageView mCloseButton;
      
      private ImageView mPcStateView;
      private ImageView mMobileStateView;
      
      private TextView mNameView;
      private TextView mNicknameView;
      
      private RelativeLayout mChatButton;
      private RelativeLayout mNoteButton;
      private RelativeLayout mProfileButton;
      
      /**
       * isMine is true only when the item's id equals the current user's id; item and its id must
       * be non-null, since getId().equals is called on them.
       */
      public Builder(Context context, EmployeeInfoParcel item, boolean isSearch)
      {
         mContext = context;
         mItem = item;
         isMine = false;
         this.isSearch = isSearch;

         if(item.getId().equals(UserConstants.getId()))
         {
            isMine = true;
         }
      }
      
      public EmployeeInfoParcel getItem()
      {
         return mItem;
      }
      
      /**
       * A chat opened from a search first logs the contact to search history; every chat then
       * records the member as recent and opens the chat list with a one-element member list under
       * "room_members".
       */
      public void chatClick()
      {
         if(isSearch)
            insertContactHistory();
         
         insertRecentMember();
         
         ArrayList<EmployeeInfoParcel> employees = new ArrayList<EmployeeInfoParcel>();
         employees.add(mItem);
         
         Intent intent = new Intent(mContext, ChatListActivity.class);
         intent.putParcelableArrayListExtra("room_members", employees);
         
         mContext.startActivity(intent);
      }
      

      /**
       * Unlike chatClick, this does not record a recent member; it passes the employee as a
       * one-element list under "note_recieve_employee".
       */
      public void noteClick()
      {
         if(isSearch)
            insertContactHistory();
         
         ArrayList<EmployeeInfoParcel> employees = new ArrayList<EmployeeInfoParcel>();
         employees.add(mItem);
         
         Intent intent = new Intent(mContext, NoteWritingActivity.class);
         intent.putParcelableArrayListExtra("note_recieve_employee", employees);
         
         mContext.startActivity(intent);
      }
      
      /**
       * Sends the employee plus three flags: personal_profile from isMine, after_search from
       * isSearch, and already_chat, which is false only when the session state for this id is 0.
       */
      public void profileClick()
      {
         Intent intent = new Intent(mContext, ProfileActivity.class);
         intent.putExtra("member_info", mItem);
         if(isMine)
            intent.putExtra("personal_profile", true);
         else
            intent.putExtra("personal_profile", false);
         
         if(isSearch)
            intent.putExtra("after_search", true);
         else
            intent.putExtra("after_search", false);
         
         
         int status = SessionStateUpdater.getInstance().getState(mItem.getId());
         
         if(status == 0)
         {
        	 intent.putExtra("already_chat", false);
         }
         else
         {
        	 intent.putExtra("already_chat", true);
         }
         
         mContext.startActivity(intent);
      }
      
      /**
       * Each call builds a new dialog and rebinds the view fields, so the update methods
       * afterwards act on the most recently created dialog.
       */
      public MenuPopup create()
      {
         LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         
         // Declared final so the click listeners below can dismiss it.
         final MenuPopup dialog =  new MenuPopup(mContext, R.style.menu_dialog);
         View layout = inflater.inflate(R.layout.menu_popup, null, false);
         dialog.addContentView(layout, new ViewGroup.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

         String id = mItem.getId();
         // A nickname carried by the item wins; otherwise the one held by SessionStateUpdater for
         // this id is shown.
         String nickname = mItem.getNickName() != null ? mItem.getNickName() : SessionStateUpdater.getInstance().getNickname(id);
         int status = SessionStateUpdater.getInstance().getState(id);
         
         mPcStateView = (ImageView)layout.findViewById(R.id.menu_popup_employee_status_icon);
         mPcStateView.setImageResource(StatusConstants.getIcon(status));
         
         mMobileStateView = (ImageView)layout.findViewById(R.id.mobile_icon);
         // GONE is used rather than INVISIBLE, so a hidden mobile icon takes no space in the
         // layout.
         if(StatusConstants.isMobileOnline(status))
            mMobileStateView.setVisibility(View.VISIBLE);
         else
            mMobileStateView.setVisibility(View.GONE);
         
         mNameView = (TextView)layout.findViewById(R.id.menu_popup_employee_name);
         mNameView.setText(mItem.getName());
         
         mNicknameView = (TextView)layout.findViewById(R.id.menu_popup_employee_nickname);
         mNicknameView.setText(nickname);
         
         mCloseButton = (ImageView)layout.findViewById(R.id.menu_popup_delete_button);
         mCloseButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View view)
            {
               dialog.dismiss();
            }
         });
         
         mChatButton = (RelativeLayout)layout.findViewById(R.id.menu_popup_talk_button);
         // Chat is disabled for yourself and for anyone whose state is 0; updateState can enable
         // it again later for others.
         if(isMine || status == 0)
            mChatButton.setEnabled(false);
         
         mChatButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               chatClick();
               dialog.dismiss();
            }
         });

         mNoteButton = (RelativeLayout)layout.findViewById(R.id.menu_popup_short_message_button);
         mNoteButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               noteClick();
               dialog.dismiss();
            }
         });
         
         mProfileButton = (RelativeLayout)layout.findViewById(R.id.menu_popup_profile_button);
         mProfileButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               profileClick();
               dialog.dismiss();
            }
         });
         
         // Order matters: profile is disabled without profile authority, then re-enabled for your
         // own entry, so your own profile can always be opened.
         if(!UserConstants.hasProfileAuth())
         {
        	 mProfileButton.setEnabled(false);
         }
         
         if(isMine)
         {
        	 mProfileButton.setEnabled(true);
         }
         
         
         
         dialog.setContentView(layout);
         // Touching outside the popup cancels it.
         dialog.setCanceledOnTouchOutside(true);
         
         return dialog;
      }
      
      /**
       * Ignores a null id or another employee's id. For a matching id it refreshes both icons and
       * keeps chat disabled for yourself. For anyone else, a status of 0 disables chat and any
       * other value enables it.
       */
      public void updateState(String id, int status)
      {
         if(id != null && id.equals(mItem.getId()))
         {
            mPcStateView.setImageResource(StatusConstants.getIcon(status));
            
            if(StatusConstants.isMobileOnline(status))
               mMobileStateView.setVisibility(View.VISIBLE);
            else
               mMobileStateView.setVisibility(View.GONE);
            
            if(isMine)
            {
               mChatButton.setEnabled(false);
               return;
            }
            
            if(status == 0)
            {
               mChatButton.setEnabled(false);
            }
            else
            {
               mChatButton.setEnabled(true);
            }
         }
      }
      
      /**
       * Only the nickname text changes; a null id or another employee's id is ignored.
       */
      public void updateNickname(String id, String nickname)
      {
         if(id != null && id.equals(mItem.getId()))
         {
            mNicknameView.setText(nickname);
         }
      }
      
      
      /**
       * Writes one search-history row through the content provider, stamped with the current time
       * in milliseconds and the current thread id.
       */
      private void insertContactHistory()
      {
         ContentValues values = new ContentValues();
         values.put("thread_id", UserConstants.getThreadId());
         values.put("search_ymdt", System.currentTimeMillis());
         values.put("emp_id", mItem.getId());
         values.put("name", mItem.getName());
         values.put("position", mItem.getPosition());
         values.put("department", mItem.getDepartment());
         SqliteWrapper.insert(mContext, mContext.getContentResolver(), DatabaseConstants.Search.CONTENT_URI, values);
      }
      
      /**
       * Copies only id, name, department and position into a fresh parcel and hands it to the
       * task's execute.
       */
      private void insertRecentMember()
      {
    	  InsertRecentFavoriteMemberTask task = new InsertRecentFavoriteMemberTask(mContext);
    	  EmployeeInfoParcel employee = new EmployeeInfoParcel();
    	  employee.setId(mItem.getId());
    	  employee.setName(mItem.getName());
    	  employee.setDepartment(mItem.getDepartment());
    	  employee.setPosition(mItem.getPosition());
    	  task.execute(employee);
      }
   }
   
   /**
    * This is the constructor create() uses, passing the menu_dialog style.
    */
   public MenuPopup(Context context, int theme)
   {
      super(context, theme);
   }
   
   public MenuPopup(Context context)
   {
      super(context);
   }
}
