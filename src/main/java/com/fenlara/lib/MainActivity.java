/*
 * Runs the app's main screen. On create it installs an HTTP response cache, builds the tab bar
 * from the tabs/config.json asset, sets up the Google Analytics and Facebook loggers, and starts
 * the first tab's child. Tab clicks, VIEW and SEARCH intents and calls from child screens all end
 * in startChildActivity, and the override below follows each start with updateNavSelection so the
 * tab bar highlights the current child's id. Each show method picks a child class and the id it is
 * keyed by, and a reused id moves that child to the top of the stack. On resume an update tab, if
 * configured, triggers a check whose result shows or hides a badge, and onStop flushes the cache.
 */
package com.fenlara.lib;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenlara.lib.app.HomeActivity;
import com.fenlara.lib.app.HomeGridPager;
import com.fenlara.lib.app.ImageGrid;
import com.fenlara.lib.app.MainMapActivity;
import com.fenlara.lib.app.SearchActivity;
import com.fenlara.lib.app.WebViewActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.ConfigManager;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.GraphicUtils;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.util.TrackAnalytics;
import com.fenlara.lib.util.UpdateCheckTask;
import com.fenlara.lib.widget.TabBar;
import com.fenlara.lib.widget.TabButton;
import com.fenlara.lib.evvivo.EvvivoMainActivity;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.PermissionHelper;
import com.fenlara.wikitudelib.EvvivoActivity;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts each tab and each opened screen as a child activity of MainActivityGroup. Each child is
 * keyed by an id string. Camera permission results are passed on to the Evvivo builder or to the
 * activity that asked for them.
 */
