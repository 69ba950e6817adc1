/*
 * Binds user rows for several list tabs to row_friend views; the tab type in mType decides which
 * score, status text and action button each row shows. Rows come from DataSource through
 * refresh(), which refills the shared list in place and clears the in-flight flag. The scroll
 * listener sets that flag before asking the fragment's request manager for the next page. Tapping
 * a row opens that user's games if they are visible. Tapping the action button passes the request
 * type stored in its tag, with the user's id and login, to the fragment's dialog.
 */
package com.jalviria.topgames.Adapter;

import static com.jalviria.topgames.TGService.TGConstant.TAB_FRIEND;
import static com.jalviria.topgames.TGService.TGConstant.TAB_REQUEST;
import static com.jalviria.topgames.TGService.TGConstant.TAB_SEARCH_USER;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP_COMMENT;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP_MODERATOR;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP_RATING;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.jalviria.topgames.Activity.UserGamesActivity;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.CacheDescr;
import com.jalviria.topgames.Descr.FriendDescr;
import com.jalviria.topgames.Fragments.FriendFragment;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.TGRequestFactory;

import java.util.List;

public class FriendAdapter extends ArrayAdapter<FriendDescr>  {
	private final Context mContext;
	private List<FriendDescr> mValues;
	private ListView mListView;
	private FriendFragment mFragment;
	private int mType;
	private FrameLayout mRegionBar;
	/**
	 * Paging state read by the scroll listener; when it is null the constructor installs no scroll
	 * listener, so the list never asks for more pages.
	 */
	private CacheDescr mCache;
	/**
	 * Set when a next-page request is sent and cleared only by refresh(), so scrolling cannot send
	 * a second request while one is pending.
	 */
	private boolean mFlagProcess;
	/**
	 * When false, refresh() jumps back to the top once the cache shows page 1 as the last loaded
	 * page.
	 */
	private boolean mFlagCache;
	private String mToken;
	
