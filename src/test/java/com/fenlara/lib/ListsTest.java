/*
 * Drives MainActivity the way a user does, tapping list rows by title and pressing back, then
 * checks which screen opens and what it shows. Screens opened from the first tab run inside
 * MainActivity's local activity manager. After each step, the helpers idle the main looper and
 * read the current activity from that manager. Rows exist only after a layout pass, so row forces
 * one before reading a child. One test swaps the item style through a Resources shadow.
 */
package com.fenlara.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.fenlara.lib.app.HomeActivity;
import com.fenlara.lib.app.HomeGridPager;
import com.fenlara.lib.app.ItemInfoActivity;
import com.fenlara.lib.app.ItemInfoNewActivity;
import com.fenlara.lib.app.WebViewActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.StringHelper;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.lib.widget.TabBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lists, grid lists, the item screen, favourites and web links, each from the first tab.
 */
public class ListsTest extends AppTest {

	static Activity current(MainActivity main) {
		// The screen in view is the local manager's current activity, not MainActivity itself.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The list on screen once loaded, as titles. */
	static List<String> titles(MainActivity main) {
		final GenericListActivity list = (GenericListActivity) current(main);
		// Polls until the list has an entry, so this helper times out on a list that stays empty.
		waitFor(() -> list.getList().size() > 0);
		List<String> titles = new ArrayList<>();
		for (BaseItem item : list.getList()) {
			titles.add(item.title);
		}
		return titles;
	}

	/** Taps the row of the list on screen with this title, as the user does. */
	static Activity tap(MainActivity main, String title) {
		GenericListActivity list = (GenericListActivity) current(main);
		// titles also waits for the list to load, so the position is taken from the filled list.
		int position = titles(main).indexOf(title);
		AbsListView view = (AbsListView) list.findViewById(android.R.id.list);
		view.performItemClick(null, position, position);
		// Idling lets the screen that the click starts become current before the helper returns
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		return current(main);
	}

	/** Lays out a list or grid so that its rows exist, and gives the row at position. */
	static View row(AbsListView list, int position) {
		// measure(0, 0) passes unspecified specs, and layout gives a fixed 480 by 2000 px box that
		// is tall enough for the rows these tests read. getChildAt counts from the first visible
		// row, which is row 0 because nothing has scrolled.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position);
	}

	static void back(MainActivity main) {
		main.onBackPressed();
		// Idling lets the screen behind become current before the next check reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void categoriesOpenTheirEntriesAndBackReturns() {
		MainActivity main = startApp();
		assertEquals("[Sights, Events, City website, Culture, Food, News, Canal Walk]", titles(main).toString());
		assertTrue(tap(main, "Sights") instanceof HomeActivity);
		assertEquals("[Cathedral Square, Castle, Glass Arcade]", titles(main).toString());
		back(main);
		// The key shows that back returned to the root list.
		assertEquals("cat_root", ((GenericListActivity) current(main)).getKey());
		tap(main, "Culture");
		assertEquals("[Art Museum, Science Museum]", titles(main).toString());
	}

	@Test
	public void gridStyleListShowsAsGrid() {
		MainActivity main = startApp();
		Activity grid = tap(main, "Food");
		// The same tap path as for Sights opens a HomeGridPager here, so the screen class follows
		// the entry tapped.
		assertTrue(grid instanceof HomeGridPager);
		assertEquals("[Corner Cafe, Old Trattoria]", titles(main).toString());
		back(main);
		assertEquals("cat_root", ((GenericListActivity) current(main)).getKey());
	}

	@Test
	public void placeOpensItemScreenWithItsFields() {
		MainActivity main = startApp();
		tap(main, "Sights");
		ItemTabActivity tab = (ItemTabActivity) tap(main, "Cathedral Square");
		Activity info = tab.getCurrentActivity();
		assertTrue(info instanceof ItemInfoActivity);
		assertEquals("Cathedral Square", ((TextView) info.findViewById(R.id.title)).getText().toString());
		assertEquals("Cathedral Square 1, 20121, Milan", ((TextView) info.findViewById(R.id.address)).getText().toString());
		// The cathedral has every contact and media field, so all seven buttons show.
		for (int id : new int[] { R.id.gallery_btn, R.id.audio_btn, R.id.video_btn, R.id.map_btn, R.id.phone_btn, R.id.email_btn, R.id.web_btn }) {
			assertEquals(View.VISIBLE, info.findViewById(id).getVisibility());
		}
		back(main);
		assertEquals("cat_sights", ((GenericListActivity) current(main)).getKey());
	}

	@Test
	public void favesShowInTheListAndTheFavouritesTab() {
		MainActivity main = startApp();
		tap(main, "Sights");
		ItemTabActivity tab = (ItemTabActivity) tap(main, "Castle");
		// the castle has a phone and no media, e-mail or web address
		Activity info = tab.getCurrentActivity();
		assertEquals(View.VISIBLE, info.findViewById(R.id.phone_btn).getVisibility());
		for (int id : new int[] { R.id.gallery_btn, R.id.audio_btn, R.id.video_btn, R.id.email_btn, R.id.web_btn }) {
			assertEquals(View.GONE, info.findViewById(id).getVisibility());
		}
		// The right navbar button toggles the fave; the same click further down removes it again.
		tab.findViewById(R.id.navbar_right).performClick();
		back(main);
		final GenericListActivity sights = (GenericListActivity) current(main);
		// Index 1 is the Castle in the Sights order; the wait allows the list to reload after
		// back.
		waitFor(() -> sights.getList().get(1).isfave);
		AbsListView rows = (AbsListView) sights.findViewById(android.R.id.list);
		// Only the faved row shows its marker, while row 0, the cathedral, keeps it hidden.
		assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.fave).getVisibility());
		assertEquals(View.GONE, row(rows, 0).findViewById(R.id.fave).getVisibility());

