/*
 * List row that fills title, summary, rating, favourite mark, media label, distance, event dates
 * and availability from one item. The two constructors inflate different layouts, and the XML one
 * can recolour the title, description and distance texts. Views are fetched through the adapter
 * view-holder helper, and each optional part is shown or hidden from the item's fields.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.android_adapters.ViewHolderForAdapters;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.StringHelper;

public class MainListItem extends RelativeLayout {
		/**
		 * Rows built in code use the main_list_item layout, while XML-inflated ones use list_item
		 * and read colour attributes.
		 */
		public MainListItem(Context context) {
			super(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.main_list_item, this, true);
		}
		
		public MainListItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.list_item, this, true);
			
			// A value of 0 keeps the layout's colour.
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.listitem, 0, 0);

			int color = array.getColor(R.styleable.listitem_titleColor, 0);
			if (color != 0)
				((TextView)findViewById(R.id.title)).setTextColor(color);
			color = array.getColor(R.styleable.listitem_descriptionColor, 0);
			if (color != 0)
				((TextView)findViewById(R.id.description)).setTextColor(color);
			color = array.getColor(R.styleable.listitem_distanceColor, 0);
			if (color != 0)
				((ItemDistance)findViewById(R.id.distance)).setTextColor(color);
			array.recycle();
		}
		
		public void setItem(BaseItem item) {
			// A null item returns before any view is touched, so the row keeps what it showed
			// before.
			if (item == null)
				return;
	
				((TextView) ViewHolderForAdapters.get(this, R.id.title)).setText(item.title);
				((TextView) ViewHolderForAdapters.get(this, R.id.description)).setText(item.summary);

			// Rating uses INVISIBLE rather than GONE, so its space stays reserved whether or not
			// the item is rated.
			if (item.rating > 0) {
				ViewHolderForAdapters.get(this, R.id.rating).setVisibility(VISIBLE);
				((StarRating) ViewHolderForAdapters.get(this, R.id.rating)).setValue(item.rating);
			} else
				ViewHolderForAdapters.get(this, R.id.rating).setVisibility(INVISIBLE);

			if (item.isfave)
				ViewHolderForAdapters.get(this, R.id.fave).setVisibility(VISIBLE);
			else
				ViewHolderForAdapters.get(this, R.id.fave).setVisibility(GONE);
			
			ImageView audiovideo = ViewHolderForAdapters.get(this, R.id.audiovideo);
			// Video takes precedence: an item with 2 videos and 3 audios shows only the video
			// label.
			if(item.nvideos > 0) {
				audiovideo.setImageResource(R.drawable.label_has_video);
				audiovideo.setVisibility(VISIBLE);
			}
			else if(item.naudios>0) {
				audiovideo.setImageResource(R.drawable.label_has_audio);
				audiovideo.setVisibility(VISIBLE);
			}
			else {
				audiovideo.setVisibility(GONE);
			}
			

			// Each optional block sets both the shown and the hidden case, so visibility set for
			// an earlier item does not carry over.
			if(item.getLocation() != null) {
				ViewHolderForAdapters.get(this, R.id.distance_container).setVisibility(VISIBLE);
				((ItemDistance) ViewHolderForAdapters.get(this, R.id.distance)).setItem(item);
			}else
				ViewHolderForAdapters.get(this, R.id.distance_container).setVisibility(GONE);
			
			if(item.startDate != null) {
				ViewHolderForAdapters.get(this, R.id.event_container).setVisibility(VISIBLE);
				TextView eventTextView = ViewHolderForAdapters.get(this, R.id.event);
				eventTextView.setText(StringHelper.eventToString(item.startDate,item.endDate));
			} else
				ViewHolderForAdapters.get(this, R.id.event_container).setVisibility(GONE);
			
			AvailableView availableView = ViewHolderForAdapters.get(this, R.id.av_list_item_availableview);
			// Null when the inflated layout lacks this id, and then availability is skipped; an
			// externalId of 0 hides the view but keeps its space.
			if(availableView!=null){
				if(item.externalId!=0) {		
					availableView.setVisibility(VISIBLE);
					availableView.setAvailabilityStatus(item.availabilityStatus);
				}
				else
					availableView.setVisibility(INVISIBLE);
			}
		}
	}
