/*
 * Shows a feed of comments for one comment type, each row with the game name, date, user, message
 * and game icon. Paging uses a Cache2Descr loaded from DataSource for that type and asks for the
 * comments after the cache's last id. The scroll listener is wrapped in a PauseOnScrollListener,
 * so image loading pauses during a fling while scroll events still reach the paging logic.
 * mFlagProcess blocks repeat requests until refresh() reloads the comments, re-reads the cache and
 * clears it. Tapping a row opens GameActivity on the comments-reply tab.
 */
package com.jalviria.topgames.Adapter;

import static com.jalviria.topgames.TGService.TGConstant.TAB_COMMENTS_REPLY;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.jalviria.topgames.Activity.GameActivity;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.Cache2Descr;
import com.jalviria.topgames.Descr.CommentDescr;
import com.jalviria.topgames.Descr.TopGamesDescr;
import com.jalviria.topgames.Fragments.FeedFragment;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.TGRequestFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FeedAdapter extends ArrayAdapter<CommentDescr> {

	private ArrayList<CommentDescr> mValues;

	private final Context mContext;

	/**
	 * fragment that executes and tracks the page requests
	 */
	private FeedFragment mFragment;

	private ListView mListView;

	private int mType;

	/**
	 * Loaded per type in the constructor and again in refresh(), so hasNextPage and getLastId
	 * reflect the latest stored data.
	 */
	private Cache2Descr mCache;

	private String mToken;
	
	private ImageLoader mImageLoader;
	
	/**
	 * define the options to use when downloading the icons
	 */
	private DisplayImageOptions mImageDisplayOptions;

	/**
	 * Set when a page request is sent and cleared only by refresh(), so at most one request is in
	 * flight at a time.
	 */
	private boolean mFlagProcess;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Handle a click on the whole row: open the commented game
	 */
	private View.OnClickListener mOnRegionAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Maps the tapped region_all view back to its row's position in mValues.
			int index = mListView.getPositionForView(v);
					
			Intent intent = new Intent(mContext, GameActivity.class);
			// The game is rebuilt from the comment's code, name, image and game id, and the "tab"
			// extra opens the comments-reply tab.
			intent.putExtra("com.game",
					new TopGamesDescr(mValues.get(index).mCode, mValues
							.get(index).mName, mValues.get(index).mImage,
							mValues.get(index).mGameId));
			intent.putExtra("tab", TAB_COMMENTS_REPLY);
			mContext.startActivity(intent);
		}
	};

	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};

	/**
	 * request the next page of comments when the list nears its end
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// With no cache stored for this type, paging stays off until refresh() reads one.
			if (mCache == null) {
				return;
			}
			// Prefetches once the visible end is within 20 rows of the total: with total=100,
			// first=75 and visible=6, 81 > 80 triggers. With fewer than 21 rows, any visible row
			// triggers, because total-20 is then below 1.
			if (mCache.hasNextPage() && !mFlagProcess
					&& (visibleItemCount > 0)
					&& (firstVisibleItem + visibleItemCount > totalItemCount - 20)) {
				mFlagProcess = true;

				// Pages here are keyed by the last loaded comment id rather than a page number.
				Request request = TGRequestFactory.getComments(mToken, mType,
						mCache.getLastId());
				// The fragment receives the result and keeps the request in its list.
				mFragment.mRequestManager.execute(request, mFragment);
				mFragment.mRequestList.add(request);
			}

		}
	};

	public FeedAdapter(String token, FeedFragment fragment, Context context,
			ListView 
			listView, ArrayList<CommentDescr> values, int type, ImageLoader imageLoader) {
		super(context, R.layout.row_game, values);
		
		mImageLoader = imageLoader;
		// A stub shows while loading, ic_empty shows for an empty URI and ic_error on failure, and
		// images are cached in memory and on disc.
		mImageDisplayOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new SimpleBitmapDisplayer())
		.build();

		mListView = listView;
		mValues = values;
		mContext = context;
		mFragment = fragment;
		mCache = DataSource.getCache2(type);
		mType = type;

		// The arguments pause image loading during a fling but not during a plain scroll, and
		// every scroll event is forwarded to mOnScrollListener. This replaces any scroll listener
		// already on the list.
		mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, false, true, mOnScrollListener));

		mFlagProcess = false;
		
		mToken = token;
		
		Log.d("test5", mType + " adapter ini");
	}

	/**
	 * Every row is disabled, so the ListView itself ignores item clicks and selection, and taps
	 * are handled only by the region_all click listener.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		RowViewHolder holder;

		// A new row gets its views looked up and its click listener attached once; a recycled row
		// reuses the holder stored in its tag.
		if (null == row) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflater.inflate(R.layout.row_comment2, parent, false);
			holder = new RowViewHolder();

			holder.mItem = position;
			holder.mImageIcon = (ImageView) row.findViewById(R.id.ic_game);
			holder.mTextName = (TextView) row.findViewById(R.id.text_game);
			holder.mTextDate = (TextView) row.findViewById(R.id.text_date);
			holder.mTextUser = (TextView) row.findViewById(R.id.text_user);
			holder.mTextMsg = (TextView) row.findViewById(R.id.text_msg);
			holder.mRegionAll = (RelativeLayout) row
					.findViewById(R.id.region_all);
			holder.mRegionAll.setOnClickListener(mOnRegionAllClickListener);

		} else {
			holder = (RowViewHolder) row.getTag();
		}
		
		holder.mTextName.setText(mValues.get(position).mName);
		holder.mTextDate.setText(mValues.get(position).mDate);
		holder.mTextUser.setText(mValues.get(position).mLogin);
		holder.mTextMsg.setText(mValues.get(position).mMsg);

		// The icon loads asynchronously; animateFirstListener fades it in only the first time its
		// URI completes.
		mImageLoader.displayImage(mValues.get(position).mImage, holder.mImageIcon,
				mImageDisplayOptions, animateFirstListener);
		
		row.setTag(holder);

		return row;
	}

	/**
	 * Swaps in every stored comment of this type and redraws. It then re-reads the cache so the
	 * next prefetch uses the new last id and hasNextPage, and clears mFlagProcess so scrolling can
	 * request again.
	 */
	public void refresh() {
		mValues.clear();
		mValues.addAll(DataSource.getCommentsByConcept(mType));

		notifyDataSetChanged();

		mCache = DataSource.getCache2(mType);

		mFlagProcess = false;
	}

	/**
	 * Fades a loaded image in over 500 ms the first time its URI completes, and sets the bitmap
	 * directly after that. The static list is shared by every FeedAdapter instance, and
	 * synchronizedList makes each contains and add call thread-safe.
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

		ImageView mImageIcon;

		int mItem;

		RelativeLayout mRegionAll;

		TextView mTextName, mTextDate, mTextUser, mTextMsg;

	}
}
