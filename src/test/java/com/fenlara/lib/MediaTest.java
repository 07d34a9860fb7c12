/*
 * Checks an item's gallery, audio and video screens. Each is reached by tapping "Sights", then
 * "Cathedral Square", then a button on the item tab's current child. After each click the main
 * looper is idled, so posted work has run before the asserts. For audio, ShadowMediaPlayer is
 * given a duration only for the data source the app is expected to use.
 */
package com.fenlara.lib;

import static com.fenlara.lib.ListsTest.back;
import static com.fenlara.lib.ListsTest.current;
import static com.fenlara.lib.ListsTest.row;
import static com.fenlara.lib.ListsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlara.lib.app.ImageDetailActivity;
import com.fenlara.lib.app.ImageGrid;
import com.fenlara.lib.app.ItemAudioActivity;
import com.fenlara.lib.app.ItemVideoActivity;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.util.AssetHelper;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.util.DataSource;

/**
 * The gallery, audio and video of an item, from the buttons of its item screen.
 */
public class MediaTest extends AppTest {
	/**
	 * Stream address of the item's audio track. AssetHelper maps it to a cached file, and the
	 * player is expected to use the address itself once that file is gone.
	 */
	private static final String AUDIO = "http://localhost:8765/audio1.wav";

	/**
	 * Taps through the lists by their visible text. The second tap's result is cast, so that entry
	 * must open an ItemTabActivity.
	 */
	private static ItemTabActivity cathedral(MainActivity main) {
		tap(main, "Sights");
		return (ItemTabActivity) tap(main, "Cathedral Square");
	}

	/**
	 * Runs the main looper's pending tasks after the click, so screens started or text set through
	 * posted work are in place when the caller asserts.
	 */
	private static View click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	@Test
	public void galleryShowsThumbnailsAndTheTappedImage() {
		MainActivity main = startApp();
		click(cathedral(main).getCurrentActivity(), R.id.gallery_btn);
		Activity grid = current(main);
		assertTrue(grid instanceof ImageGrid);
		AbsListView thumbs = (AbsListView) grid.findViewById(R.id.grid);
		assertEquals(2, thumbs.getCount());
		// Tapping thumbnail index 1 must open the detail pager at page 1. Robolectric only records
		// the start, so the intent is taken from the application's shadow and the activity is
		// built from it here.
		row(thumbs, 1).performClick();
		Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(ImageDetailActivity.class, next).setup().get();
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());

		// a cell recycled for an entry without a thumbnail drops the image it showed
		final ImageView cell = (ImageView) row(thumbs, 0);
		// The thumbnail loads asynchronously; without this wait the null check after the rebind
		// would pass even if nothing were cleared.
		waitFor(() -> cell.getDrawable() != null);
		((Media) thumbs.getAdapter().getItem(1)).thumb = null;
		// Rebinding cell 0's view to entry 1, whose thumb was just cleared, must reuse that same
		// view and leave it with no drawable.
		assertSame(cell, ((BaseAdapter) thumbs.getAdapter()).getView(1, cell, thumbs));
		assertNull(cell.getDrawable());
		back(main);
		assertTrue(current(main) instanceof ItemTabActivity);
	}

	@Test
	public void audioTabPlaysTheCachedFileOrTheUrlAndPauses() {
		MainActivity main = startApp();
		ItemTabActivity item = cathedral(main);
		click(item.getCurrentActivity(), R.id.audio_btn);
		Activity audio = item.getCurrentActivity();
		assertTrue(audio instanceof ItemAudioActivity);
		// The cached file's path gets a 60000 ms track with no preparation delay; the address
		// itself has no media info at this point.
		File cached = AssetHelper.getInstance(audio).getAudioFileFromUrl(AUDIO);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ListView list = (ListView) audio.findViewById(android.R.id.list);
		assertEquals("Audio guide", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
		list.performItemClick(row(list, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		TextView status = (TextView) audio.findViewById(R.id.text);
		String paused = audio.getString(R.string.audio_paused);
		assertEquals(paused, status.getText().toString());
		assertTrue(audio.findViewById(R.id.button_playpause).isEnabled());
		click(audio, R.id.button_playpause);
		// Playing shows one minute, the 60000 ms registered above; the second press pauses again.
		assertEquals("1:00", status.getText().toString());
		click(audio, R.id.button_playpause);
		assertEquals(paused, status.getText().toString());

		// without the cached file the player gets the URL
		assertTrue(cached.delete());
		// Clears the media info registered so far, so only the address has a duration.
		ShadowMediaPlayer.resetStaticState();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(60000, 0));
		list.performItemClick(row(list, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(paused, status.getText().toString());

		// a track loaded again while the last one still prepares: the preparing player is not paused
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
		list.performItemClick(row(list, 0), 0, 0);
		// Both clicks come before the looper runs, so the first player is still preparing when the
		// track is loaded again.
		list.performItemClick(row(list, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(paused, status.getText().toString());
	}

	@Test
	public void videoTabListsVideosAndATapViewsTheUrl() {
		MainActivity main = startApp();
		ItemTabActivity item = cathedral(main);
		click(item.getCurrentActivity(), R.id.video_btn);
		Activity video = item.getCurrentActivity();
		assertTrue(video instanceof ItemVideoActivity);
		ListView list = (ListView) video.findViewById(android.R.id.list);
		View row = row(list, 0);
		assertEquals("A WALK AROUND", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("0:30", ((TextView) row.findViewById(R.id.duration)).getText().toString());
		// The tap hands the video's stream address to an ACTION_VIEW intent rather than playing it
		// in the app.
		list.performItemClick(row, 0, 0);
		Intent view = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8765/video1.mp4", view.getDataString());
	}
}
