/*
 * Builds a row of tab buttons inside a radio group from a JSON array of tab configs, and keeps
 * each config by its type so callers can ask whether a tab exists and fetch the update or map
 * config. Checking a button forwards it to one external click listener. setSelected checks the
 * button whose id matches without firing that listener, and long-pressing the Home tab shows the
 * saved data version.
 */
package com.fenlara.lib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.fenlara.lib.R;
import com.fenlara.lib.app.TabStyleBean;
import com.fenlara.lib.util.PreferenceHelper;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabBar extends RelativeLayout {
	private static final String TAG = "TabBar";
	/**
	 * Sequential ids given to button containers, starting at 0 and growing across all addButton
	 * calls.
	 */
	private int childId = 0;
	private OnClickListener clickListener;
	private Context context = null;
	/**
	 * Tab configs keyed by their type string; a later tab with the same type replaces the earlier
	 * entry here, though both buttons are added.
	 */
	public HashMap<String, JSONObject> jsonFromClassTypeMap = new HashMap<String, JSONObject>(); 

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.tabbar, this, true);
		this.context = context;
	}
	
	public void generateTabsFromJson(String jsonString){
		try {
			JSONArray jsonTabs = new JSONArray(jsonString);
			// A JSONException from any entry ends the loop, keeping the buttons added before it;
			// only the first tab is built with clearStack true.
			for (int i = 0; i < jsonTabs.length(); i++) {
				final JSONObject conf = jsonTabs.getJSONObject(i);
				addButton(conf, i == 0);
				jsonFromClassTypeMap.put(conf.getString("type"),conf);
			}
		} catch (JSONException e) {
			M2ALog.e(TAG, "Error configuring tabs: " + Log.getStackTraceString(e));
		}
	}

	public boolean thereIsTab(TabStyleBean.TYPE tabType){
		return jsonFromClassTypeMap.containsKey(tabType.tabBeanTypeClass);
	}
	
	public boolean thereIsUpdateTab(){
		return thereIsTab(TabStyleBean.TYPE.update);
	}
	
	public JSONObject getUpdateTabJson(){
		return jsonFromClassTypeMap.get(TabStyleBean.TYPE.update.tabBeanTypeClass);
	}
	
	public JSONObject getMapTabJson(){
		return jsonFromClassTypeMap.get(TabStyleBean.TYPE.map.tabBeanTypeClass);
	}

	public void addButton(JSONObject json, boolean clearStack) {
		RelativeLayout buttonContainer = (RelativeLayout)LayoutInflater.from(getContext())
				.inflate(R.layout.tabbar_btn, this, false);
		// This id is written into the tab's options as "view" below, so the config refers back to
		// its button; a config without an options object only logs an error.
		buttonContainer.setId(childId++);
		TabButton button = getTabButton(buttonContainer);
		button.setJson(json, clearStack);
		RadioGroup group = (RadioGroup) findViewById(R.id.radio_group);
		group.addView(buttonContainer);
		try{
			json.getJSONObject("options").put("view", buttonContainer.getId());

		}catch(Exception e){
			com.fenlara.lib.util.Log.e(TAG,"Error parsing JSON: " +e.getMessage());
		}

		// Width is this bar's current width divided by its own child count, and the weight of 1
		// lets the radio group, a LinearLayout, share space among the buttons.
		buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(getWidth() / getChildCount(), 
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		button.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        button.setOnLongClickListener(homeTabLongClickListener);
	}

    private OnLongClickListener homeTabLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Missing keys read as empty strings, and values 12 and 3 give "Data Version: v 12 - 3
            // ".
            String message = "Data Version: v " + PreferenceHelper.getValueFromSavedPreferences(context, "dataVersion");
            message += " - " + PreferenceHelper.getValueFromSavedPreferences(context, "lastUpdate");

            // Only a view whose exact class is TabButton and whose title is Home shows the dialog,
            // yet the long press is consumed for every tab.
            if(TabButton.class.equals(v.getClass())){
                TabButton btn = (TabButton) v;
                if(btn.title.equals("Home")){
                    showDialog(context,message,"OK");
                    btn.setSelected(false);
                }
            }
            return true;
        }
    };

    private void showDialog(Context context, String messageText, String buttonText) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(messageText);
        alertDialog.setNeutralButton(buttonText, null);
        alertDialog.show();
    }

	public TabButton getButtonAt(int index) {
		RelativeLayout buttonContainer = getButtonContainerAt(index);
		
		return getTabButton(buttonContainer);
	}

	private TabButton getTabButton(RelativeLayout buttonContainer) {
		// The cast requires the tab button to be the container's first child.
		return (TabButton)buttonContainer.getChildAt(0);
	}
	
	public RelativeLayout getButtonContainerAt(int index){
		RadioGroup group = (RadioGroup)findViewById(R.id.radio_group);
		return (RelativeLayout) group.getChildAt(index);
	}

	public void setSelected(String id) {
		com.fenlara.lib.util.Log.d(TAG, "setSelected " +id);
		final RadioGroup group = (RadioGroup)findViewById(R.id.radio_group);
		for (int i=0; i<group.getChildCount(); i++) {
			if (RelativeLayout.class.equals(group.getChildAt(i).getClass())) {
				RelativeLayout btnLayerContainer = (RelativeLayout) group.getChildAt(i);
				if (TabButton.class.equals(getTabButton(btnLayerContainer).getClass())) {
					TabButton btn = getTabButton(btnLayerContainer);
					
					// Detach the click listener so changing the checked state does not fire it
					boolean selected = id.equals(btn.id);
					// Every button is visited, so any button whose id differs is unchecked and
					// unselected.
					btn.setSelected(selected);
					OnClickListener oldListener = clickListener;
					clickListener = null;
					btn.setChecked(selected);
					clickListener = oldListener;
				}
			}
		}
	}
	
	public void setOnButtonClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only a change to checked forwards the click, so unchecking a tab never reaches the
			// listener.
			if (isChecked && clickListener != null) {
				clickListener.onClick(buttonView);
			}
		}
	};

	public void showBadge(int index) {
		getButtonContainerAt(index).findViewById(R.id.badge).setVisibility(View.VISIBLE);
	}

	public void hideBadge(int index) {
		RelativeLayout buttonContainer = getButtonContainerAt(index);
		// An index past the last tab gives a null container, which is skipped.
		if (buttonContainer != null)
			buttonContainer.findViewById(R.id.badge).setVisibility(View.INVISIBLE);
	}
}
