/*
 * Shows a ranked list of companies and loads more pages as the user scrolls. The constructor
 * installs a scroll listener only when a page cache is given. When the last row comes into view
 * and the cache reports another page, the listener asks for page lastPage+1 through the fragment's
 * request manager and sets mFlagProcess so the request isn't sent twice. refresh() then reloads
 * the whole list from DataSource and clears the flag. Tapping a row opens CompanyGamesActivity for
 * that company, and icons load through the shared ImageLoader, fading in the first time each URI
 * loads.
 */
package com.jalviria.topgames.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.jalviria.topgames.Activity.CompanyGamesActivity;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.CacheDescr;
import com.jalviria.topgames.Descr.CompanyDescr;
import com.jalviria.topgames.Fragments.CompanyFragment;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.TGRequestFactory;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CompanyAdapter extends ArrayAdapter<CompanyDescr> {

	/**
	 * The same list is handed to the ArrayAdapter superclass, so clearing or filling it here
	 * changes what the adapter shows.
	 */
	private List<CompanyDescr> mValues;

	private final Context mContext;

	/**
	 * fragment that executes and tracks the page requests
	 */
	private CompanyFragment mFragment;

	private ListView mListView;

	/**
	 * When false, refresh() jumps back to the top once only the first page is loaded.
	 */
	private boolean mFlagCache;

	private FrameLayout mRegionBar;

	private int mType;

	/**
	 * Holds the paging state (hasNextPage, getLastPage); when it is null, no scroll paging is
	 * installed.
	 */
	private CacheDescr mCache;

	/**
	 * True from the moment a page request is sent until refresh() runs, so further end-of-list
	 * scroll events don't send duplicates.
	 */
	private boolean mFlagProcess;
	
	private String mToken;
	
	private ImageLoader mImageLoader;
	
	/**
	 * define the options to use when downloading the icons
	 */
	private DisplayImageOptions mImageDisplayOptions;
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Handle a click on the whole row: open the games of the company
	 */
	private View.OnClickListener mOnRowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The listener sits on the row's inner region_all view, and getPositionForView maps it
			// back to its row's position in mValues.
			int index = mListView.getPositionForView(v);
					
			Intent intent = new Intent(mContext, CompanyGamesActivity.class);
			intent.putExtra("com.company_id",
					mValues.get(index).mId);
			intent.putExtra("com.company_name",
					mValues.get(index).mName);
			mContext.startActivity(intent);
		}
	};

	/**
	 * Returning false leaves a long press unconsumed.
	 */
	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};

	/**
	 * request the next page of companies when the end of the list is reached
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Fires when the last row is visible: with first=12, visible=8 and total=20, 12+8 ==
			// 20 sends a request. The visibleItemCount > 0 check stops a call with an empty list
			// (0+0 == 0) from triggering a load.
			if (mCache.hasNextPage() && !mFlagProcess
					&& (visibleItemCount > 0)
					&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
				mFlagProcess = true;
				
				// Pages are numbered, so the next page is the last loaded one plus one, e.g. after
				// page 3 the request is for page 4.
				Request request = TGRequestFactory.getCompany(mToken, mCache
						.getLastPage() + 1);
				// The fragment is the listener that receives the result, and it also tracks the
				// request in its list.
				mFragment.mRequestManager.execute(request, mFragment);
				mFragment.mRequestList.add(request);
			}

		}
	};

	public CompanyAdapter(String token, int type, CompanyFragment fragment,
			Context context, ListView 
			listView, List<CompanyDescr> values,
			CacheDescr cache, boolean pFlag, ImageLoader imageLoader) {
		super(context, R.layout.row_company, values);

		mListView = listView;
		mValues = values;
		mContext = context;
		mFragment = fragment;
		mType = type;
		mCache = cache;

		mFlagProcess = false;
		mFlagCache = pFlag;
		mToken = token;
		mImageLoader = imageLoader;
		// A stub shows while loading, ic_empty shows for an empty URI and ic_error on failure, and
		// loaded images are kept in the memory and disc caches.
		mImageDisplayOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new SimpleBitmapDisplayer())
		.build();

		if (mCache != null) {
			
			mListView.setOnScrollListener(mOnScrollListener);

		}

	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		RowViewHolder holder;

		// For a new row the views are looked up once and the click listener attached once; a
		// recycled row gets the same holder back from its tag.
		if (null == row) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			row = inflater.inflate(R.layout.row_company, parent, false);
			holder = new RowViewHolder();
			
			holder.mItem = position;
			holder.mImageIcon = (ImageView) row.findViewById(R.id.ic_company);
			holder.mImageGames = (ImageView) row.findViewById(R.id.ic_game);
			holder.mImageGames.setImageResource(R.drawable.ic_games_1);
			
			holder.mRegionAll = (RelativeLayout) row
					.findViewById(R.id.region_all);
			holder.mRegionAll.setOnClickListener(mOnRowClickListener);
			holder.mTextName = (TextView) row.findViewById(R.id.text_name);
			holder.mTextCntGames = (TextView) row
					.findViewById(R.id.text_cnt_games);
			holder.mTextMsg = (TextView) row.findViewById(R.id.text_msg);
			holder.mTextRating = (TextView) row.findViewById(R.id.text_rating);

		} else {
			holder = (RowViewHolder) row.getTag();
		}

		// The rank shown is position+1, so the item at position 0 reads "1. Name".
		holder.mTextName.setText((position+1) + ". " + mValues.get(position).mName);
		holder.mTextMsg.setText(mValues.get(position).mMsg);
		holder.mTextCntGames.setText(String.valueOf(mValues.get(position).mCntGames));
		holder.mTextRating.setText(String.valueOf(mValues.get(position).mRating));

		// The icon loads asynchronously into the holder's view. animateFirstListener decides
		// whether it fades in.
		mImageLoader.displayImage(mValues.get(position).mImage, holder.mImageIcon,
				mImageDisplayOptions, animateFirstListener);
		
		Log.d("test5","image - "+mValues.get(position).mImage);
		// The tag stores the holder so this row can be reused without new findViewById calls.
		row.setTag(holder);
		return row;
	}

	/**
	 * Replaces the list with every company stored in DataSource and redraws. It only scrolls to
	 * the top when paging isn't flagged as cached and just page 1 is loaded, i.e. on a fresh first
	 * page. Clearing mFlagProcess last lets the next end-of-list scroll ask for another page.
	 */
	public void refresh() {
		mValues.clear();
		mValues.addAll(DataSource.getCompany());

		notifyDataSetChanged();
		
		if (!mFlagCache && mCache.getLastPage() == 1) {
			mListView.setSelection(0);
		}

		mFlagProcess = false;
	}
	
	/**
	 * On a successful load, fades the image in over 500 ms if its URI hasn't been displayed
	 * before, and otherwise sets the bitmap directly. The static list is shared by every instance
	 * of this adapter, and synchronizedList makes contains and add each thread-safe.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					
				} else {
					
					imageView.setImageBitmap(loadedImage);
				}
				displayedImages.add(imageUri);
			}
		}
	}


	// ViewHolder pattern
	protected static class RowViewHolder {

		/**
		 * mImageGames always shows the same ic_games_1 drawable, set when the row is created.
		 */
		ImageView mImageIcon, mImageGames;

		int mItem;

		RelativeLayout mRegionAll;

		TextView mTextName, mTextCntGames, mTextMsg, mTextRating;

	}
}
