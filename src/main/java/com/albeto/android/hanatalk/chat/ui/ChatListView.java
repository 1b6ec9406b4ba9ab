/*
 * A ListView that can stay pinned to its last row across size changes and can stop a running fling
 * on demand.
 */
package com.albeto.android.hanatalk.chat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ChatListView extends ListView{
	private boolean isLast;

	public ChatListView(Context context) {
		super(context);
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// When flagged as at the end, every size change scrolls to the last item, so the bottom
		// stays visible as the view shrinks or grows.
		if(isLast){
			setSelection(getCount());
		}
	}
	
	public void setLast(boolean isLast){
		this.isLast = isLast;
	}
	
	public boolean isLast(){
		return isLast;
	}
	
	public void endFling(){
		Field flingField = null; 
		Method endFlingMethod = null;
	    try{
	        // Reaches AbsListView's private fling runnable through reflection; any lookup or
	        // invoke failure is swallowed and the fling simply continues.
	        flingField = AbsListView.class.getDeclaredField("mFlingRunnable");
	        flingField.setAccessible(true);
	        endFlingMethod = flingField.getType().getDeclaredMethod("endFling");
	        endFlingMethod.setAccessible(true);
	    }catch (Exception e){}
	    if (flingField != null && endFlingMethod != null) {
	        try{
	            endFlingMethod.invoke(flingField.get(this));
	        } catch (Exception ignored){}
	    }
	}

}
