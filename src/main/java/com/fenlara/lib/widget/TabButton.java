package com.fenlara.lib.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.fenlara.lib.util.Log;

import org.json.JSONObject;

/**
 * A tab of the TabBar, configured by one entry of assets/tabs/config.json: "id", "title", "type"
 * (the class of the tab's screen) and "options" (handed to that screen).
 */
public class TabButton extends RadioButton {
	private static final String TAG = "TabButton";
	public String id;
	public String title;
	/**
	 * True when opening this tab clears the back stack.
	 */
	public boolean clearStack;
	private JSONObject json;

	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setJson(JSONObject json, boolean clearStack) {
		this.json = json;
		this.clearStack = clearStack;
		id = json.optString("id");
		title = json.optString("title");
		setText(title);
	}

	/**
	 * Built on each call, so options added to the config later (such as "view") are passed on.
	 * Null when the tab's class cannot be found.
	 */
	public Intent getIntent() {
		try {
			Class<?> type = Class.forName(json.getString("type"), true, getContext().getClassLoader());
			Intent intent = new Intent(getContext(), type);
			JSONObject options = json.optJSONObject("options");
			if (options != null)
				intent.putExtra("com.fenlara.extra.options", options.toString());
			return intent;
		} catch (Exception e) {
			Log.e(TAG, "No screen for tab " + title + ": " + e.getMessage());
			return null;
		}
	}
}
