/*
 * Shows a list of lookuptable entries inside a parent MainActivity. onCreate settles the key, the
 * title and the favourites flag from the intent, builds an adapter over the list field and wires
 * clicks to the parent. onResume then calls load, which fills the list at once for favourites or
 * through DbItemsListTask otherwise; both paths end in onDatabaseItemsRetrieved. Subclasses can
 * change the layout, the row view or the loading.
 */
package com.fenlara.lib.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.DbItemsListTask;
import com.fenlara.lib.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of entries: a category (its key from the intent or the tab options), or the favourites
 * when the tab options ask for them. Rows open through MainActivity.showGenericItem, the bar's
 * right button shows the list on the map.
 */
public class GenericListActivity extends Activity implements DbItemsListTask.DatabaseRetrieverCallbackI {
	private static final String TAG = "GenericList";

	protected String key;
	protected boolean favourites = false;
	protected BaseItemList list = new BaseItemList();
	private ArrayList<Itinerary> itineraries;
	protected NavBar topBar;
	private BaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		topBar = (NavBar) findViewById(R.id.topbar);

		Intent intent = getIntent();
		key = intent.getStringExtra("com.fenlara.extra.key");
		String title = intent.getStringExtra("com.fenlara.extra.title");
		topBar.setTitle(title);
		String options = intent.getStringExtra("com.fenlara.extra.options");
		// Tab options are read only when the intent carries no key.
		if (key == null && options != null) {
			try {
				JSONObject json = new JSONObject(options);
				key = json.optString("key", null);
				favourites = json.optBoolean("favourites");
			} catch (JSONException e) {
				Log.e(TAG, "Error parsing tab options: " + e.getMessage());
			}
		}
		// A favourites list always takes the favourites title; a category title is looked up only
		// when the intent gave none.
		if (favourites) {
			topBar.setTitle(getString(R.string.tabbar_favourites));
		} else if (key != null && title == null) {
			Category category = DataAdapter.getInstance(this).getCategory(key);
			if (category != null) {
				topBar.setTitle(category.title);
			}
		}

		// The adapter reads the list field on each call, so replacing the field and calling
		// notifyDataSetChanged is enough to show new data.
		adapter = new BaseAdapter() {
			public int getCount() {
				return list.size();
			}

			public Object getItem(int position) {
				return list.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return getRow(list.get(position), convertView);
			}
		};
		AbsListView listView = (AbsListView) findViewById(android.R.id.list);
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The parent activity must be a MainActivity, or this cast throws.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((MainActivity) getParent()).showGenericItem(list.get(position));
			}
		});
		topBar.setRightBtnAction(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity) getParent()).showMap(list);
			}
		});
	}

	protected int getLayout() {
		return R.layout.generic_list;
	}

	protected View getRow(BaseItem item, View convertView) {
		// A recycled row is reused only when it is a MainListItem; otherwise a new one is built.
		MainListItem row = convertView instanceof MainListItem ? (MainListItem) convertView : new MainListItem(this);
		row.setItem(item);
		return row;
	}

	/**
	 * Reloads on every return, so fave marks changed on the item screen show.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	protected void load() {
		if (favourites) {
			// Favourites are read on the main thread and passed straight to the callback.
			onDatabaseItemsRetrieved(DataAdapter.getInstance(this).getFaves());
		} else {
			// The progress indicator stays on until the task calls onDatabaseItemsRetrieved.
			topBar.showProgress(true);
			new DbItemsListTask(this).execute(key, BaseItemList.SORT_POSITION);
		}
	}

	@Override
	public void onDatabaseItemsRetrieved(Object... params) {
		topBar.showProgress(false);
		list = (BaseItemList) params[0];
		// Itineraries exist only for a category key; getItineraries returns null until the first
		// load finishes.
		itineraries = key == null ? new ArrayList<Itinerary>() : DataAdapter.getInstance(this).getItinerariesOfCategory(key);
		adapter.notifyDataSetChanged();
	}

	public String getKey() {
		return key;
	}

	public BaseItemList getList() {
		return list;
	}

	public ArrayList<Itinerary> getItineraries() {
		return itineraries;
	}

	@Override
	public boolean onSearchRequested() {
		// Search is handed to the parent activity.
		return getParent().onSearchRequested();
	}
}
