/*
 * Lists the video media of the item shown by the parent ItemTabActivity and opens a tapped video's
 * URL through an ACTION_VIEW intent. onCreate loads the list once from DataAdapter. The inner
 * adapter and the click handler both index into that same list by position. onStart also reports
 * an analytics screen view keyed by the item.
 */
package com.fenlara.lib.app;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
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

import java.util.List;

public class ItemVideoActivity extends ListActivity {

	public final static String EXTRA_ITEM = "com.fenlara.extra.videoitem";
	private static final String TAG = "ItemVideo";
	private List<Media> videolist;
	private VideolistAdapter adapter;
	private AssetHelper assetHelper;

	private Tracker mGaTracker;
	private String gaKey = "";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.item_video);

		assetHelper = AssetHelper.getInstance(this);

		// The cast requires this activity to be hosted inside an ItemTabActivity; any other parent
		// throws ClassCastException here.
		Item item = ((ItemTabActivity) getParent()).getItem();
		DataAdapter db = DataAdapter.getInstance(this);
		// Loaded once; getCount, getView and onListItemClick all read positions from this same
		// list, so rows and clicks line up.
		videolist = db.getMedia(item.key, "video");

		Log.d(TAG, "Media: " + videolist.size());

		adapter = new VideolistAdapter();
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(adapter);

		String trackId = getResources().getString(R.string.ga_trackingId);
		mGaTracker = TrackAnalytics.getTracker(trackId, this);

		// When the key is null, gaKey stays empty and the screen name becomes "[Video] ()".
		if (item.key != null) {
			gaKey = item.key;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Sent on every start, not only on creation, so returning to this tab counts as a new
		// screen view.
		mGaTracker.setScreenName("[Video] (" + gaKey + ")");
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

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Media item = videolist.get(position);

		// The URL is handed to the system as is; if no installed app handles it, startActivity
		// throws ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
	}

	private class VideolistAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public VideolistAdapter() {
			inflater = LayoutInflater.from(ItemVideoActivity.this);
		}

		public final int getCount() {
			return videolist.size();
		}

		public final Object getItem(int position) {
			return videolist.get(position);
		}

		public final long getItemId(int position) {
			// The position doubles as the id, so rows have no stable ids.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Media item = (Media) getItem(position);
			// Recycled rows skip inflation; title, duration and thumbnail are all reset below, so
			// a reused row shows no stale content.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.video_item, parent, false);
			}

			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(item.caption.toUpperCase());

			TextView duration = (TextView) convertView.findViewById(R.id.duration);
			duration.setText(item.getReadableDuration());

			ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);
			assetHelper.loadImage(item.thumb, thumb);

			return convertView;
		}
	}
}
