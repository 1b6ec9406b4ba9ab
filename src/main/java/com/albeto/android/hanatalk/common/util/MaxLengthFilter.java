/*
 * Caps the length of an EditText by trimming each edit to the room that is left.
 */
package com.albeto.android.hanatalk.common.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class MaxLengthFilter implements InputFilter {
	private int mMax;
	private EditText mEditText;

	public MaxLengthFilter(int max, EditText editText) {
		mMax = max;
		mEditText = editText;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		// Room left excludes the range being replaced: with max 10, text length 8 and 5 characters
		// inserted, keep is 2, so only the first 2 characters go in.
		int keep = mMax - (dest.length() - (dend - dstart));
		// When no room is left, the field is set back to its current text with the caret at the
		// end, and the input is dropped.
		if (keep <= 0) {
			mEditText.setText(dest.subSequence(0, dest.length()));
			mEditText.setSelection(dest.length());

			return "";

		} else if (keep >= end - start) {
			return null; // keep original
		} else {
			return source.subSequence(start, start + keep);
		}
	}
}
