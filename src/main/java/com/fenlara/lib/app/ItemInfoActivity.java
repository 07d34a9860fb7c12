/*
 * Fills the item's info screen. Each text field shows only when non-empty, and each action button
 * only when the item has the matching content. The item is taken from the parent ItemTabActivity,
 * so this activity must run inside that tab host. The gallery and map buttons go one level further
 * up to MainActivity. Subclasses change only the layout, through getLayout. A layout may leave out
 * a text view, but it must hold every button id.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.StringHelper;
import com.fenlara.lib.widget.StarRating;

/**
 * The info tab of the item screen: the item's fields and a button for each thing it has.
 */
public class ItemInfoActivity extends Activity {

	protected Item item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		item = ((ItemTabActivity) getParent()).getItem();

		// Prefers the full icon and falls back to the square one.
		AssetHelper.getInstance(this).loadImage(item.iconFull != null ? item.iconFull : item.iconSquare,
				(ImageView) findViewById(R.id.icon));
		setText(R.id.title, item.title);
		setText(R.id.category, item.categoryTitle);
		setText(R.id.summary, item.summary);
		setText(R.id.description, item.description);
		// The inner join makes zip and city one part, then empty parts are skipped: street "Main
		// St", zip null, city "Town", country "X" gives "Main St, Town, X".
		setText(R.id.address, join(item.street, join(item.zip, item.city), item.country));
		setText(R.id.hours, item.hours);
		setText(R.id.price, item.price);
		// With no start date the text is null, which setText turns into a hidden line.
		setText(R.id.event, item.startDate == null ? null : StringHelper.eventToString(item.startDate, item.endDate));
		StarRating rating = (StarRating) findViewById(R.id.rating);
		// A rating of 0 or less hides the stars.
		rating.setVisibility(item.rating > 0 ? View.VISIBLE : View.GONE);
		rating.setValue(item.rating);

		setButton(R.id.gallery_btn, item.nimages > 0, new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity) getParent().getParent()).showImageGrid(item);
			}
		});
		setButton(R.id.audio_btn, item.naudios > 0, new View.OnClickListener() {
			public void onClick(View v) {
				((ItemTabActivity) getParent()).getTabHost().setCurrentTabByTag("audio");
			}
		});
		setButton(R.id.video_btn, item.nvideos > 0, new View.OnClickListener() {
			public void onClick(View v) {
				((ItemTabActivity) getParent()).getTabHost().setCurrentTabByTag("video");
			}
		});
		// isPoi holds only for non-list entries with a non-zero latitude or longitude; the map is
		// given a list of just this item.
		setButton(R.id.map_btn, item.isPoi(), new View.OnClickListener() {
			public void onClick(View v) {
				BaseItemList list = new BaseItemList();
				list.add(item);
				((MainActivity) getParent().getParent()).showMap(list);
			}
		});
		setButton(R.id.phone_btn, !TextUtils.isEmpty(item.telephone),
				view(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.telephone))));
		setButton(R.id.email_btn, !TextUtils.isEmpty(item.email),
				view(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + item.email))));
		// String.valueOf keeps trim from failing on a null url, since this intent is built even
		// when the button stays hidden.
		setButton(R.id.web_btn, !TextUtils.isEmpty(item.url),
				view(new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(item.url).trim()))));
	}

	protected int getLayout() {
		return R.layout.item_info;
	}

	private void setText(int id, String text) {
		TextView view = (TextView) findViewById(id);
		// A view missing from the layout is skipped, so layouts may leave out fields.
		if (view != null) {
			view.setText(text);
			view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		}
	}

	private void setButton(int id, boolean shown, View.OnClickListener listener) {
		View button = findViewById(id);
		// No null check here, unlike setText, so every button id must exist in the layout.
		button.setVisibility(shown ? View.VISIBLE : View.GONE);
		button.setOnClickListener(listener);
	}

	private View.OnClickListener view(final Intent intent) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(intent);
			}
		};
	}

	private static String join(String... parts) {
		StringBuilder text = new StringBuilder();
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				// A separator goes only before the second and later non-empty parts.
				text.append(text.length() > 0 ? ", " : "").append(part);
			}
		}
		return text.toString();
	}
}
