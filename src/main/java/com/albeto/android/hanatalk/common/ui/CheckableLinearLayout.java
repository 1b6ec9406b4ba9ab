package com.albeto.android.hanatalk.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.albeto.android.hanatalk.R;

/**
 * List row root that a ListView in a choice mode can check. The checked state is passed on to
 * every Checkable child (e.g. the row's CheckBox) and to the drawable state (state_checked).
 * The XML attribute "checkable" (default true) set to false makes the row ignore setChecked.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean mCheckable;
	private boolean mChecked;

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableLinearLayout);
		mCheckable = a.getBoolean(R.styleable.CheckableLinearLayout_checkable, true);
		a.recycle();
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		if (!mCheckable) {
			return;
		}
		// Children are set even when the state is unchanged, because an adapter may have reset a
		// recycled row's CheckBox.
		mChecked = checked;
		setChildrenChecked(this, checked);
		refreshDrawableState();
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	private void setChildrenChecked(ViewGroup group, boolean checked) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(checked);
			} else if (child instanceof ViewGroup) {
				setChildrenChecked((ViewGroup) child, checked);
			}
		}
	}
}
