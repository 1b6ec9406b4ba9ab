package com.albeto.android.hanatalk.common.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a mostly horizontal fling into onSwipeLeft / onSwipeRight. Both do nothing here;
 * screens override the ones they need.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
	// 픽셀 단위 최소 이동 거리와 속도
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MIN_VELOCITY = 200;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The start event may be missing (the down was not seen by the detector).
		if (e1 == null) {
			return false;
		}

		float diffX = e2.getX() - e1.getX();
		float diffY = e2.getY() - e1.getY();

		if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
			if (diffX > 0) {
				onSwipeRight();
			} else {
				onSwipeLeft();
			}
			return true;
		}
		return false;
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}
}