	/**
	 * pUsers becomes both the ArrayAdapter's backing list and mValues, so refresh() can reload it
	 * in place; installing the scroll listener replaces any listener the ListView already had.
	 */
	public FriendAdapter(String pToken, int pType, FriendFragment pFragment, Context pContext, ListView pListView, List<FriendDescr> pUsers, CacheDescr pCache, boolean pFlagCache) {
        super(pContext, R.layout.row_friend, pUsers);

	    mListView = pListView;
		mValues = pUsers;
	    mContext = pContext;
	    mFragment = pFragment;
	    mType = pType;
	    mCache = pCache;
	    mFlagProcess = false;
	    mFlagCache = pFlagCache;
	    mToken = pToken;
	    
	    if (mCache != null)	mListView.setOnScrollListener(mOnScrollListener);	    
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowViewHolder holder = null;
		View rowView = convertView;
				
		// A row is inflated only when there is no recycled view; view lookups, listeners and the
		// tab-fixed button icon and tag are set once here, and recycled rows reuse the holder
		// stored with setTag at the end.
		if (rowView == null) {
		    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		    rowView = inflater.inflate(R.layout.row_friend, parent, false);

		    holder = new RowViewHolder();
		    holder.mItem = position;
		    
		    holder.mImageIcon = (ImageView) rowView.findViewById(R.id.ic_user);
		    holder.mImageGames = (ImageView) rowView.findViewById(R.id.ic_game);
		    holder.mImageRating = (ImageView) rowView.findViewById(R.id.ic_star);
		    holder.mImageMedalRating = (ImageView) rowView.findViewById(R.id.ic_medal_rating);
		    holder.mRegionAll = (RelativeLayout) rowView.findViewById(R.id.region_all);
		    holder.mRegionAll.setOnClickListener(mOnRowClickListener);
		    
		    holder.mTextName = (TextView) rowView.findViewById(R.id.text_name);
		    holder.mTextCntUsers = (TextView) rowView.findViewById(R.id.text_cnt_users);
		    holder.mTextCntGames = (TextView) rowView.findViewById(R.id.text_cnt_games);
		    holder.mTextMsg = (TextView) rowView.findViewById(R.id.text_msg);
		    holder.mTextRating = (TextView) rowView.findViewById(R.id.text_rating);
		    holder.mBtnAct = (Button) rowView.findViewById(R.id.btn_act);
		    holder.mBtnAct.setOnClickListener(mOnBtnActClickListener);
		    
			// On the friend, request and search tabs the button's action depends only on the tab,
			// so it is set once per inflated row; the tag is the request type later passed to the
			// fragment's dialog.
			if (mType == TAB_FRIEND) {
				holder.mBtnAct.setBackgroundResource(R.drawable.ic_del);
				holder.mBtnAct.setTag(TGRequestFactory.REQUEST_TYPE_USER_DEL);					
			} else if (mType == TAB_REQUEST) {
				holder.mBtnAct.setBackgroundResource(R.drawable.ic_add);
				holder.mBtnAct.setTag(TGRequestFactory.REQUEST_TYPE_USER_ADD);
			} else if (mType == TAB_SEARCH_USER) {
				holder.mBtnAct.setBackgroundResource(R.drawable.ic_add);
				holder.mBtnAct.setTag(TGRequestFactory.REQUEST_TYPE_USER_ADD);
			}
		  } else {		
		    holder = (RowViewHolder) rowView.getTag();
		  }
		
		// The medal always follows the general rating, even on tabs whose number column shows
		// another score.
		holder.mImageMedalRating.setImageResource(getMedalByRating(mValues.get(position).mRating));
		
		if (mValues.get(position).mFlagVisible)
			holder.mImageGames.setImageResource(R.drawable.ic_games_1);
		else
			holder.mImageGames.setImageResource(R.drawable.ic_games_0);
		
		// Rows are numbered from one, so position 0 shows "1. " followed by the login.
		holder.mTextName.setText(String.valueOf(position + 1) + ". " + mValues.get(position).mLogin);
		holder.mTextCntGames.setText(mValues.get(position).mCntGames.toString());
		holder.mTextCntUsers.setText(mValues.get(position).mCntUsers.toString());
		
		// The number column and its icon depend on the tab: the moderator rating, the comment
		// count, or the general rating for every other tab.
		if (mType == TAB_TOP_MODERATOR) {
			holder.mTextRating.setText(String.valueOf(mValues.get(position).mRatingModerator));
			holder.mImageRating.setImageResource(R.drawable.ic_star5);
		} else if (mType == TAB_TOP_COMMENT) {
			holder.mTextRating.setText(String.valueOf(mValues.get(position).mComment));
			holder.mImageRating.setImageResource(R.drawable.ic_comment);
		} else {
			holder.mTextRating.setText(String.valueOf(mValues.get(position).mRating));
			holder.mImageRating.setImageResource(R.drawable.ic_star);
		}
		
		String image_str = mValues.get(position).mImage;
		int image_len = image_str.length();		
		
		// short image strings are indexes into the built-in avatar set
		if (image_str.equals(""))
			holder.mImageIcon.setImageResource(R.drawable.ic_user_null);
		else if (image_len < 3) {
			// A one- or two-character string is parsed as an index into AvatarKitAdapter.IMAGES,
			// so "7" shows IMAGES[7]. Text that does not parse, or an index outside the array such
			// as "-1", falls back to the blank avatar, as do strings of three or more characters.
			try {
				int image_id = Integer.parseInt(mValues.get(position).mImage);
				
				try {
					holder.mImageIcon.setImageResource(AvatarKitAdapter.IMAGES[image_id]);
				} catch (Exception e) {
					e.printStackTrace();
					holder.mImageIcon.setImageResource(R.drawable.ic_user_null);
				}
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
				holder.mImageIcon.setImageResource(R.drawable.ic_user_null);
			}
		} else {
			holder.mImageIcon .setImageResource(R.drawable.ic_user_null);
		}
		
		Log.d("test5", "concept - " + String.valueOf(mValues.get(position).mUserType));
		// For type 110, user types other than 1 and 2 show no status.
		if (mType == TAB_REQUEST)
			holder.mTextMsg.setText(R.string.msg_user_status_followers);
		
		if (mType == TAB_FRIEND) {		
			if (mValues.get(position).mUserType == 1) {
				holder.mTextMsg.setText(R.string.msg_user_status_following);
			} else if (mValues.get(position).mUserType == 2) {
				holder.mTextMsg.setText(R.string.msg_user_status_friend);				
			} else
				holder.mTextMsg.setText(R.string.none);
		}
		
		// The ranking tabs choose the button per row from mUserType. 0 and 3 get an add button,
		// with 3 also showing the followers status. 1 and 2 get a delete button with the following
		// or friend status. 4 hides the button and tags it -1. Each branch sets visibility, icon
		// and tag again because the row may be recycled.
		if ((mType == TAB_TOP_RATING) ||
			(mType == TAB_TOP_MODERATOR) ||
			(mType == TAB_TOP_COMMENT))
		{
			if ((mValues.get(position).mUserType == 0) ||
				(mValues.get(position).mUserType == 3)) {
				holder.mBtnAct.setVisibility(View.VISIBLE);
				holder.mBtnAct.setBackgroundResource(R.drawable.ic_add);
				holder.mBtnAct.setTag(TGRequestFactory.REQUEST_TYPE_USER_ADD);
				if (mValues.get(position).mUserType == 3)
					holder.mTextMsg.setText(R.string.msg_user_status_followers);
				else
					holder.mTextMsg.setText(R.string.none);
			} else if ((mValues.get(position).mUserType == 1) ||
					   (mValues.get(position).mUserType == 2)) {
				holder.mBtnAct.setVisibility(View.VISIBLE);
				holder.mBtnAct.setBackgroundResource(R.drawable.ic_del);
				holder.mBtnAct.setTag(TGRequestFactory.REQUEST_TYPE_USER_DEL);
				if (mValues.get(position).mUserType == 1)
					holder.mTextMsg.setText(R.string.msg_user_status_following);
				else if (mValues.get(position).mUserType == 2)
					holder.mTextMsg.setText(R.string.msg_user_status_friend);
				else
					holder.mTextMsg.setText(R.string.none);
			} else if (mValues.get(position).mUserType == 4) {
				holder.mBtnAct.setVisibility(View.GONE);
				holder.mBtnAct.setTag(-1);
				holder.mTextMsg.setText(R.string.none);
			}
		}
		
		rowView.setTag(holder);
	    return rowView;
	}
	
