/*
 * Lists the audio media of the item held by the parent ItemTabActivity, one caption per row, above
 * an AudioPlayer widget. Clicking a row loads that clip into the player. A readable locally cached
 * file from AssetHelper is preferred, and the remote URL is used otherwise. onStart reports a
 * screen view tagged with the item key.
 */
package com.fenlara.lib.app;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.util.TrackAnalytics;
import com.fenlara.lib.widget.AudioPlayer;

import java.io.File;
import java.util.List;

/**
 * 
 * The audio list tab of an item.
 *
 */
public class ItemAudioActivity extends ListActivity {
	private AudiolistAdapter adapter;
	private List<Media> audioList;
	private Tracker mGaTracker;
	private String gaKey = "";
	private static final String TAG = "ItemAudio";
	private AudioPlayer player;
	public static final String EXTRA_ITEM = "com.fenlara.extra.audioitem";
	private AssetHelper assetHelper;

    @Override
    public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
    	setContentView(R.layout.item_audio);
    	assetHelper = AssetHelper.getInstance(this);

        player =  (AudioPlayer) findViewById(R.id.player);

        // Works only as a child activity whose parent is an ItemTabActivity; any other parent
        // makes this cast throw.
        Item item = ((ItemTabActivity)getParent()).getItem();
        assetHelper.loadImage(item.iconSquare, (ImageView)findViewById(R.id.icon));

        DataAdapter db = DataAdapter.getInstance(this);
        // This runs synchronously on the UI thread and returns only media of type "audio" for the
        // item key.
        this.audioList = db.getMedia(item.key, "audio");
        Log.d(TAG, "Media: "+audioList.size());
        adapter = new AudiolistAdapter();
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(adapter);
	    String trackingId = getResources().getString(R.string.ga_trackingId);
	    mGaTracker = TrackAnalytics.getTracker(trackingId, this);	           
	    // When the key is null, gaKey stays empty and the screen name reads "[Audio] ()".
	    if (item.key!=null)
	    	gaKey = item.key;
    }

	@Override
	public void onStart() {
	    super.onStart();
	    mGaTracker.setScreenName("[Audio] ("+gaKey+")");
	    mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

    public class AudiolistAdapter extends BaseAdapter {
        /**
         * Created once per adapter from the activity context and reused for every row inflation.
         */
        private LayoutInflater inflater = LayoutInflater.from(ItemAudioActivity.this);

        public AudiolistAdapter() {
        	super();
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            // The caption is set on every bind, so a recycled row never keeps the previous clip's
            // title.
            final Media obj = (Media) getItem(position);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.audio_item, parent, false);
            ((TextView)convertView.findViewById(R.id.title)).setText(obj.caption);
            return convertView;
        }
        public final int getCount() {
            return ItemAudioActivity.this.audioList.size();
        }
        public final Object getItem(int position) {
            return ItemAudioActivity.this.audioList.get(position);
        }
        public final long getItemId(int position) {
            return position;
        }
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Media item = audioList.get(position);
		// This may return null when no cached copy is known, so the player falls back to the URL.
		File cache = assetHelper.getAudioFileFromUrl(item.url);
		// A cached file is used only if it exists and can be read; a partial or unreadable entry
		// also sends playback to the URL.
		if (cache != null && cache.exists() && cache.canRead()) {
			player.load(cache.getAbsolutePath(), item.caption);
		} else {
			player.load(item.url, item.caption);
		}
	}

	
}
