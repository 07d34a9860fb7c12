package com.fenlara.lib;

import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenlara.lib.app.ItemAudioActivity;
import com.fenlara.lib.app.ItemInfoActivity;
import com.fenlara.lib.app.ItemInfoNewActivity;
import com.fenlara.lib.app.ItemVideoActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.NavBar;

import java.util.ArrayList;

/**
 * Container for tab views within the views container activity
 */
public class ItemTabActivity extends TabActivity {
    private static final String TAG = "ItemTab";
    public static final String EXTRA_BASEITEM = "com.fenlara.extra.baseitem";

    private Item item;
    private ArrayList<Itinerary> itineraries;
    private NavBar topBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the "itemGallerySquare" item style selects the new layout and ItemInfoNewActivity.
        // Any other value selects the older layout and ItemInfoActivity.
        boolean useNewItemViewTabStyle = getResources().getString(R.string.layout_item_style_id).equals("itemGallerySquare");

        if(useNewItemViewTabStyle) {
            setContentView(R.layout.item_new);
        } else {
            setContentView(R.layout.item);
        }

        BaseItem bi = null;
        if(getIntent() != null && getIntent().getExtras() != null) {
            bi = (BaseItem) getIntent().getExtras().getSerializable(EXTRA_BASEITEM);
        }

        // get a readable db and get the details matching that id
        DataAdapter dbAdapter = DataAdapter.getInstance(this);
        item = dbAdapter.getItem(bi.key);
        // The availability status from the passed item replaces the one on the record loaded by
        // key.
        item.availabilityStatus = bi.availabilityStatus;

        // In the new style the bar shows the category title instead of the item title, and no
        // favourite button is wired.
        if(useNewItemViewTabStyle) {
            //get topbar
            topBar = (NavBar) findViewById(R.id.topbar);
            // get the category info
            Category categoryItem = dbAdapter.getCategory(bi.parent);
            if(categoryItem != null && !TextUtils.isEmpty(categoryItem.title)) {
                //set the name of the category.
                if (topBar != null){
                    topBar.setTitle(categoryItem.title);
                }
                //pass name to the item in order to pass that name down to the view.
                if (item != null){
                    item.categoryTitle = categoryItem.title;
                }
            }
        } else {
            topBar = (NavBar) findViewById(R.id.topbar);
            topBar.setTitle(bi.title);
            topBar.setRightBtnAction(favButtonListener);
            topBar.setRightBtnSelected(item.isfave);
        }

        // Fetch the itineraries of the item's category from the database
        new DbItineraryTask().execute(item.parent);

        final TabHost tabHost = getTabHost();

        // tab to display the details
        if(useNewItemViewTabStyle) {
            addTab(tabHost, ItemInfoNewActivity.class, "info", R.drawable.bar_info);
        } else {
            addTab(tabHost, ItemInfoActivity.class, "info", R.drawable.bar_info);
        }
        // The audio and video tabs are opened by the info tab's buttons, so the tab strip is hidden
        // and each tab fills the screen.
        if (item.naudios > 0) {
            addTab(tabHost, ItemAudioActivity.class, "audio", R.drawable.bar_info);
        }
        if (item.nvideos > 0) {
            addTab(tabHost, ItemVideoActivity.class, "video", R.drawable.bar_info);
        }
        tabHost.getTabWidget().setVisibility(View.GONE);
        tabHost.setCurrentTab(0);
    }

    public Item getItem() {
        return item;
    }

    /**
     * This stays null until DbItineraryTask has finished, so callers must allow for null.
     */
    public ArrayList<Itinerary> getItineraries() {
        return itineraries;
    }

    public void setItinerary(ArrayList<Itinerary> itineraries) {
        this.itineraries = itineraries;
    }

    /**
     * The id is used both as the tab tag and as the visible tab title.
     */
    private void addTab(final TabHost tabHost, Class<?> action, String id, int icon) {
        // ensure you set the content in the intent
        final Intent intent = new Intent().setClass(this, action);

        // create the tab and set the content
        View theTab = LayoutInflater.from(this).inflate(R.layout.tab_item_indicator,
                tabHost.getTabWidget(), false);

        // get the icon view of the tab
        ImageView tabIcon = (ImageView) theTab.findViewById(R.id.tab_item_icon);
        tabIcon.setImageDrawable(getResources().getDrawable(icon));

        // get the title view of the tab
        TextView tabTitle = (TextView) theTab.findViewById(R.id.tab_item_title);
        tabTitle.setText(id);

        // create tab spec
        TabHost.TabSpec ts = tabHost.newTabSpec(id).setIndicator(theTab).setContent(intent);

        // add tab to the tabhost
        tabHost.addTab(ts);
    }

    /**
     * AsyncTask to get the itineraries of a category
     *
     */
    public class DbItineraryTask extends AsyncTask<Object, Void, ArrayList<Itinerary>> {
        /**
         * Runs the itinerary query off the UI thread. The top bar shows progress from onPreExecute
         * until onPostExecute.
         */
        DataAdapter dbAdapter = DataAdapter.getInstance(ItemTabActivity.this);

        @Override
        protected void onPreExecute() {
            topBar.showProgress(true);
        }

        @Override
        protected ArrayList<Itinerary> doInBackground(Object... params) {
            // The first parameter must be the category key as a String; any other type throws
            // ClassCastException.
            String catKey = (String) params[0];
            return dbAdapter.getItinerariesOfCategory(catKey);
        }

        @Override
        protected void onPostExecute(ArrayList<Itinerary> res) {
            setItinerary(res);
            topBar.showProgress(false);
        }
    }

    private View.OnClickListener favButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DataAdapter dbAdapter = DataAdapter.getInstance(v.getContext());
            // The database is written with the negated current flag before the in-memory flag
            // flips, so both stay in step. Two clicks restore the original state.
            dbAdapter.setFave(item.key, !item.isfave);
            item.isfave = !item.isfave;
            topBar.setRightBtnSelected(item.isfave);
        }
    };

    private View.OnClickListener facebookButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {}
    };

    private View.OnClickListener twitterButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    public boolean onSearchRequested() {
        // This activity runs as a child of the activity group, so search is handed to the parent.
        return getParent().onSearchRequested();
    }

}
