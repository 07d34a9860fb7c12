/*
 * Shows an item's images full size in a pager, one per page. The item arrives serialized under
 * ImageGrid.EXTRA_ITEM, and its image media are read from the database once in onCreate. The
 * adapter builds an ImageView for a page on demand and removes it when the pager drops that page.
 * The pager then opens at the position from the gallery-position extra.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.widget.NavBar;

import java.util.List;

/**
 * The images of an item full size, one a page, opened at the tapped one; a swipe shows the next
 * or previous.
 */
public class ImageDetailActivity extends Activity {

	private List<Media> images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail);
		Item item = (Item) getIntent().getSerializableExtra(ImageGrid.EXTRA_ITEM);
		((NavBar) findViewById(R.id.topbar)).setTitle(item.title);
		// Queried once; the adapter indexes this list by page position, so it must not change
		// while the pager is shown.
		images = DataAdapter.getInstance(this).getMedia(item.key, "image");

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the ImageView itself, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImageDetailActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				AssetHelper.getInstance(ImageDetailActivity.this).loadImage(images.get(position).url, image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Comes after setAdapter so the pager has pages to move to; without the extra it opens at
		// the first image.
		pager.setCurrentItem(getIntent().getIntExtra("com.fenlara.extra.galleryposition", 0));
	}
}