	/**
	 * Replaces the list with the users DataSource holds for this tab, then redraws; this is the
	 * only place that clears mFlagProcess, so until it runs onScroll sends no further request.
	 */
	public void refresh() {
		mValues.clear();
    	mValues.addAll(DataSource.getUsers(mType));
    	notifyDataSetChanged();
    	
    	// Scroll to the top only for a fresh first page; loading page 2 or later, or showing
    	// cached data, keeps the current scroll position.
    	if ((!mFlagCache) && (mCache.getLastPage() == 1))
    	{
    		Log.d("test3", "tut");
    		mListView.setSelection(0);
    	}
    	
    	Log.d("test3", "tut2");
		mFlagProcess = false;
	}
	
	private View.OnClickListener mOnRowClickListener = new View.OnClickListener() {	    
		public void onClick(final View v) {
			// getPositionForView maps the clicked child view back to its row's position in the
			// list.
			int position = mListView.getPositionForView(v);
			Log.d("test5", "Click row - " + String.valueOf(mValues.get(position).mId));
			
			// Only users whose games are visible open UserGamesActivity; the extras carry the id,
			// login, rating and image string.
			if (mValues.get(position).mFlagVisible) {
				Intent intent = new Intent(mContext, UserGamesActivity.class);
				intent.putExtra("com.user_id", mValues.get(position).mId);
				intent.putExtra("com.user_login", mValues.get(position).mLogin);
				intent.putExtra("com.user_rating", mValues.get(position).mRating);
				intent.putExtra("com.user_image", mValues.get(position).mImage);
				mContext.startActivity(intent);
			}
		}
	};	
	
	private View.OnClickListener mOnBtnActClickListener = new View.OnClickListener() {
	    public void onClick(final View v) {
	    	int position = mListView.getPositionForView(v);
			// The tag is the add or delete request type set in getView; the fragment's dialog
			// receives it with the user's id and login.
			int act = (Integer) v.getTag();
			mFragment.showDialog(act, mValues.get(position).mId, mValues.get(position).mLogin);
		}
	};
	
	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			return false;
		}
	};
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	    
	    }
	    
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    	// load the next page when nearing the end of the list
	    	if ((mCache.hasNextPage()) &&	    		
	    		(!mFlagProcess) &&
	    		(visibleItemCount > 0) &&
	    		((firstVisibleItem + visibleItemCount) > (totalItemCount - 20)))
	    	{
				// Marking the request as in flight before sending stops the many onScroll calls of
				// one fling from sending duplicates. Example: with 50 rows, first visible 25 and 6
				// visible, 31 > 30 requests page lastPage + 1.
				mFlagProcess = true;
		    	Request request = TGRequestFactory.getUsers(mToken, mCache.getLastPage() + 1, mType);
		    	// Search results page by the same query, so the fragment's last search text goes
		    	// with the request.
		    	if (mType == TAB_SEARCH_USER) request.put("user_login_search", mFragment.mLastSearch);
			    mFragment.mRequestManager.execute(request, mFragment);
			    // The fragment is the listener that receives the result, and the request is also
			    // recorded in its mRequestList.
			    mFragment.mRequestList.add(request);
	    	}
	    }
	  };
	
	
	/**
	 * Views found once per inflated row and kept in the row's tag, so recycled rows skip
	 * findViewById.
	 */
	protected static class RowViewHolder {
		public ImageView mImageIcon;
		public ImageView mImageRating;
		public ImageView mImageMedalRating;
		public ImageView mImageGames;
		public TextView mTextName;
		public TextView mTextCntUsers;
		public TextView mTextCntGames;
		public TextView mTextMsg;
		public TextView mTextRating;
		public Button mBtnAct;
		public RelativeLayout mRegionAll;
		public int mItem;		
	}
	
	/**
	 * Returns one of nine medal drawables for the highest threshold the rating reaches, checked
	 * from the top down. 600 fails 1024 but passes 520 and gets rating_5, while anything below 60,
	 * negatives included, gets rating_1.
	 */
	public static int getMedalByRating(int pRating) {
	     if (pRating >= 10192) return R.drawable.rating_9;
	     else if (pRating >= 5096) return R.drawable.rating_8;
	     else if (pRating >= 2548) return R.drawable.rating_7;
	     else if (pRating >= 1024) return R.drawable.rating_6;
	     else if (pRating >= 520) return R.drawable.rating_5;
	     else if (pRating >= 310) return R.drawable.rating_4;
	     else if (pRating >= 170) return R.drawable.rating_3;
	     else if (pRating >= 60) return R.drawable.rating_2;
	     else return R.drawable.rating_1;       
	}

	
}
