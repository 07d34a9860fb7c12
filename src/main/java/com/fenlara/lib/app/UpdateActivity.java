/*
 * Shows whether an app update is available and lets the user either open the store page or run a
 * new check. The starting text and button action come from a flag in ConfigManager; a CheckUpdate
 * task later swaps them when it finds an update, or shows a dialog when it finds none. A running
 * task is handed across configuration changes and rebound to the new instance, and the tap handler
 * starts a new one only when none is pending or running. Both task outcomes also set or clear a
 * badge on the parent activity's tab bar.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.fenlara.lib.R;
import com.fenlara.lib.data.ConfigManager;
import com.fenlara.lib.util.UpdateCheckTask;
import com.fenlara.lib.widget.NavBar;
import com.fenlara.lib.widget.TabBar;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ALog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main screen for the "Updates" tab feature from the configuration.
 *
 */
public class UpdateActivity extends Activity {

    private final String TAG = "Updates";

    /**
     * Options from the launching intent; null when the extra is missing or fails to parse, and
     * passed to each CheckUpdate as is.
     */
    private JSONObject json;
    /**
     * The only check in progress, or the finished one; read by the tap handler to avoid running
     * two checks at once.
     */
    protected CheckUpdate checkUpdateTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update);
        NavBar topBar = (NavBar) findViewById(R.id.topbar);

        // A check started before a configuration change comes back here and is rebound to this
        // instance, so its callbacks touch the new views, and a tap or a further change finds it.
        Object task = getLastNonConfigurationInstance();
        if (task != null && task instanceof CheckUpdate) {
            checkUpdateTask = (CheckUpdate) task;
            checkUpdateTask.setContext(this);
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("com.fenlara.extra.options")) {
            try {
                json = new JSONObject(extras.getString("com.fenlara.extra.options"));
                String styleId = json.optString("styleId");
                // When the configured style id matches the hidden-navbar style, the top bar is
                // removed from the layout.
                if (styleId.equals(getResources().getString(R.string.layout_hiddennavbar_style_id)))
                    topBar.setVisibility(View.GONE);
                Log.d(TAG, "Got options: " + json);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // Change text depending on version update availability
        TextView updateText = (TextView) findViewById(R.id.update_text);
        Button button = (Button) findViewById(R.id.checknow);
        // The button's action follows the current flag: the store when an update is already known,
        // otherwise a fresh check.
        boolean newsAvailable = ConfigManager.getInstance().updatesAvailable;
        if (newsAvailable) {
            updateText.setText(R.string.update_available);
            button.setText(R.string.update_update_now);
            button.setOnClickListener(onClickGotoStoreListener);
        } else {
            updateText.setText(R.string.update_message);
            button.setText(R.string.update_check_now);
            button.setOnClickListener(onClickCheckForUpdateListener);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Send views to Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only an unfinished task is carried over; a finished one is dropped, so the new instance
        // starts with no task.
        if (checkUpdateTask != null && checkUpdateTask.getStatus() != AsyncTask.Status.FINISHED)
            return checkUpdateTask;
        else
            return null;
    }

    // Checks for an app update and shows the result on the screen
    private static class CheckUpdate extends UpdateCheckTask<UpdateActivity> {
        private String TAG = CheckUpdate.class.getSimpleName();

        public CheckUpdate(JSONObject json, UpdateActivity context) {
            super(json, context);
        }

        @Override
        protected void onUpdate() {
            Log.v("UpdateActivity","Si update");
            // The badge lives in the parent activity, so this activity must be hosted by one whose
            // layout holds the tab bar.
            TabBar tabBar = (TabBar) getContext().getParent().findViewById(R.id.tabbar);
            // The badge index is the "view" option, or -1 when it is missing.
            tabBar.showBadge(getJson().optInt("view", -1));

            // Change text depending on version update availability
            TextView updateText = (TextView) getContext().findViewById(R.id.update_text);
            Button button = (Button) getContext().findViewById(R.id.checknow);

            updateText.setText(R.string.update_available);
            button.setText(R.string.update_update_now);
            // After an update is found the button is rewired, so the next tap opens the store
            // instead of checking again.
            button.setOnClickListener(getContext().onClickGotoStoreListener);
         
        }

        @Override
        protected void onNoUpdate() {
            Log.v("UpdateActivity","No update");
            try {
                // A NullPointerException from a missing parent, tab bar or options is logged; if
                // it happens before the dialog is built, no dialog is shown.
                TabBar tabBar = (TabBar) getContext().getParent().findViewById(R.id.tabbar);
                tabBar.hideBadge(getJson().optInt("view", -1));
                M2AAlertDialogHelper.getBuilder(getContext())
                        .setTitle(R.string.update_title)
                        .setMessage(R.string.update_nodownload)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }catch (NullPointerException e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    private final View.OnClickListener onClickCheckForUpdateListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            CheckUpdate task = checkUpdateTask;
            // A tap while the task is pending or running is ignored; a new task starts only when
            // none exists or the last one has finished.
            if(task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
                checkUpdateTask = new CheckUpdate(json, UpdateActivity.this);
                checkUpdateTask.execute();
            }

        }
    };

    private final View.OnClickListener onClickGotoStoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The store page is addressed by this app's own package name.
            Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
            } catch (ActivityNotFoundException e) {
                new AlertDialog.Builder(UpdateActivity.this)
                    .setTitle(R.string.update_title)
                    .setMessage(R.string.update_error)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
            }
        }

    };

}
