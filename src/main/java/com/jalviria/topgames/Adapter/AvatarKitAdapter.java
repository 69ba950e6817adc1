/*
 * Supplies a fixed set of 50 avatar drawables to an adapter view, with one square image cell per
 * position. getCount reports the array length. getView builds an ImageView sized from the screen
 * density the first time, and after that only swaps the drawable on a recycled view.
 */
package com.jalviria.topgames.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalviria.topgames.R;

public class AvatarKitAdapter extends BaseAdapter {
	// references to our images
	public static Integer[] IMAGES = { R.drawable.ava_1, R.drawable.ava_2,
			R.drawable.ava_3, R.drawable.ava_4, R.drawable.ava_5,
			R.drawable.ava_6, R.drawable.ava_7, R.drawable.ava_8,
			R.drawable.ava_9, R.drawable.ava_10, R.drawable.ava_11,
			R.drawable.ava_12, R.drawable.ava_13, R.drawable.ava_14, 
			R.drawable.ava_15, R.drawable.ava_16, R.drawable.ava_17,
			R.drawable.ava_18, R.drawable.ava_19, R.drawable.ava_20,
			R.drawable.ava_21, R.drawable.ava_22, R.drawable.ava_23, 
			R.drawable.ava_24, R.drawable.ava_25, R.drawable.ava_26, 
			R.drawable.ava_27, R.drawable.ava_28, R.drawable.ava_29,
			R.drawable.ava_30, R.drawable.ava_31, R.drawable.ava_32,
			R.drawable.ava_33, R.drawable.ava_34, R.drawable.ava_35, 
			R.drawable.ava_36, R.drawable.ava_37, R.drawable.ava_38,
			R.drawable.ava_39, R.drawable.ava_40, R.drawable.ava_41,
			R.drawable.ava_42, R.drawable.ava_43, R.drawable.ava_44, 
			R.drawable.ava_45, R.drawable.ava_46, R.drawable.ava_47,
			R.drawable.ava_48, R.drawable.ava_49, R.drawable.ava_50};
	private Context mContext;
	private float mScale;

	public AvatarKitAdapter(Context pContext) {

		mContext = pContext;
		// Density turns dp into pixels: at density 2.0, the 80dp cell below becomes
		// Math.round(160.0) = 160px square.
		mScale = mContext.getResources().getDisplayMetrics().density;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		View row = convertView;
		ImageView image;
		
		// Only a newly created cell gets its layout params, scale type, padding and background; a
		// recycled cell keeps those. The padding of 10 is in raw pixels and is not scaled by
		// density.
		if (null == row) {
			image = new ImageView(mContext);
			
			image.setLayoutParams(new AbsListView.LayoutParams(Math.round(80.0f*mScale), Math.round(80.0f*mScale)));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setPadding(10, 10, 10, 10);
			image.setBackgroundResource(R.drawable.bg_game);
		} else {
			// A recycled view here is always one of the ImageViews built above, so the cast holds.
			image = (ImageView) row;
		}

		// The position must be from 0 to 49.
		image.setImageResource(IMAGES[position]);

		return image;
	}

	@Override
	public int getCount() {
		return IMAGES.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// ViewHolder pattern
	protected static class RowViewHolder {

		ImageView mImage;

		int mItem;
	}

}
