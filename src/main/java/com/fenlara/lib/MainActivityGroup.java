/*
 * Keeps a stack of child activity ids, mIdList, next to the LocalActivityManager's own records;
 * the top id is the visible child, whose window decor view fills the tabcontent frame.
 * startChildActivity pushes an id, or moves an existing one to the top. The back key finishes the
 * top child; the framework reports this to finishFromChild, which destroys the child, drops stale
 * entries, removes its records by reflection and restarts the new top. At the bottom of the stack,
 * back offers an exit dialog instead.
 */
package com.fenlara.lib;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.GenericListActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class MainActivityGroup extends ActivityGroup {
    private static final String TAG = "MainGroup";

    /**
     * Ids ordered oldest first, with the last entry as the current child; the subclass reads and
     * changes it too.
     */
    protected ArrayList<String> mIdList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses may use the list only after super.onCreate has run.
        if (mIdList == null) {
            // Starting the top of the hierarchy
            mIdList = new ArrayList<>();
        }
    }

    @Override
    public void finishFromChild(Activity child) {
        Log.d(TAG, "finishFromChild: " + child.getClass());
        LocalActivityManager lam = getLocalActivityManager();

        // With fewer than two ids the bottom child is not destroyed, so the first screen always
        // stays.
        if (mIdList.size() < 2) {
            return;
        }

        String to_destroy = null;
        // A GenericListActivity is removed by its own key wherever it sits in the stack; any other
        // child pops the top id. For example, with [home, list1, item9], finishing the list1 child
        // leaves [home, item9], and finishing any other child leaves [home, list1].
        if (child instanceof GenericListActivity) {
            String key = ((GenericListActivity)child).getKey();
            if (mIdList.remove(key))
                to_destroy = key;
        }
        if (to_destroy == null)
            to_destroy = mIdList.remove(mIdList.size() - 1);

        // Passing true also finishes the child, not only its window.
        lam.destroyActivity(to_destroy, true);
        // Pops entries whose activity is gone or that equal the id just destroyed. Each id stands
        // once in the stack, so a live entry remains below.
        while (!(lam.getActivity(mIdList.get(mIdList.size() - 1)) != null && mIdList.get(mIdList.size() - 1) != to_destroy)) {
            Log.d(TAG, "Skipping not valid ID: " + mIdList.get(mIdList.size() - 1));
            // Should not reach the NPE willingly
            mIdList.remove(mIdList.size() - 1);
        }
        String lastID = mIdList.get(mIdList.size() - 1);
        Log.d(TAG, "LastID: " + lastID);

        /*
         * Launching reflection to be sure the ID is deleted
         * and cannot be launched by mistake
         */
        try {
            // Reads LocalActivityManager's private fields: the id-to-record map and the record
            // list. Removing the destroyed id from both keeps a later start with that id from
            // finding the old record. Any exception, for example a missing field, is logged and
            // the rest still runs.
            Field mActivitiesField = LocalActivityManager.class.getDeclaredField("mActivities");
            if (mActivitiesField != null) {
                mActivitiesField.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<String, Object> mActivities = (Map<String, Object>) mActivitiesField.get(lam);
                if (mActivities != null) {
                    mActivities.remove(to_destroy);
                }

                // Also remove the record from the activity array
                Field mActivityArrayField = LocalActivityManager.class.getDeclaredField("mActivityArray");
                if (mActivityArrayField != null) {
                    mActivityArrayField.setAccessible(true);
                    @SuppressWarnings("unchecked")
                    ArrayList<Object> mActivityArray = (ArrayList<Object>) mActivityArrayField.get(lam);
                    if (mActivityArray != null) {
                        for (Object activityRecord:mActivityArray) {
                            Field idField = activityRecord.getClass().getDeclaredField("id");
                            if (idField != null) {
                                idField.setAccessible(true);
                                String _id = (String) idField.get(activityRecord);
                                if (to_destroy.equals(_id)) {
                                    Log.d(TAG, "Removing undead ID: " + activityRecord);
                                    // The loop breaks right after the removal, because continuing
                                    // the for-each over the changed list would throw
                                    // ConcurrentModificationException.
                                    mActivityArray.remove(activityRecord);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error generic: " + e.getMessage());
        }

        Intent forcedIntent = null;
        if (lam.getCurrentActivity() != null)
            forcedIntent = lam.getCurrentActivity().getIntent();
        Intent intent = lam.getActivity(lastID).getIntent();
        // filterEquals compares action, data, type, class and categories but not extras, so a
        // current child matching the new top on those fields is left on screen as it is.
        if (forcedIntent != null && intent.filterEquals(forcedIntent)) {
            // Activity already open
            return;
        }
        // Restarts the new top child under its id and shows its window.
        Window w = lam.startActivity(lastID, intent);
        setContent(w.getDecorView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down and handled on key up, so one press gives one
        // onBackPressed, run by the group rather than by the child.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Only call if the parent tab is not the Home
        int hSize = mIdList.size();
        if (hSize > 1) {
            LocalActivityManager lam = getLocalActivityManager();
            // Finishing the top child leads to finishFromChild, which pops the stack.
            Activity current = lam.getActivity(mIdList.get(hSize - 1));
            Log.d(TAG, "Terminating: " + current);
            current.finish();
        } else {

            // At the bottom of the stack, back asks for confirmation instead of finishing a child.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            Resources res = getResources();
            builder.setMessage(res.getString(R.string.exit_question))
                    .setTitle(res.getString(R.string.guide_title))
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener)
                    .show();
        }
    }

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    Log.d(TAG, "Exiting...");
                    // Finishing the group also ends its child activities.
                    finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    /**
     * Returns the child whose id is on top of the stack, that is, the current one; null when the
     * stack is empty or the manager has no child under that id.
     */
    public Activity getPrevious() {
        int hSize = mIdList.size();
        if (hSize >= 1) {
            LocalActivityManager lam = getLocalActivityManager();
            return lam.getActivity(mIdList.get(hSize - 1));
        }
        return null;
    }

    protected void startChildActivity(String id, Intent intent, boolean clearAllFlag) {
        LocalActivityManager lam = getLocalActivityManager();

        Log.d(TAG, "startChildActivity: " + intent.toString());
        // Clearing empties both the stack and the manager before the start, so the new child
        // becomes the only entry.
        if (clearAllFlag) {
            Log.d(TAG, "Cleaning stack");
            // Remove the old Activities from the hierarchy
            mIdList.clear();
            // Clean all the old Activities
            lam.removeAllActivities();
            Log.d(TAG, "Stack cleared");
        }

        Window window = lam.startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        // A null window shows nothing and leaves the stack unchanged.
        if (window != null) {
            // Lame fix for duplicated ID
            if (!mIdList.isEmpty()) {
                // An id already in the stack moves to the top, so no entry is left behind that
                // refers to the child this start replaced.
                mIdList.remove(id);
            }

            // For example, [home, list1, item9] plus a start of "list1" becomes [home, item9,
            // list1].
            mIdList.add(id);
            Log.d(TAG, "Adding view: " + id + " to stack");
            setContent(window.getDecorView());
        }
    }

    private void setContent(View view) {
        // The subclass's layout must contain the tabcontent frame; the frame holds only one child
        // view at a time.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.tabcontent);
        frameLayout.removeAllViews();
        frameLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
