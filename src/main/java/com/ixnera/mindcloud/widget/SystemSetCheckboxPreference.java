/*
 * Checkbox preference that draws its row from one of two custom layouts, fills the title and
 * summary from custom attributes, and shows its boolean in a UISwitchButton. The layout name,
 * taken from the layout attribute or from setmLayoutString, picks layoutResource, which
 * onCreateView inflates. onGetDefaultValue or setDefaultValue stores the default in mDefaultValue.
 * onBindView reads the stored value with that default as fallback and sets the switch. It then
 * persists each later toggle and forwards it to an optional listener set with
 * setOnCheckedChangeListener.
 */
package com.ixnera.mindcloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixnera.mindcloud.R;

public class SystemSetCheckboxPreference extends CheckBoxPreference {
	protected static final String DEBUG_TAG = "SystemSetCheckboxPreference";
	private static final boolean DEFAULT_VALUE = true;
	private String title_pref;
	private String summary_pref;
	private boolean mCurrentValue;
	private boolean mDefaultValue;
	private String layout_pref;
	private int layoutResource;
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

	public SystemSetCheckboxPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SystemSetCheckboxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomSystemSetCheckboxPreference);

		// getString gives null for an attribute not set in XML, so the title, layout and summary
		// may each be null.
		title_pref = a.getString(R.styleable.CustomSystemSetCheckboxPreference_title);

		layout_pref = a.getString(R.styleable.CustomSystemSetCheckboxPreference_layout);

		summary_pref = a.getString(R.styleable.CustomSystemSetCheckboxPreference_summary);

		// A null or unknown layout name matches neither branch and leaves layoutResource at 0.
		if ("single".equals(layout_pref) || "bottom".equals(layout_pref)) {
			layoutResource = R.layout.custom_checkbox_pref_single_or_bottom;
		} else if ("top".equals(layout_pref) || "center".equals(layout_pref)) {
			layoutResource = R.layout.custom_checkbox_pref_top_or_center;
		}

		a.recycle();

		Log.i(DEBUG_TAG, "start SystemSetCheckboxPreference()");
	}

	@Override
	protected void onBindView(View view) {
		Log.i(DEBUG_TAG, "start onBindView()");
		super.onBindView(view);

		TextView preference_title_tv = (TextView) view
				.findViewById(R.id.customPreference_tv_title);
		preference_title_tv.setText(title_pref);

		TextView preference_summary_tv = (TextView) view
				.findViewById(R.id.customPreference_tv_summary);
		preference_summary_tv.setText(summary_pref);

		UISwitchButton uiSwitchButton = (UISwitchButton) view
				.findViewById(R.id.customPreference_uiSwitchButton);
		// mDefaultValue stays false until onGetDefaultValue or setDefaultValue assigns it, so
		// false is the fallback when nothing is stored.
		mCurrentValue = getPersistedBoolean(mDefaultValue);
		// Checked with no listener attached (a reused row still holds the listener of the
		// preference bound before), so restoring the state neither persists nor notifies.
		uiSwitchButton.setOnCheckedChangeListener(null);
		uiSwitchButton.setChecked(mCurrentValue);

		uiSwitchButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The stored value changes before the external listener is told.
						persistBoolean(isChecked);

						if (onCheckedChangeListener != null) {
							onCheckedChangeListener.onCheckedChanged(
									buttonView, isChecked);
						}
					}
				});
	}

	public void setOnCheckedChangeListener(
			CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		Log.i(DEBUG_TAG, "start onCreateView()");
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// With attachToRoot false, the parent only supplies layout parameters.
		return inflater.inflate(layoutResource, parent, false);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		Log.i(DEBUG_TAG, "start onSetInitialValue()");
		// restoreValue and defaultValue are ignored; the value comes from getPersistedBoolean,
		// with mDefaultValue as fallback.
		mCurrentValue = getPersistedBoolean(mDefaultValue);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		Log.i(DEBUG_TAG, "start onGetDefaultValue()");
		// Falls back to true when the entry at index has no value; the field and the return value
		// get the same result.
		mDefaultValue = a.getBoolean(index, SystemSetCheckboxPreference.DEFAULT_VALUE);

		return a.getBoolean(index, SystemSetCheckboxPreference.DEFAULT_VALUE);
	}

	@Override
	public void setDefaultValue(Object defaultValue) {
		super.setDefaultValue(defaultValue);
		// defaultValue must be a Boolean: null fails on unboxing, and any other type fails the
		// cast.
		mDefaultValue = (Boolean) defaultValue;
		mCurrentValue = getPersistedBoolean(mDefaultValue);
	}

	public boolean ismCurrentValue() {
		return mCurrentValue;
	}

	public boolean ismDefaultValue() {
		return mDefaultValue;
	}

	/**
	 * Writes storage only; the switch and mCurrentValue catch up at the next bind.
	 */
	public void saveBooleanValue(boolean value) {
		persistBoolean(value);
	}

	/**
	 * Affects only rows that onCreateView creates afterwards; names other than the four keep the
	 * current layoutResource.
	 */
	public void setmLayoutString(String layout_pref) {
		if ("single".equals(layout_pref) || "bottom".equals(layout_pref)) {
			layoutResource = R.layout.custom_checkbox_pref_single_or_bottom;
		} else if ("top".equals(layout_pref) || "center".equals(layout_pref)) {
			layoutResource = R.layout.custom_checkbox_pref_top_or_center;
		}
	}
}
