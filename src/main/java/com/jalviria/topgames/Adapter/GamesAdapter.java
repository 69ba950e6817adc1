/*
 * Fills ListView rows with game descriptors, loads each icon through Universal Image Loader, and
 * opens GameActivity with the game when a row's region is tapped. A scroll listener wrapped in
 * PauseOnScrollListener asks for the next page once the visible rows come within 20 of the end and
 * the cache reports more pages. It sends that request through the owning GameFragment's request
 * manager, with the fragment receiving the result. mFlagProcess is set when a request goes out and
 * is cleared only in refresh(), which rebuilds the rows from DataSource for this adapter's group,
 * so refresh() must run after each page arrives for paging to continue.
 */
package com.jalviria.topgames.Adapter;

import static com.jalviria.topgames.TGService.TGConstant.TAB_FRIEND_GAMES;
import static com.jalviria.topgames.TGService.TGConstant.TAB_MOST_COMMENTED;
import static com.jalviria.topgames.TGService.TGConstant.TAB_MY_BOOKMARKS;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.jalviria.topgames.Descr.CacheDescr;
import com.jalviria.topgames.Descr.TopGamesDescr;
import com.jalviria.topgames.Fragments.GameFragment;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.TGRequestFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GamesAdapter extends ArrayAdapter<TopGamesDescr> {
	/**
	 * Fades an icon in only the first time its URI finishes loading in this process; later
	 * completions for the same URI just set the bitmap. The seen-URI list is static, so every
	 * adapter shares it. A failed load (null bitmap) neither animates nor records the URI, so the
	 * next successful load still fades in.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The check comes before the add below, which is what makes the first completion
				// count as first; the URI is appended on every completion.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Starts a 500 ms fade on the view; the bitmap itself was already placed by
					// the displayer chosen in the options (SimpleBitmapDisplayer).
					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
				displayedImages.add(imageUri);
			}
		}
	}

	/**
	 * Each adapter has its own listener, but they all share the static URI list above.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private final Context mContext;
	private ArrayList<TopGamesDescr> mValues;
	private ListView mListView;

	private CacheDescr mCache;
	/**
	 * True from the moment a next-page request is sent until refresh() runs; onScroll fires many
	 * times while scrolling, and this keeps it from sending the same page again.
	 */
	private boolean mFlagProcess;
	/**
	 * When false, refresh() jumps the list back to the top after the first page has loaded.
	 */
	private boolean mFlagCache;

	private GameFragment mFragment;
	private int mGroup;
	private String mToken;
	private Integer mUserId;
	
	private DisplayImageOptions mImageDisplayOptions;
	private ImageLoader mImageLoader;

	public GamesAdapter(String pToken,GameFragment pFragment, Context pContext, ListView pListView, ArrayList<TopGamesDescr> pGames,
			CacheDescr pCache, int pGroup, ImageLoader pImageLoader, Integer pUserId, boolean pFlagCache) {

		super(pContext, R.layout.row_game, pGames);
		
		mImageLoader = pImageLoader;
		// While an icon loads, the stub is shown; the empty image is shown for a missing URI and
		// the error image on failure. Loaded bitmaps are kept in both memory and disc caches.
		mImageDisplayOptions = new DisplayImageOptions.Builder()
        	.showStubImage(R.drawable.ic_stub)
        	.showImageForEmptyUri(R.drawable.ic_empty)
        	.showImageOnFail(R.drawable.ic_error)
        	.cacheInMemory()
        	.cacheOnDisc()
        	.displayer(new SimpleBitmapDisplayer())
        	.build();
		 		
		mListView = pListView;		
		mValues = pGames;
		mContext = pContext;
		mFragment = pFragment;
		mCache = pCache;
		mGroup = pGroup;		
		mUserId = pUserId;
		
		// Pauses image loading only while the list is flinging, not during a normal scroll, and
		// passes each scroll event on to mOnScrollListener, which drives paging. This replaces any
		// scroll listener already set on the list.
		mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader,false,true,mOnScrollListener));

		mFlagProcess = false;

		mFlagCache = pFlagCache;	
		mToken=pToken;

		Log.d("test5", String.valueOf(mGroup) + " adapter ini");
	}
	
	/***** The method was declared to check enabled or disabled item ****/
	@Override
	public boolean areAllItemsEnabled() {
		// Every row is disabled, so the ListView's own item click and selection never act on rows;
		// taps are taken by the listener set on each row's region_all instead.
		return false;
	}

	/*** The method was declared to vary item's enabled state ***/
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		RowViewHolder holder;

		// Views are inflated and looked up only for a new row; a recycled row brings its holder
		// back through the tag set before returning.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_game, parent, false);

			holder = new RowViewHolder();
			// Recorded only when the row is first built, so it keeps that first position after the
			// row is recycled.
			holder.mItem = position;

			holder.mImageIcon = (ImageView) rowView.findViewById(R.id.ic_game);
			holder.mImageNew = (ImageView) rowView.findViewById(R.id.ic_new);
			holder.mImageRating = (ImageView) rowView.findViewById(R.id.ic_rating);
			
			holder.mRegionAll = (RelativeLayout) rowView.findViewById(R.id.region_all);
            holder.mRegionAll.setOnClickListener(mOnRegionAllClickListener);
            
			holder.mTextName = (TextView) rowView.findViewById(R.id.name);
			holder.mTextCompany = (TextView) rowView.findViewById(R.id.company);
			holder.mTextTop = (TextView) rowView.findViewById(R.id.text_top);
			holder.mTextChange = (TextView) rowView.findViewById(R.id.text_change);
			holder.mTextRating = (TextView) rowView.findViewById(R.id.text_rating);
			holder.mTextPaid = (TextView) rowView.findViewById(R.id.text_paid);
		} else {
			holder = (RowViewHolder) rowView.getTag();
		}

		// The number shown is one-based, so position 0 with name "X" shows "1. X".
		holder.mTextName.setText(String.valueOf(position + 1) + ". " + mValues.get(position).mName);
		holder.mTextCompany.setText(mValues.get(position).mCompany);
		
		// Each field is set in both branches because a recycled row still shows the previous
		// game's state. A top position of 5 shows the prefix string followed by "5"; 0 or less
		// hides the text but keeps its space.
		if (mValues.get(position).mTopPos > 0) {
			holder.mTextTop.setVisibility(View.VISIBLE);
			holder.mTextTop.setText(mContext.getString(R.string.msg_games_top) + mValues.get(position).mTopPos);
		} else {
			holder.mTextTop.setVisibility(View.INVISIBLE);
		}
		
		// The group picks both the number and its icon: the most-commented tab shows the comment
		// count with a comment icon, and every other tab shows the rating with a friends or star
		// icon.
		if (mGroup == TAB_MOST_COMMENTED) {
			holder.mTextRating.setText(String.valueOf(mValues.get(position).mComment));
			holder.mImageRating.setImageResource(R.drawable.ic_comment);
		} else if (mGroup == TAB_FRIEND_GAMES) {
			holder.mTextRating.setText(String.valueOf(mValues.get(position).mRating));
			holder.mImageRating.setImageResource(R.drawable.ic_friends);
		} else {
			holder.mTextRating.setText(String.valueOf(mValues.get(position).mRating));
			holder.mImageRating.setImageResource(R.drawable.ic_star);
		}
		
		if (mValues.get(position).mNew) {
			holder.mImageNew.setVisibility(View.VISIBLE);
		} else {
			holder.mImageNew.setVisibility(View.GONE);
		}

		if (mValues.get(position).mFree) {
			holder.mTextPaid.setVisibility(View.INVISIBLE);
		} else {
			holder.mTextPaid.setVisibility(View.VISIBLE);
		}

		// A change of 3 shows "  (+3)" in green and -2 shows "  (-2)" in red, since %d already
		// prints the minus sign; 0 removes the text from the layout.
		if (mValues.get(position).mChange == 0) {
			holder.mTextChange.setVisibility(View.GONE);
		} else if (mValues.get(position).mChange > 0) {
			holder.mTextChange.setVisibility(View.VISIBLE);
			holder.mTextChange.setText(String.format("  (+%d)", mValues.get(position).mChange));
			holder.mTextChange.setTextColor(mContext.getResources().getColor(R.color.text_green));
		} else if (mValues.get(position).mChange < 0) {
			holder.mTextChange.setVisibility(View.VISIBLE);
			holder.mTextChange.setText(String.format("  (%d)", mValues.get(position).mChange));
			holder.mTextChange.setTextColor(mContext.getResources().getColor(R.color.text_red));
		}

		// The icon loads asynchronously; when it completes, animateFirstListener decides whether
		// to fade it in.
		mImageLoader.displayImage(mValues.get(position).mImage, holder.mImageIcon,mImageDisplayOptions,animateFirstListener);
		
		// This is set on every bind, but it matters for a newly inflated row, whose holder the
		// else branch reads back on reuse.
		rowView.setTag(holder);
		return rowView;
	}

	// used to get on item click listener
	private View.OnClickListener mOnRegionAllClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The position is read from the view at click time rather than captured while binding,
			// so a recycled row opens the game it currently shows.
			int position = mListView.getPositionForView(v);
			Intent nextActivity = new Intent(mContext, GameActivity.class);
			// putExtra takes the descriptor only because TopGamesDescr is Serializable or
			// Parcelable.
			nextActivity.putExtra("com.game", mValues.get(position));
			mContext.startActivity(nextActivity);
		}
	};

	// used to get on item long click listener
	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			return false;
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			Request request;

			// load the next page when the list end comes near
			if (mCache.hasNextPage() && (mFlagProcess == false)) {
				// visibleItemCount is 0 before the first layout, and that call is skipped.
				if (visibleItemCount > 0) {
					// The request fires within 20 rows of the end. For example, with 50 rows,
					// first visible 25 and 6 visible, 31 > 30, so the next page is requested.
					if ((firstVisibleItem + visibleItemCount) > (totalItemCount - 20)) {
						mFlagProcess = true;
						// The requested page is one past the last cached page, for this group and
						// user, filtered by the fragment's last search. The request is also added
						// to the fragment's request list.
						request = TGRequestFactory.getTop(mToken, mCache.getLastPage() + 1,mGroup, mUserId, mFragment.mLastSearch);
						mFragment.mRequestManager.execute(request, mFragment);
						mFragment.mRequestList.add(request);

					}
				}
			}
		}
	};

	protected static class RowViewHolder {
		int mItem;
		ImageView mImageIcon;
		ImageView mImageNew;
		ImageView mImageRating;
		TextView mTextName;
		TextView mTextChange;
		TextView mTextRating;
		TextView mTextPaid;
		TextView mTextTop;
		TextView mTextCompany;
		RelativeLayout mRegionAll;
	}

	/**
	 * mValues is the same list given to ArrayAdapter, so clearing and refilling it here changes
	 * what the base adapter counts and shows. The rows become exactly what DataSource returns for
	 * this group.
	 */
	public void refresh() {
		mValues.clear();
		mValues.addAll(DataSource.getTop(mGroup));
		super.notifyDataSetChanged();


		// An empty bookmarks tab gets a centred message instead of a blank list.
		if ((mValues.size() == 0) && (mGroup == TAB_MY_BOOKMARKS)){
			Toast toast = Toast.makeText(mFragment.getActivity(), R.string.msg_game_bookmarks,Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();		
		}
		
		// A non-cached list jumps back to the first row only when the cache holds just its first
		// page, so a later page load keeps the scroll position.
		if ((!mFlagCache) && (mCache.getLastPage() == 1)) {
			Log.d("test3", "tut");
			mListView.setSelection(0);
		}

		// Reopens paging; onScroll ignores the list end until this flag is false again.
		mFlagProcess = false;

		Log.d("test5", "tut");
	}

}