		((TabBar) main.findViewById(R.id.tabbar)).getButtonAt(5).performClick();
		assertEquals("[Castle]", titles(main).toString());
		tab = (ItemTabActivity) tap(main, "Castle");
		tab.findViewById(R.id.navbar_right).performClick();
		back(main);
		final GenericListActivity faves = (GenericListActivity) current(main);
		// After the second toggle the favourites list empties, so it is polled directly; titles
		// waits for an entry and would time out.
		waitFor(() -> faves.getList().isEmpty());
	}

	@Test
	public void rowsShowDistanceMediaAndEventDates() {
		MainActivity main = startApp();
		tap(main, "Sights");
		titles(main);
		// the device is at the cathedral, in the US (each context of the host has a location manager of its own)
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.4642);
		here.setLongitude(9.19);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) current(main).getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		AbsListView rows = (AbsListView) current(main).findViewById(android.R.id.list);
		View cathedral = row(rows, 0), castle = row(rows, 1);
		// The row at the device's own position reads 0 ft, and the castle reads in miles to one
		// decimal.
		assertEquals("0 ft", text(cathedral, R.id.text));
		assertEquals("0.7 mi", text(castle, R.id.text));
		// The media marker shows for the cathedral, which has audio, and stays hidden for the
		// castle, which has no media.
		assertEquals(View.VISIBLE, cathedral.findViewById(R.id.audiovideo).getVisibility());
		assertEquals(View.GONE, castle.findViewById(R.id.audiovideo).getVisibility());
		assertEquals(View.GONE, castle.findViewById(R.id.event_container).getVisibility());
		back(main);
		tap(main, "Events");
		titles(main);
		View festival = row((AbsListView) current(main).findViewById(android.R.id.list), 0);
		// The expected text comes from the same formatter applied to the event's start and end, so
		// the check does not depend on the date format.
		assertEquals(StringHelper.eventToString(BaseItem.parseDate("2027-05-01 10:00"), BaseItem.parseDate("2027-05-03 22:00")),
				text(festival, R.id.event));
		assertEquals(View.VISIBLE, festival.findViewById(R.id.event_container).getVisibility());

		// a row without a rating, reused for a rated entry, shows the rating again
		back(main);
		tap(main, "Culture");
		titles(main);
		AbsListView museums = (AbsListView) current(main).findViewById(android.R.id.list);
		View science = row(museums, 1);
		// getView is handed the science museum's row, whose rating is INVISIBLE, as the recycled
		// view for position 0, the Art Museum.
		assertEquals(View.INVISIBLE, science.findViewById(R.id.rating).getVisibility());
		View reused = museums.getAdapter().getView(0, science, museums);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.rating).getVisibility());
	}

	@Test
	@Config(shadows = ShadowGallerySquareStyle.class)
	public void theGallerySquareStyleShowsTheNewInfoUnderItsCategory() {
		MainActivity main = startApp();
		tap(main, "Sights");
		ItemTabActivity tab = (ItemTabActivity) tap(main, "Castle");
		Activity info = tab.getCurrentActivity();
		assertTrue(info instanceof ItemInfoNewActivity);
		// Both the navbar title and the info's category field carry the category title, while the
		// title field carries the item's.
		assertEquals("Sights", text(tab.getWindow().getDecorView(), R.id.navbar_title));
		assertEquals("Sights", text(info.getWindow().getDecorView(), R.id.category));
		assertEquals("Castle", text(info.getWindow().getDecorView(), R.id.title));
	}

	/** The item style of the app's resources set to "itemGallerySquare". */
	@Implements(Resources.class)
	public static class ShadowGallerySquareStyle extends ShadowResources {
		/**
		 * The Resources instance being shadowed, needed to call through to the real getString.
		 */
		@RealObject
		private Resources resources;

		@Implementation
		protected String getString(int id) {
			// Only the item style id gets the fixed value; every other id goes to the real method.
			return id == R.string.layout_item_style_id ? "itemGallerySquare"
					: reflector(ResourcesReflector.class, resources).getString(id);
		}

		@ForType(Resources.class)
		interface ResourcesReflector {
			/**
			 * Direct makes the reflector call the real Resources method past this shadow, so the
			 * fallback does not loop back into it.
			 */
			@Direct
			String getString(int id);
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void linkOpensWebViewOnItsUrl() {
		MainActivity main = startApp();
		Activity web = tap(main, "City website");
		assertTrue(web instanceof WebViewActivity);
		WebView view = (WebView) web.findViewById(R.id.webview);
		// The link points at the content server that AppTest runs on CONTENT_PORT.
		assertEquals("http://localhost:8765/page.html", shadowOf(view).getLastLoadedUrl());
		back(main);
		assertEquals("cat_root", ((GenericListActivity) current(main)).getKey());
	}
}
