/*
 * Lets the user check several categories and POI lists and returns the matching map content to the
 * caller. ListTask reads the category tree from DataAdapter on a background thread. It flattens
 * the tree into one list of dividers and POI-list rows, and appends a favourites row when
 * favourites exist. When the list is ready, it re-checks the rows named in the launch extras. The
 * OK button turns the checked rows into OR-joined query conditions, fetches the lists, favourites
 * and itineraries, and puts them in the result intent. launch builds those extras and starts the
 * picker for a result.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.CategoryPickerDivider;
import com.fenlara.lib.widget.CategoryPickerItem;
import com.fenlara.lib.widget.NavBar;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryPickerActivity extends ListActivity {

	private static final String TAG = "CategoryPicker";
	/**
	 * These values differ from Activity.RESULT_OK (-1), so callers must compare the result code
	 * with these constants.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 2;

	/**
	 * Intent extra holding an ArrayList of the parent keys of the items currently on the map.
	 */
	public static final String MAP_ITEM_PARENT_KEYS = "mapItemParentKeys";
	/**
	 * True when the Category Picker needs to be preset with the favourites
	 * entry checked.
	 */
	public static final String IS_CATEGORY_FAVOURITE = "isCategoryFavourite";

	/**
	 * Assigned in onPostExecute; the OK button reads checked rows from it by position.
	 */
	protected BaseItemList list = null;
	private BaseAdapter itemListAdapter;
	private NavBar topBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.category_picker);
		topBar = (NavBar) findViewById(R.id.topbar);

		M2ALog.d(TAG, "Da Picker OnCreate ");

		findViewById(R.id.cancelbtn).setOnClickListener(cancelClickListener);
		findViewById(R.id.okbtn).setOnClickListener(okClickListener);

		getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

		new ListTask().execute();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// This is for when the favourites list has been changed - we keep on
		// the same nested list.
		if (itemListAdapter != null) {
		    // Redraws the existing rows without reloading the tree.
		    itemListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Set the context preferentially to our "parent", if we're in a tab
	 * activity.
	 */
	protected Context getContext() {

		Context context;
		if (getParent() != null) {
			context = getParent();
		}
		else {
			context = this;
		}

		return context;
	}

	public class ListTask extends AsyncTask<Void, Void, BaseItemList> {

		/**
		 * Obtained when the task is constructed, which happens on the UI thread in onCreate.
		 */
		DataAdapter dataAdapter = DataAdapter.getInstance(getContext());

		@Override
		protected void onPreExecute() {
			topBar.showProgress(true);
		}

		@Override
		protected BaseItemList doInBackground(Void... params) {
			Thread.currentThread().setName("Async " + getClass().getCanonicalName());
			BaseItemList result = new BaseItemList();

			// Starts from the top-level rows; fill walks the lower levels.
			Cursor c = dataAdapter.getCatPickerList(" l.depth = 0 ");
			fill(result, c);

			if (AssetHelper.hasFavourites(getContext())) {
				BaseItem item = new BaseItem();
				// 11 = favourites entry
				item.type = 11;
				item.title = getResources().getString(R.string.tabbar_favourites);
				result.add(item);
			}

			c.close();
			return result;
		}

		/**
		 * Adds rows from c, starting at the cursor's current position, and returns true if this
		 * level or any nested level added a POI list. For example, category A containing category
		 * B (with no lists) and list L: A's divider is added, B's divider is added and then
		 * removed because its recursion returns false, L is added, and A's divider is kept.
		 */
		private boolean fill(BaseItemList result, Cursor c) {
			boolean addAsLast = false;

			if (c != null) {
				while (!c.isAfterLast()) {
					BaseItem cat = new BaseItem(c);

					if (cat.type == 0) {
						// A category was found -> put a separator on top of it
						// and query it

						if (result.size() > 0) {
							result.add(cat);
						}
						// Dig deeper
						Cursor c2 = dataAdapter.getCatPickerList("l.parentkey='" + cat.key + "'");
						boolean hasPoiLists = fill(result, c2);
						c2.close();

						if (hasPoiLists)
							// If got more POI lists == > Flag to add category!
							addAsLast = true;
						else {
							// Bad category => remove its separator!
							if (result.contains(cat))
								result.remove(cat);
						}
					}

					// POI lists in this level => add them!
					if (BaseItem.isPoiList(cat.type)) {
						result.add(cat);
						addAsLast = true;
					}

					c.moveToNext();
				}

			}

			return addAsLast;
		}

		@Override
		protected void onPostExecute(BaseItemList result) {

			// The adapter is created on the UI thread before the checked state is restored,
			// because the clicks below need rows to exist.
			itemListAdapter = new ItemListAdapter(CategoryPickerActivity.this, result);

			setListAdapter(itemListAdapter);
			topBar.showProgress(false);
			list = result;
			ListView list = (ListView) findViewById(android.R.id.list);
			// Restore the categories that were already checked when the
			// picker was launched.

			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().getSerializable(MAP_ITEM_PARENT_KEYS) != null) {
					List<String> mapItemParentList = (List<String>) getIntent().getExtras()
							.getSerializable(MAP_ITEM_PARENT_KEYS);

					// The key list text "[a, b]" becomes a','b after the replacements and is
					// passed as a query fragment.
					List<String> checkedCategoryList = DataAdapter
							.getInstance(getContext())
							.getCategoryList(
									mapItemParentList.toString()
											.replace(",", "','")
											.replace("[", "")
											.replace("]", "")
											.replace(" ", ""));

					List<String> checkedCategoryParentList = DataAdapter
							.getInstance(getContext())
							.getCategoryParentList(
									mapItemParentList.toString()
											.replace(",", "','")
											.replace("[", "")
											.replace("]", "")
											.replace(" ", ""));

					// This will select checked categories according to the last visit
					try {
						selectCategory(list, checkedCategoryList, checkedCategoryParentList);

					} catch (IndexOutOfBoundsException e) {
						M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
					}

				}

				if (getIntent().getExtras().getBoolean(IS_CATEGORY_FAVOURITE)) {
					boolean isFavChecked = getIntent().getExtras().getBoolean(IS_CATEGORY_FAVOURITE);
					if (isFavChecked) {
						// The favourites row is always appended last, so clicking the final
						// position checks it.
						list.performItemClick(list, getListView().getCount() - 1,
								list.getItemIdAtPosition(getListView().getCount() - 1));
					}

				}
			}

		}

		/**
		 * For each name/parent pair, this scans the list from its first visible row, so the pairs
		 * may come in any order. checkedCategoryList must have at least as many entries as the
		 * parent list.
		 */
		private void selectCategory(ListView list, List<String> checkedCategoryList,
									List<String> checkedCategoryParentList) throws IndexOutOfBoundsException {

			String listItemName;
			String listItemParent;
			for (int j = 0; j < checkedCategoryParentList.size(); j++) {
				int itemCounter = getListView().getFirstVisiblePosition();
				for (int i = 0; i < list.getCount(); i++) {

					listItemName = list.getItemAtPosition(itemCounter).toString();
					if (((BaseItem) list.getItemAtPosition(itemCounter)).parent != null) {
						listItemParent = ((BaseItem) list.getItemAtPosition(itemCounter)).parent.toString();
					} else
						listItemParent = list.getItemAtPosition(itemCounter).toString();

					if (listItemName != null
							&& listItemName.contains(checkedCategoryList.get(j).trim())
							&& listItemParent.contains(checkedCategoryParentList.get(j).trim())) {
						break;
					}
					itemCounter++;
				}
				// When no row matches, itemCounter ends past the last row and the click is
				// skipped; in multiple-choice mode each click toggles the row's check.
				if (itemCounter >= 0 && itemCounter < getListView().getCount())
					list.performItemClick(list, itemCounter, list.getItemIdAtPosition(itemCounter));

			}
		}
	};

	private class ItemListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private BaseItemList list;
		private Context context;

		public ItemListAdapter(Context context, BaseItemList list) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns the item's own type code, so 0 marks a divider and 11 marks the favourites
			// row.
			return list.get(position).type;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is discarded, and a new divider or item view is built on each call.
			convertView = null;
			int type = getItemViewType(position);
			BaseItem item = list.get(position);
			if (type == 0) {
				convertView = new CategoryPickerDivider(inflater.getContext());
				((CategoryPickerDivider) convertView).setItem(item);
			} else {
				Log.d(TAG, "Drawing");
				convertView = new CategoryPickerItem(inflater.getContext());
				((CategoryPickerItem) convertView).setItem(item);

				if (type == 11) {
					((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.btn_favourited);
				} else {
					AssetHelper.getInstance(convertView.getContext()).fetchBitmapOnThread(
							convertView.getContext(), item.iconSquare, (ImageView) convertView.findViewById(R.id.icon), null);
				}
			}
			return convertView;
		}

		public void sort(int order) {
			list.sort(context, order);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id equals the position, and with stable ids the ListView's getCheckedItemIds
			// returns positions that the OK button uses as indices into list.
			return position;
		}
	}
	
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent in = new Intent();

			setResult(RESULT_CANCEL, in);
			finish();
		}
	};

	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent in = new Intent();

			Log.d(TAG, "Ok Clicked");

			BaseItemList baseList = null;
			BaseItemList faveList = null;
			ArrayList<Itinerary> itineraryList = null;

			// With nothing checked, the result is RESULT_OK with no content extras.
			long[] viewItems = getListView().getCheckedItemIds();
			if (viewItems.length > 0) {
				String baseListQuery = " (";
				String itineraryListQuery = " (";
				boolean isCategorySelected = false;
				for (int i = 0; i < viewItems.length; i++) {
					BaseItem item = list.get((int) viewItems[i]);
					if (item.type != 11) {
						baseListQuery += " OR l.parentkey='" + item.key + "' ";
						isCategorySelected = true;
					} else {
						faveList = DataAdapter.getInstance(getContext()).getFaves();
					}
				}
				if (isCategorySelected) {
					// Removes only the leading " OR" so the conditions join correctly; for keys k1
					// and k2 the fragment becomes " (  l.parentkey='k1'  OR l.parentkey='k2' )".
					baseListQuery = baseListQuery.replaceFirst(" OR", "") + ")";
					baseList = DataAdapter.getInstance(getContext()).getListByQuery(baseListQuery);
					
				}
				// If only favourites were checked, baseList stays null and is still put in the
				// intent.
				in.putExtra("com.fenlara.extra.mapcontent", baseList);
				in.putExtra("com.fenlara.extra.favourites", faveList);
				// To Pass selected category to next activity
				itineraryListQuery = " (";
				for (int i = 0; i < viewItems.length; i++) {
					BaseItem item = list.get((int) viewItems[i]);
					if (item.type != 11) {
						itineraryListQuery += " OR i.parentkey='" + item.key + "' ";
					}
				}

				// Itinerary will be shown for the favorites..
				if (faveList != null) {
					// Itineraries are also fetched for every favourite's key, not only for the
					// checked categories.
					for (BaseItem item : faveList) {
						itineraryListQuery += " OR i.parentkey='" + item.key + "' ";
					}
				}
				
				itineraryListQuery = itineraryListQuery.replaceFirst(" OR", "") + ")";
				itineraryList = DataAdapter.getInstance(getContext()).getItinerariesByQuery(itineraryListQuery);
				in.putExtra("com.fenlara.extra.itinerary", itineraryList);
			}
			setResult(RESULT_OK, in);
			finish();
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Create a CategoryPicker-config activity
	 * 
	 * @param srcActivity
	 * @param baseItemList
	 * @param isMapItemFav
	 */
	public static void launch(Activity srcActivity, BaseItemList baseItemList, boolean isMapItemFav) {
		Log.d(TAG, "Firing up Category Selection");
		Intent i = new Intent(srcActivity, CategoryPickerActivity.class);
		// Using each parent key as both the map key and the value removes duplicate parents before
		// they are passed on.
		HashMap<String, String> itemParentKeys = new HashMap<String, String>();
		if (baseItemList != null) {
			for (BaseItem item : baseItemList) {
				itemParentKeys.put(item.parent, item.parent);
			}
			i.putExtra(MAP_ITEM_PARENT_KEYS, new ArrayList<String>(itemParentKeys.values()));
		}
		// The favourites extra is added only when true, so onPostExecute reads false when it is
		// absent.
		if (isMapItemFav)
			i.putExtra(IS_CATEGORY_FAVOURITE, isMapItemFav);

		srcActivity.startActivityForResult(i, 0);
	}


}