public class MainActivity<T extends AppCompatActivity & PermissionHelper.ActionAfterCheckingPermissionCallback> extends MainActivityGroup
        implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionHelper.ActionAfterCheckingPermissionCallback {
    private static final String TAG = "Main";

    /**
     * Static flag set to true on every tab bar click; nothing in this class sets it back to false.
     */
    public static boolean isAudioStopped = false;

    AppEventsLogger logger;
    /**
     * Keeps the last non-null list key, so a list opened with a null key is reported under the
     * previous list's key.
     */
    private String gaKey = "";
    private Tracker mGaTracker;

    private TabBar tabs;
    private EvvivoActivity.Builder evvivoBuilder;
    /**
     * A weak reference, so a pending permission request does not keep a finished launcher alive;
     * results for a collected launcher are dropped.
     */
    private WeakReference<T> permissionCheckCallerRef;

    /**
     * The application object, whose running flag is set true in onResume and false in onDestroy.
     */
    protected M2aApp m2aApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Starting main app");

        // The cast requires the application class to be M2aApp; any other class throws
        // ClassCastException here.
        m2aApp = (M2aApp)getApplicationContext();

        // Set a 10 MB cache
        setHttpCache();

        // The layout must be set before initTabBar, because findViewById returns null until then,
        // and the tab bar must exist before the first child starts below.
        setContentView(R.layout.home);
        initTabBar();

        initTrackers();

        customizeWindowGraphics();

        // start the first tab activity
        TabButton homeBtn = tabs.getButtonAt(0);
        // Button 0 must exist, so the tab config needs at least one tab; its clearStack flag
        // decides whether the empty stack is cleared first.
        startChildActivity(homeBtn.id, homeBtn.getIntent(), homeBtn.clearStack);
    }

    private void customizeWindowGraphics() {
        GraphicUtils.changeWindowsStatusBarColor(this);
    }

    private void initTrackers() {
        String trackingId = getResources().getString(R.string.ga_trackingId);
        // The tracker must be ready before any click, because showGenericItem uses it for every
        // list it opens.
        mGaTracker = TrackAnalytics.getTracker(trackingId, this);

        //Facebook
        logger = AppEventsLogger.newLogger(this);
    }

    private void initTabBar() {
        tabs = (TabBar) findViewById(R.id.tabbar);

        // The tab definitions come from an asset bundled with the app, and getButtonAt,
        // getMapTabJson and the update tab lookups all depend on what this JSON defines.
        String configJson = AssetHelper.assetToString(this, "tabs/config.json");
        tabs.generateTabsFromJson(configJson);

        tabs.setOnButtonClickListener(tabBarClickListener);
    }

    private View.OnClickListener tabBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set before the type check, so clicks on views that are not tab buttons also set it.
            isAudioStopped = true;
            // Only tab buttons start a child activity
            if (TabButton.class.equals(v.getClass())) {
                TabButton btn = (TabButton) v;
                Log.d(TAG, "Nav Click: " + btn.title + ", id: " + btn.id);
                startChildActivity(btn.id, btn.getIntent(), btn.clearStack);
            }
        }
    };

    private void setHttpCache() {
        try {
            File httpCacheDir = new File(getCacheDir(), "http");
            // 10 * 1024 * 1024 = 10,485,760 bytes.
            long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
            // Reflection lets the install work where the class exists; any failure (missing class,
            // missing method, install error) is only logged, and the app runs without a cache.
            Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("install", File.class, long.class)
                    .invoke(null, httpCacheDir, httpCacheSize);
        } catch (Exception httpResponseCacheNotAvailable) {
            Log.i(TAG, "HTTP response cache is not supported");
        }
    }

    private void checkForUpdates(JSONObject options) {
        // The shared flag is reset to false before each check starts.
        ConfigManager.getInstance().updatesAvailable = false;
        new UpdateCheckTask<MainActivity>(options, this) {
            @Override
            protected void onUpdate() {
                // The "view" value says which tab gets the badge; optInt gives -1 when the key is
                // missing or not a number.
                tabs.showBadge(getJson().optInt("view", -1));
            }

            @Override
            protected void onNoUpdate() {
                tabs.hideBadge(getJson().optInt("view", -1));
            }
        }.execute();
    }

    @Override
    public boolean onSearchRequested() {
        Log.d(TAG, "Search Requested");
        return super.onSearchRequested();
    }

    @Override
    public void onBackPressed() {
        // The super call finishes the top child or asks to exit, so the highlighted tab is
        // refreshed afterwards.
        super.onBackPressed();
        updateNavSelection();
    }

    /**
     * Uses HomeGridPager when the list's style matches the grid style id, copying the first tab's
     * extras so the pager gets the same setup; otherwise uses HomeActivity. Keyed by list.key, so
     * opening the same list again reuses its child. A null list throws NullPointerException, which
     * callers catch.
     */
    public void showList(BaseItem list) throws NullPointerException {
        Intent intent = null;
        if (list.style != null && list.style.equals(getResources().getString(R.string.layout_grid_style_id))) {
            intent = new Intent(this, HomeGridPager.class);
            Intent i = tabs.getButtonAt(0).getIntent();
            if (i != null && i.getExtras() != null)
                intent.putExtras(i.getExtras());
        }
        if (intent == null)
            intent = new Intent(this, HomeActivity.class);
        intent.putExtra("com.fenlara.extra.key", list.key);
        intent.putExtra("com.fenlara.extra.title", list.title);
        intent.putExtra("com.fenlara.extra.type", list.type);
        startChildActivity(list.key, intent, false);
    }

    public void doSearch(String pattern) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("com.fenlara.extra.search", pattern);
        // Each distinct pattern gets its own child; repeating a search moves that child to the
        // top. For example, the pattern "park" gives the id "search_park".
        startChildActivity("search_" + pattern, intent, false);
    }

    /**
     * List types send analytics and open a list, type 6 opens a web view, and every other type
     * opens the item tabs. For example, a list with title "Museums" and key "k1" is reported as
     * "[Category] Museums (k1)".
     */
    public void showGenericItem(BaseItem item) {
        if (BaseItem.isList(item.type)) {
            if (item.key != null)
                gaKey = item.key;

            mGaTracker.setScreenName("[Category] " + item.title + " (" + gaKey + ")");
            mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());

            //Facebook activity category open
            Bundle params = new Bundle();
            params.putString("FBAppEventParameterNameCategory", item.title);
            logger.logEvent("FBAppEventOpenCategory", params);

            // Adjust tracking
            final String adjustToken = getResources().getString(R.string.adjust_app_token);
            // The Adjust event is sent only when an app token is configured; the event token comes
            // from a separate string resource.
            if (adjustToken != null && !adjustToken.isEmpty()) {
                Adjust.trackEvent(new AdjustEvent(getString(R.string.adjust_event_category)));
            }

            // A NullPointerException from showList is logged and the click does nothing.
            try {
                showList(item);
            }catch (NullPointerException e){
                M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
            }
        } else if (item.type == 6) {
            // The fixed id "webview" means only one web view child exists at a time; a new one
            // reuses that slot.
            showWebView(item.key);
        } else {
            showItem(item);
        }
    }

    public void showItem(BaseItem item) {
        // ItemTabActivity reads this BaseItem back with getSerializable under the same extra key.
        Intent intent = new Intent(this, ItemTabActivity.class);
        intent.putExtra(ItemTabActivity.EXTRA_BASEITEM, item);
        startChildActivity(item.key, intent, false);
    }

    public void showMap(BaseItemList items) {
        Log.d(TAG, "launchMap");
        Intent intent = new Intent(this, MainMapActivity.class);
        // mapConfig is null when the map tab entry has no "options" object; the child id is always
        // "map".
        JSONObject mapConfig = tabs.getMapTabJson().optJSONObject("options");

        intent = MainMapActivity.transformIntentToLaunchMap(intent, mapConfig, items);
        startChildActivity("map", intent, false);
    }

    public void showEvvivoMap(BaseItemList items) {
        Log.d(TAG, "ShowMap");

        // The builder is kept in a field so onRequestPermissionsResult can forward camera results
        // to it; the map is not started as a child of this group.
        evvivoBuilder = new EvvivoMainActivity.Builder(this, null, EvvivoMainActivity.class, items);
        evvivoBuilder.startEvvivoWorldWithCheck();
    }

    public void showImageGrid(BaseItem input) {
        Intent intent = new Intent(this, ImageGrid.class);
        // The fixed id "imagegrid" means a new gallery replaces the previous one's slot.
        intent.putExtra("com.fenlara.extra.galleryitem", input);
        startChildActivity("imagegrid", intent, false);
    }

    private void showWebView(String key){
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("com.fenlara.extra.webview.itemkey", key);
        startChildActivity("webview", intent, false);
    }

    @Override
    public void finishFromChild(Activity child) {
        super.finishFromChild(child);
        // The super call pops the stack and may show a different child, so the tab bar selection
        // is refreshed afterwards.
        updateNavSelection();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            ContentResolver cr = getContentResolver();
            // The intent's data URI is queried through the content resolver, and the resulting
            // cursor is turned into a BaseItem.
            BaseItem item = new BaseItem(cr.query(intent.getData(), null, null, null, null));
            try {
                // The catch covers a NullPointerException from showList or showItem, so a bad link
                // only logs the error.
                if (BaseItem.isList(item.type)) {
                    showList(item);
                } else {
                    showItem(item);
                }
            } catch (NullPointerException e) {
                M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
            }
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            doSearch(query);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // getJSONObject throws a JSONException when the update tab has no "options" object; it
            // is caught so that setAppRunning below still runs.
            if(tabs.thereIsUpdateTab() && tabs.getUpdateTabJson() != null){
                checkForUpdates(tabs.getUpdateTabJson().getJSONObject("options"));
                Log.i(getClass().getName(), "checkForUpdates");
            }
        } catch (JSONException e) {
            M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
        }
        m2aApp.setAppRunning(true);
    }

    @Override
    protected void onDestroy() {
        m2aApp.setAppRunning(false);
        super.onDestroy();
    }

    @Override
    public void startChildActivity(String id, Intent intent, boolean clearAllFlag) {
        // Every start through this method refreshes the highlighted tab to the new top id.
        super.startChildActivity(id, intent, clearAllFlag);
        updateNavSelection();
    }

    @Override
    protected void onStop() {
        try {
            // Looks up the installed cache by reflection and flushes buffered entries to disk
            // before the activity stops; getInstalled returns null when no cache was installed,
            // and any reflection failure is ignored.
            Object cache = Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("getInstalled")
                    .invoke(null);
            if (cache != null) {
                Class.forName("android.net.http.HttpResponseCache")
                        .getMethod("flush")
                        .invoke(cache);
            }
        } catch(Exception httpResponseCacheNotAvailable)
        {
        }
        super.onStop();
    }

    private void updateNavSelection() {
        LocalActivityManager lam = getLocalActivityManager();
        // The manager's current id is the child last started, which may differ from the top of
        // mIdList.
        tabs.setSelected(lam.getCurrentId());
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity & PermissionHelper.ActionAfterCheckingPermissionCallback> void launchCameraFromMainActivityForCheckPermission(T launcher) {
        // The launcher is stored so that both the post-permission action and the raw results can
        // be forwarded to it.
        this.permissionCheckCallerRef = new WeakReference(launcher);
        // Request code 1 is the code the launcher sees again when results are forwarded below.
        PermissionHelper.checkAndStartOperations(this, 1, "android.permission.CAMERA");
    }

    @Override
    public void doActionPostPermissionCallback(Object... data) {
        // The action reaches the launcher only while it is still reachable; otherwise it is
        // dropped.
        if (permissionCheckCallerRef != null && permissionCheckCallerRef.get() != null)
            permissionCheckCallerRef.get().doActionPostPermissionCallback(data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Once a Evvivo map has been shown, the builder receives every permission result, and so
        // does the launcher; each acts only on its own request code.
        if (evvivoBuilder != null)
            evvivoBuilder.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionCheckCallerRef != null && permissionCheckCallerRef.get() != null)
            permissionCheckCallerRef.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
