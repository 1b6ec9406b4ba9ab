/*
 * Binds notice entries to list rows, one row per position up to a count the caller supplies. Each
 * row shows the notice's title, its registration date and an attachment icon. getView reads the
 * notice wrapped in each list entry. It greys out the title and date of notices whose posting flag
 * is not the string true. It shows the icon only when the attached file count parses above zero.
 */
package com.albeto.android.hanatalk.settings.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeto.android.common.util.DateTimeUtils;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.settings.data.NoticeList;
import com.albeto.android.hanatalk.settings.data.NoticeListItem;

import java.util.ArrayList;

public class NoticeListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Row count reported to the list view, kept apart from the list; it must not exceed
     * mNoticeList's size, or getItem and getView throw IndexOutOfBoundsException for the extra
     * rows.
     */
    private int mListNum;
    private ArrayList<NoticeList> mNoticeList;

    public NoticeListAdapter(Context context, int num, ArrayList<NoticeList> list){
        mContext = context;
        setAdapter(num, list);

    }

    /**
     * Replaces count and list together; a list already on screen redraws only after
     * notifyDataSetChanged is called.
     */
    public void setAdapter(int num, ArrayList<NoticeList> list){
        mListNum = num;
        mNoticeList = list;
    }

    @Override
    public int getCount() {
        return mListNum;
    }

    @Override
    public Object getItem(int position) {
        return mNoticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell notices apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        NoticeListItem noticeItem = mNoticeList.get(position).getNotice();
        boolean hasAttachFile;
        // The file count arrives as a string: a non-numeric or null value makes parseInt throw and
        // the row fails to bind, while "0" or a negative count hides the icon.
        if(Integer.parseInt(noticeItem.getAddedFileCount()) > 0){
            hasAttachFile = true;
        }else{
            hasAttachFile = false;
        }

        if(convertView == null){
            LayoutInflater lt = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = lt.inflate(R.layout.settings_notice_list, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
        }else{
            viewHolder =(ViewHolder)convertView.getTag();
        }

        viewHolder.titleText = (TextView) convertView.findViewById(R.id.notice_title);
        viewHolder.dateText = (TextView) convertView.findViewById(R.id.notice_date);
        viewHolder.attachImage = (ImageView) convertView.findViewById(R.id.notice_hasAttachFile_image);
        viewHolder.titleText.setText(noticeItem.getTitle());
        viewHolder.dateText.setText(DateTimeUtils.getDateStringTEMP(mContext, noticeItem.getRegistYmdt().longValue()));

        // 게시되지 않은 공지사항은 비활성 상태로 표시
        if(noticeItem.getIsPosting().equals("true")){
            viewHolder.titleText.setEnabled(true);
            viewHolder.dateText.setEnabled(true);
    	} else {
    	    // Reached for any flag other than the exact lowercase string true, for example false
    	    // or True.
    	    viewHolder.dateText.setEnabled(false);
    	    viewHolder.titleText.setEnabled(false);
    	}

        // Both branches set visibility because a recycled row may still show the icon from an
        // earlier notice.
        if(hasAttachFile)
            viewHolder.attachImage.setVisibility(View.VISIBLE);
        else
            viewHolder.attachImage.setVisibility(View.GONE);

        return convertView;
    }

    private class ViewHolder{
        TextView titleText;
        TextView dateText;
        ImageView attachImage;
    }

}
