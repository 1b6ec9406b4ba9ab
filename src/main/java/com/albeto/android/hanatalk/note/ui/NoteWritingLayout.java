package com.albeto.android.hanatalk.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.albeto.android.hanatalk.R;

import java.util.ArrayList;

/**
 * Root of the note writing screen. It infers the soft keyboard state from height changes between
 * measure passes.
 */
public class NoteWritingLayout extends RelativeLayout{
    
    public interface OnKeyboardChangedListener {
        void onKeyboardShown();
        void onKeyboardHidden();
    }
    
    private boolean mIsKeyboardVisible;
    private ArrayList<OnKeyboardChangedListener> keyboardListener = new ArrayList<OnKeyboardChangedListener>();
    
    public NoteWritingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.note_writing, this);
    }
    
    // 높이가 줄어들면 키보드가 보이는 것으로, 늘어나면 숨겨진 것으로 판단
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int savedHeightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
        final int currentHeight = getHeight();
        
        // A current height of 1800 measured against a new size of 1100 reports shown, and the
        // reverse reports hidden. On the first pass getHeight() is 0, so any positive size reports
        // hidden. Listeners fire on every pass with a differing size, not only on a state change.
        if (currentHeight > savedHeightMeasureSpec) {
            // Listeners run before mIsKeyboardVisible is updated, so isSoftKeyboardVisible still
            // returns the old state inside a callback.
            notifyKeyboardShown();
            mIsKeyboardVisible = true;
        } else if (currentHeight < savedHeightMeasureSpec) {
            notifyKeyboardHidden();
            mIsKeyboardVisible = false;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * Adds a listener that is notified when the keyboard is shown or hidden.
     */
    public void addKeyboardStateChangedListener(OnKeyboardChangedListener listener) {
        // Duplicate listeners are kept, and each copy is notified. Adding or removing a listener
        // from inside a callback throws ConcurrentModificationException during iteration.
        keyboardListener.add(listener);
    }

    /**
     * Removes a listener previously added with addKeyboardStateChangedListener
     */
    public void removeKeyboardStateChangedListener(OnKeyboardChangedListener listener) {
        keyboardListener.remove(listener);
    }

    /**
     * Private function to notify attached listeners of an onKeyboardHidden state
     */
    private void notifyKeyboardHidden() {
        for (OnKeyboardChangedListener listener : keyboardListener) {
            listener.onKeyboardHidden();
        }
    }

    /**
     * Private function to notify attached listeners of an onKeyboardShown state
     */
    private void notifyKeyboardShown() {

        for (OnKeyboardChangedListener listener : keyboardListener) {
            listener.onKeyboardShown();
        }
    }
    
    public boolean isSoftKeyboardVisible() {
        return mIsKeyboardVisible;
    }
}
