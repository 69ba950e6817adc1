/*
 * Lists menu entries, each with an image, a name and a hint. A tap on a row's region starts an
 * activity chosen by the row position: row 0 opens NewsActivity and row 1 opens TopUserActivity.
 */
package com.jalviria.topgames.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalviria.topgames.Activity.NewsActivity;
import com.jalviria.topgames.Activity.TopUserActivity;
import com.jalviria.topgames.Descr.BtnDescr;
import com.jalviria.topgames.R;

import java.util.List;

public class MainAdapter extends ArrayAdapter<BtnDescr> {

	/**
	 * These are row positions, so the order of entries in the supplied list must match them.
	 */
	public static final int BTN_GAMES = 0;
    public static final int BTN_USER_TOP = 1;
    
	private final Context mContext;
	private List<BtnDescr> mValues;
	private ListView mListView;

	public MainAdapter(Context pContext,ListView pListView, List<BtnDescr> pValues) {
		
		super(pContext, R.layout.row_main, pValues);
		
		mListView = pListView;		
		mValues = pValues;
		mContext = pContext;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		RowViewHolder holder;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_main, parent, false);

			holder = new RowViewHolder();
			holder.mPosition = position;
		
			holder.mImage = (ImageView) rowView.findViewById(R.id.image); 
			holder.mTextName = (TextView) rowView.findViewById(R.id.text_name);
			holder.mTextHint = (TextView) rowView.findViewById(R.id.text_hint);
			
			holder.mRegionAll = (RelativeLayout) rowView.findViewById(R.id.region_all);
            holder.mRegionAll.setOnClickListener(mOnRegionAllClickListener);
            
		} else {
			holder = (RowViewHolder) rowView.getTag();
		}

		// The position is reset on every bind because a recycled row was first built for another
		// position.
		holder.mPosition = position;
		
		holder.mImage.setImageDrawable(mValues.get(position).mImage);
		holder.mTextName.setText(mValues.get(position).mName);
		holder.mTextHint.setText(mValues.get(position).mHint);
		
		rowView.setTag(holder);
		return rowView;
	}

	// used to get on item click listener
	private View.OnClickListener mOnRegionAllClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The position is read at click time, so a recycled row starts the activity for the
			// row it now shows.
			int position = mListView.getPositionForView(v);
			Intent nextActivity = new Intent();
			// Only rows 0 and 1 get a target class.
			if (position == BTN_GAMES){
				nextActivity.setClass(mContext, NewsActivity.class);
			}else if (position == BTN_USER_TOP){
				nextActivity.setClass(mContext, TopUserActivity.class);
			}
			mContext.startActivity(nextActivity);
		}
	};


	protected static class RowViewHolder {
		int mPosition;
		ImageView mImage;
		TextView mTextName;
		TextView mTextHint;
		RelativeLayout mRegionAll;
	}

	public void refresh() {
		// mValues is the list the caller passed in, so the caller changes that list first and this
		// only tells the ListView to redraw.
		super.notifyDataSetChanged();
	}
	
}
