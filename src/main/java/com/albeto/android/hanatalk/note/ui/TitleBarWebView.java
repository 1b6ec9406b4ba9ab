/*
 * Embeds a header view at the top of a WebView's content so that it scrolls away with the page.
 * setEmbeddedTitleBarCompat first tries a setEmbeddedTitleBar method by reflection. If that fails,
 * it adds the view as a child, wrapped in a TouchBlockView on Jelly Bean and later. When such a
 * child exists, onDraw pushes the page down by the visible part of the bar, and drawChild draws
 * the bar shifted up by the scroll offset. dispatchTouchEvent decides on each ACTION_DOWN whether
 * the gesture belongs to the bar or the page, and it shares the mTouchInTitleBar flag with
 * TouchBlockView.
 */
package com.albeto.android.hanatalk.note.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.albeto.android.hanatalk.common.ui.CommonWebView;

import java.lang.reflect.Method;

public class TitleBarWebView extends CommonWebView {

	private static final String TAG = "TitleBarWebView";

	/**
	 * Looked up once in init and left null if WebView does not declare it. It is only consulted
	 * while mTitleBar is null.
	 */
	private Method mNativeGetVisibleTitleHeightMethod;

	/**
	 * Set only by setEmbeddedTitleBarJellyBean, and on Jelly Bean and later it holds the
	 * TouchBlockView wrapper rather than the caller's view. A non-null value switches on every
	 * custom touch, draw and scroll path in this class.
	 */
	private View mTitleBar;
	/**
	 * Offset subtracted from page touches. It is refreshed only when no move is in progress, so it
	 * stays fixed for the whole of a drag.
	 */
	private int mTitleBarOffs;

	private Matrix mMatrix = new Matrix();

	/**
	 * Chosen on ACTION_DOWN here and cleared by TouchBlockView on up or cancel.
	 */
	boolean mTouchInTitleBar;
	boolean mTouchMove;

	public TitleBarWebView(Context context) {

		super(context);

		init();
	}

	public TitleBarWebView(Context context, AttributeSet attrs) {

		super(context, attrs);

		init();
	}

	public TitleBarWebView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		init();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.webkit.WebView#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// With no child bar, either the reflected method succeeded or none was set, so events pass
		// through untouched.
		if (mTitleBar == null) {
			return super.dispatchTouchEvent(ev);
		}

		int scrollY = getScrollY();
		int titleHeight = getVisibleTitleHeightCompat();

		float x = ev.getX();
		float y = ev.getY();

		int action = ev.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {

		case MotionEvent.ACTION_MOVE: {
			mTouchMove = true;

			break;
		}
		case MotionEvent.ACTION_UP: {
			mTouchMove = false;

			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			mTouchMove = false;

			break;
		}
		case MotionEvent.ACTION_DOWN: {
			// For example, with a 100 px bar and scrollY 30 the visible height is 70, so a touch
			// at y=50 goes to the bar and one at y=80 goes to the page. Only ACTION_DOWN sets the
			// target, so the rest of the gesture follows it.
			if (y <= titleHeight) {
				mTouchInTitleBar = true;

			} else {
				mTouchInTitleBar = false;
			}
		}
		}

