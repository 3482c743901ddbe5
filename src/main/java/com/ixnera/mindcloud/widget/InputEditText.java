/*
 * EditText whose toString(String) returns the typed text, or fails when the field is empty, so a
 * caller can read required input in one call.
 */
package com.ixnera.mindcloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class InputEditText extends EditText {
	public InputEditText(Context context) {
		super(context);
	}

	public InputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public String toString(String nullWarning) {
		CharSequence text = super.getText();
		// Empty text throws NullPointerException carrying the caller's nullWarning.
		if (this.getText().toString().isEmpty()) {
			throw new NullPointerException(nullWarning);
		}
		return text.toString();
	}
}
