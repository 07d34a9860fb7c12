/*
 * Shows a grid of image thumbnails for the Item that the launching intent carries under
 * EXTRA_ITEM. onCreate reads the item and starts a background task that fills the itineraries
 * field for the item's parent category. It also reads the item's image media synchronously into
 * imageList, which backs every GalleryAdapter call. Tapping a cell stores its position in shared
 * preferences and opens ImageDetailActivity with the same item and that position. onStart reports
 * a screen view tagged with the item key.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenlara.lib.R;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.imageutil.ImageCache;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.util.TrackAnalytics;
import com.fenlara.lib.widget.NavBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The main image matrix style activity.
 *
 */
public class ImageGrid extends Activity {
	public static final String EXTRA_ITEM = "com.fenlara.extra.galleryitem";
	/**
	 * Serves both as the preferences file name and as the key of the int stored in it.
	 */
	private static final String PREF_GRIDINDEX = "com.fenlara.lib.ImageGrid.index";
	private static final String TAG = "ImageGrid";
	
	private List<Media> imageList;
	private GalleryAdapter adapter;
	private Item item = null;
	private ArrayList<Itinerary> itineraries = null;
	private Tracker mGaTracker;
	/**
	 * Stays empty when the item key is null, so the screen name becomes "[ImageGrid] ()".
	 */
	private String gaKey = "";
	private NavBar topBar;

	private int imageThumbSize;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        imageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_gallery);
        // The launching intent must carry an Item under EXTRA_ITEM, because its title, parent and
        // key are read below.
        if (getIntent() != null && getIntent().getExtras() != null) {
        	item = (Item)getIntent().getExtras().getSerializable(EXTRA_ITEM);
        }
        setContentView(R.layout.image_grid);

        // Configure the GridView
        GridView grid = (GridView)findViewById(R.id.grid);

        topBar = (NavBar)findViewById(R.id.topbar);
        topBar.setTitle(item.title);
        
        // Load Itineraries that use this item
		DbItineraryTask dbTask = new DbItineraryTask();
		// The query runs off the UI thread, so itineraries stays null until onPostExecute stores
		// the result, and getItineraries can return null before then.
		dbTask.execute(item.parent);
		
		// FIXME: This should be in an async task too
		DataAdapter db = DataAdapter.getInstance(this);
		// This query runs on the UI thread before the adapter is set, so getCount and getView can
		// rely on imageList being filled.
		this.imageList = db.getMedia(item.key, "image");

	    Log.d(TAG, "Media: "+imageList.size());
	    
	    adapter = new GalleryAdapter();
	    grid.setAdapter(adapter);
	    
	    // init cache params
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, null);
		cacheParams.setMemCacheSizePercent(0.10f); 
	    
	    String trackingId = getResources().getString(R.string.ga_trackingId);
	    mGaTracker = TrackAnalytics.getTracker(trackingId, this);	           
	    if (item.key!=null)
	    	gaKey = item.key;
    }

	public ArrayList<Itinerary> getItineraries() {
		return itineraries;
	}
	public void setItinerary(ArrayList<Itinerary> iti) {
		itineraries = iti;
	}

	@Override
	public void onStart() {
	    super.onStart();
	    mGaTracker.setScreenName("[ImageGrid] ("+gaKey+")");
	    mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null only if onCreate did not finish, and the check prevents a crash
        // then. Otherwise the grid rebinds each visible cell on return to the screen.
        if (adapter!=null)
            adapter.notifyDataSetChanged();
    }


	@Override
	protected void onPause() {
		super.onPause();
    }

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
    
    /**
     * Takes a category key as its first argument, cast to String, and hands the loaded list back
     * to the activity through setItinerary.
     */
    public class DbItineraryTask extends AsyncTask <Object, Void, ArrayList<Itinerary>> {
    	DataAdapter dataAdapter;

    	public DbItineraryTask() {
    		super();
    		dataAdapter = DataAdapter.getInstance(ImageGrid.this);
    	}
    	/**
    	 * Runs on the UI thread before the query, so the bar's spinner shows until onPostExecute
    	 * hides it.
    	 */
    	protected void onPreExecute () {
    		topBar.showProgress(true);
    	}
    	protected ArrayList<Itinerary> doInBackground(Object ... categoryKeys) {
            String catKey = (String)categoryKeys[0];
    		return dataAdapter.getItinerariesOfCategory(catKey);
    	}
    	protected void onPostExecute(ArrayList<Itinerary> result) {
    		setItinerary(result);
    		topBar.showProgress(false);
    	}
    }

	private class GalleryAdapter extends BaseAdapter {

		public GalleryAdapter() {
			super();
		}

		public View getView(final int position, View convertView, ViewGroup container) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(ImageGrid.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	            imageView.setAdjustViewBounds(true);
	            // The width comes from the same thumbnail dimension as imageThumbSize, truncated
	            // to int, and the height fills the cell.
	            imageView.setLayoutParams(new GridView.LayoutParams((int) getResources().getDimension(R.dimen.image_thumbnail_gallery), GridView.LayoutParams.MATCH_PARENT));
	        } else {
				imageView = (ImageView) convertView;
			}
			Media img = imageList.get(position);
			// An entry without a thumbnail gets an empty uri, which cancels the cell's pending load
			// and clears the image a recycled cell still shows.
			ImageLoader.getInstance().displayImage(img != null && !TextUtils.isEmpty(img.thumb) ? img.thumb : null, imageView);
			// The listener is set on every bind, so a recycled view captures its current position
			// rather than the one it was created for.
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// commit() writes synchronously before the detail screen starts.
					SharedPreferences pref = getSharedPreferences(PREF_GRIDINDEX, MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt(PREF_GRIDINDEX, position);
					editor.commit();
					Intent intent = new Intent(ImageGrid.this, ImageDetailActivity.class);
					intent.putExtra(EXTRA_ITEM, item);
					// The position is sent in the intent as well as saved in preferences.
					intent.putExtra("com.fenlara.extra.galleryposition", position);
					startActivity(intent);
				}
			});
			return imageView;
		}

		public final int getCount() {
			return imageList.size();
		}

		public final Object getItem(int position) {
			return imageList.get(position);
		}

		public final long getItemId(int position) {
			// Ids are just positions, since imageList items carry no stable id here.
			return position;
		}

	}
	public Item getItem() {
		return item;
	}
}