		if (mTouchInTitleBar) {
			// drawChild draws the bar shifted up by scrollY, so adding scrollY back gives the
			// point in the bar's unshifted coordinates.
			ev.setLocation(x, y + scrollY);

			return mTitleBar.dispatchTouchEvent(ev);

		} else {

			if (!mTouchMove) {
				mTitleBarOffs = getVisibleTitleHeightCompat();
			}

			// Removes the title strip from page coordinates and clamps at 0. With an offset of 70,
			// y=80 becomes 10 and y=40 becomes 0.
			y -= mTitleBarOffs;

			if (y < 0) {
				y = 0;
			}

			ev.setLocation(x, y);

			return super.dispatchTouchEvent(ev);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.webkit.WebView#
	 * computeVerticalScrollExtent()
	 */
	@Override
	protected int computeVerticalScrollExtent() {

		if (mTitleBar == null) {
			return super.computeVerticalScrollExtent();
		}

		// While a bar is embedded, the extent is the view height, less the horizontal scrollbar
		// when that bar takes space.
		return getViewHeightWithTitle();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#drawChild(android.graphics.Canvas,
	 * android.view.View, long)
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {

		// The save and restore pair keeps the bar's matrix change from affecting the other
		// children.
		canvas.save();

		if (child == mTitleBar) {
			// Moves the bar by the difference between its left edge and scrollX, keeping it
			// horizontally fixed. For example, left 0 with scrollX 40 shifts it 40 px.
			mTitleBar.offsetLeftAndRight(this.getScrollX() - mTitleBar.getLeft());

			mMatrix.set(canvas.getMatrix());
			mMatrix.postTranslate(0, -this.getScrollY());

			canvas.setMatrix(mMatrix);
		}

		boolean result = super.drawChild(canvas, child, drawingTime);

		canvas.restore();

		return result;
	}

	/**
	 * Any exception from the reflected call, including unboxing a null result, drops through to
	 * the formula. The formula counts a negative scrollY as 0. For example, a 100 px bar at
	 * scrollY 130 gives max(-30, 0) = 0.
	 */
	protected int getVisibleTitleHeightCompat() {

		if ((mTitleBar == null) && (mNativeGetVisibleTitleHeightMethod != null)) {
			try {
				final Integer result = (Integer) mNativeGetVisibleTitleHeightMethod.invoke(this);

				return result.intValue();
			} catch (Exception e) {
				// Fall through to the default if we failed the native method
			}
		}

		return Math.max(getTitleHeight() - Math.max(0, getScrollY()), 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.webkit.WebView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		canvas.save();

		if (mTitleBar != null) {
			int scrollY = getScrollY();
			// Page content starts below the remaining bar height. A 100 px bar at scrollY 30 puts
			// the page 70 px down, and at scrollY 150 it clamps to 0.
			int top = mTitleBar.getHeight() - scrollY;

			if (top < 0) {
				top = 0;
			}

			canvas.translate(0, top);
		}

		super.onDraw(canvas);

		canvas.restore();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDrawVerticalScrollBar(android.graphics. Canvas,
	 * android.graphics.drawable.Drawable, int, int, int, int)
	 */
	@Override
	protected void onDrawVerticalScrollBar(Canvas canvas, Drawable scrollBar, int l, int t, int r, int b) {

		int scrollY = getScrollY();

		// During overscroll past the top, scrollY is negative, and this moves the track's top edge
		// down by that amount.
		if (scrollY < 0) {
			t -= scrollY;
		}

		scrollBar.setBounds(l, t + getVisibleTitleHeightCompat(), r, b);

		scrollBar.draw(canvas);
	}

	/**
	 * Any failure, whether the method is missing or the call throws, switches to the child-view
	 * fallback. When the reflected call succeeds, mTitleBar stays null and the overrides defer to
	 * WebView.
	 */
	public void setEmbeddedTitleBarCompat(View title_bar) {

		try {
			Method method = this.getClass().getMethod("setEmbeddedTitleBar", View.class);

			method.invoke(this, title_bar);

		} catch (Exception e) {
			Log.d(TAG, "Native setEmbeddedTitleBar not available. Starting workaround");

			setEmbeddedTitleBarJellyBean(title_bar);
		}

		return;
	}

	private int getTitleHeight() {

		if (mTitleBar != null) {
			return mTitleBar.getHeight();
		}

		return 0;
	}

	private int getViewHeightWithTitle() {

		int height = getHeight();

		if (isHorizontalScrollBarEnabled() && !overlayHorizontalScrollbar()) {
			height -= getHorizontalScrollbarHeight();
		}

		return height;
	}

	private void init() {

		try {
			// getDeclaredMethod also finds non-public methods declared on WebView itself.
			mNativeGetVisibleTitleHeightMethod = WebView.class.getDeclaredMethod("getVisibleTitleHeight");

		} catch (NoSuchMethodException e) {
			Log.w(TAG, "Could not retrieve native hidden getVisibleTitleHeight method");
		}

		return;
	}

	private void setEmbeddedTitleBarJellyBean(View view) {

		// Passing the current view again does nothing. Passing null removes the current bar and
		// clears mTitleBar.
		if (mTitleBar == view) {
			return;
		}

		if (mTitleBar != null) {
			removeView(mTitleBar);
		}

		if (view != null) {
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 0, 0);

			// On Jelly Bean and later the view is wrapped so that it ignores events unless the
			// gesture started in the bar. Storing the wrapper lets a later call remove the wrapper
			// itself.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				TouchBlockView touchBlockView = new TouchBlockView(getContext());

				touchBlockView.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));

				addView(touchBlockView, params);

				view = touchBlockView;

			} else {
				addView(view, params);
			}
		}

		mTitleBar = view;

		return;
	}

	private class TouchBlockView extends FrameLayout {

		public TouchBlockView(Context context) {

			super(context);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.ViewGroup#dispatchTouchEvent (android.view.MotionEvent)
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {

			// Refuses any event that the outer view did not route to the bar, for example one
			// reaching it through WebView's own child dispatch.
			if (!mTouchInTitleBar) {
				return false;
			}

			int action = ev.getAction() & MotionEvent.ACTION_MASK;

			// Clearing the flag at the end of a gesture forces the next ACTION_DOWN to choose a
			// target again.
			if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
				mTouchInTitleBar = false;
			}

			return super.dispatchTouchEvent(ev);
		}
	};
};
