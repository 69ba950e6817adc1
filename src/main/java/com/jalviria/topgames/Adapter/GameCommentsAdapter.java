/*
 * Shows a game's comments as row_comment rows, indenting replies under their parent. Each row gets
 * an edit/delete or reply control depending on whether the comment is editable and whose it is.
 * refresh() reads the comments for mGameId from DataSource, reloads the paging cache and clears
 * the in-flight flag. Once a cache exists, the scroll listener asks for more comments from the
 * last comment id and parent in that cache, through the fragment's request manager. Reply, edit
 * and delete clicks are passed to the fragment.
 */
package com.jalviria.topgames.Adapter;

import static com.jalviria.topgames.TGService.TGConstant.TAB_GAME_COMMENTS;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.Cache2Descr;
import com.jalviria.topgames.Descr.GameCommentDescr;
import com.jalviria.topgames.Fragments.GameCommentsFragment;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.TGRequestFactory;

import java.util.List;

public class GameCommentsAdapter extends ArrayAdapter<GameCommentDescr>  {
	private final Context mContext;
	private List<GameCommentDescr> mValues;
	private ListView mListView;
	private GameCommentsFragment mFragment;
	private FrameLayout mRegionBar;
	/**
	 * While this is null no scroll listener is attached; refresh() re-reads it and attaches one
	 * once it exists.
	 */
	private Cache2Descr mCache;
	private String mLogin;
	private int mGameId;
	/**
	 * Pixel sizes read from dimension resources in the constructor; replies use four times
	 * mPaddingLeft on the left.
	 */
	private int mPaddingLeft;
	private int mPaddingTop;
	private boolean mFlagProcess;
	private boolean mFlagCache;
	private String mToken;
	/**
	 * Tag values on the reply/edit icon that tell its click handler which fragment method to call.
	 */
	private static int ACT_REPLY = 0;
	private static int ACT_EDIT = 1;
	
	
	public GameCommentsAdapter(String pToken, GameCommentsFragment pFragment, Context pContext, ListView pListView, List<GameCommentDescr> pValues, int pGameId,String pLogin) {
        super(pContext, R.layout.row_comment, pValues);

	    mListView = pListView;
		mValues = pValues;
	    mContext = pContext;
	    mFragment = pFragment;
	    mCache = DataSource.getCache2(TAB_GAME_COMMENTS);
	    mFlagProcess = false;
	    mToken = pToken;
	    mLogin = pLogin;
	    mPaddingLeft = mContext.getResources().getDimensionPixelSize(R.dimen.comment_padding_left);
	    mPaddingTop = mContext.getResources().getDimensionPixelSize(R.dimen.comment_padding_top);
	    mGameId = pGameId;
	    
	    if (mCache != null) mListView.setOnScrollListener(mOnScrollListener);	    
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		RowViewHolder holder = null;
		View rowView = convertView;
				
		// New rows look up their views and attach the reply and delete listeners once; recycled
		// rows reuse the holder from the tag.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		    rowView = inflater.inflate(R.layout.row_comment, parent, false);

		    holder = new RowViewHolder();
		    holder.mItem = position;
		    
		    holder.mImageIcon = (ImageView) rowView.findViewById(R.id.ic_user);
		    holder.mRegionAll = (LinearLayout) rowView.findViewById(R.id.region_all);
		    
		    holder.mTextName = (TextView) rowView.findViewById(R.id.text_name);
		    holder.mTextMsg = (TextView) rowView.findViewById(R.id.text_msg);
		    holder.mTextDate = (TextView) rowView.findViewById(R.id.text_date);
		    holder.mImageReply = (ImageView) rowView.findViewById(R.id.ic_reply);
		    holder.mImageDel = (ImageView) rowView.findViewById(R.id.ic_del);
		    
		    holder.mImageReply.setOnClickListener(mOnBtnReplyClickListener);
		    holder.mImageDel.setOnClickListener(mOnBtnDelClickListener);
		  } else {		
		    holder = (RowViewHolder) rowView.getTag();
		  }
		
		// replies are indented relative to their parent comment
		if (mValues.get(position).isParent()) {
			holder.mRegionAll.setPadding(mPaddingLeft, mPaddingTop, mPaddingLeft, mPaddingTop);
		} else {
			// For example, a left padding of 10 px gives replies 40 px, while the right and
			// vertical padding stay as on parent rows.
			holder.mRegionAll.setPadding(mPaddingLeft * 4, mPaddingTop, mPaddingLeft, mPaddingTop);
		}
		
		holder.mTextName.setText(mValues.get(position).mLogin);
		holder.mTextMsg.setText(mValues.get(position).mMsg);
		holder.mTextDate.setText(mValues.get(position).mDate);
		
		// Editable comments (mFlagEdit 1) show delete and turn the reply icon into an edit icon
		// tagged ACT_EDIT. Each branch sets icon, tag and visibility again because rows are
		// recycled.
		if (mValues.get(position).mFlagEdit == 1) {
			holder.mImageDel.setVisibility(View.VISIBLE);
			holder.mImageReply.setImageResource(R.drawable.ic_comment_edit);			
			holder.mImageReply.setTag(ACT_EDIT);
			holder.mImageReply.setVisibility(View.VISIBLE);
		} else {
			// Non-editable comments whose login equals mLogin get neither control; INVISIBLE keeps
			// their space, so the row layout does not shift.
			if (mValues.get(position).mLogin.equals(mLogin)) {
				holder.mImageDel.setVisibility(View.INVISIBLE);
				holder.mImageReply.setVisibility(View.INVISIBLE);
			} else {
				holder.mImageDel.setVisibility(View.INVISIBLE);
				holder.mImageReply.setImageResource(R.drawable.ic_comment_reply);			
				holder.mImageReply.setTag(ACT_REPLY);
				holder.mImageReply.setVisibility(View.VISIBLE);
			}
		}
		
		String image_str = mValues.get(position).mImage;
		int image_len = image_str.length();		
		
		// short image strings are indexes into the built-in avatar set
		if (image_str.equals(""))
			holder.mImageIcon.setImageResource(R.drawable.ic_user_null);
		else if (image_len < 3) {
			// Same avatar rule as the friend list: a one- or two-character string indexes
			// AvatarKitAdapter.IMAGES. Unparsable or out-of-range values get the blank avatar, as
			// do strings of three or more characters.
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
						
		rowView.setTag(holder);
	    return rowView;
	}
	
	/**
	 * Reloads all comments for this game from DataSource into the shared list, then redraws;
	 * clearing mFlagProcess here re-enables paging.
	 */
	public void refresh(boolean pFlagFirstPage) {
		mValues.clear();
    	mValues.addAll(DataSource.getComments(mGameId));
    	notifyDataSetChanged();
		
    	// The cache is re-read because the request behind these comments may have stored a new
    	// last id and parent.
    	mCache = DataSource.getCache2(TAB_GAME_COMMENTS);
		// The first load after install makes the cache row the constructor found missing.
		if (mCache != null) mListView.setOnScrollListener(mOnScrollListener);
		mFlagProcess = false;
	}
	
	private View.OnClickListener mOnRowClickListener = new View.OnClickListener() {	    
		public void onClick(final View v) {
			int position = mListView.getPositionForView(v);
			Log.d("test5", "Click row - " + String.valueOf(mValues.get(position).mId));
		}
	};
	
	
	private View.OnClickListener mOnBtnReplyClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			int position = mListView.getPositionForView(v);
			int act = (Integer) v.getTag();
			
			// Replies are addressed to the comment's mParentId, so replying to a reply stays in
			// the same thread; edit passes the current text and the comment's own id.
			if (act == ACT_REPLY)
				mFragment.replyComment(mValues.get(position).mParentId, mValues.get(position).mLogin);			
			else if (act == ACT_EDIT)					
				mFragment.editComment(mValues.get(position).mMsg, mValues.get(position).mId);			
		}
	};
	
	private View.OnClickListener mOnBtnDelClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			int position = mListView.getPositionForView(v);
			// Delete only asks the fragment to confirm; the adapter changes no data itself.
			mFragment.delCommentDialog(mValues.get(position).mId);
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
	    	// load the next page once the end of the list is reached
	    	if ((mCache.hasNextPage()) &&	    		
	    		(!mFlagProcess) &&
	    		(visibleItemCount > 0) &&
	    		(firstVisibleItem + visibleItemCount == totalItemCount))
	    	{
				// Set before sending so further onScroll calls skip until refresh() clears it.
				// Example: with 30 rows, first visible 24 and 6 visible, 24 + 6 == 30, so a
				// request is sent.
				mFlagProcess = true;
		    	// Paging is by cursor: the request carries the last comment id and its parent from
		    	// the cache, not a page number.
		    	Request request = TGRequestFactory.getGameComment(mToken, mGameId, mCache.getLastId(), mCache.getLastParent());
			    mFragment.mRequestManager.execute(request, mFragment);
			    mFragment.mRequestList.add(request);
	    	}
	    }
	  };
	
	
	/**
	 * Views found once per inflated row and kept in the row's tag for reuse.
	 */
	protected static class RowViewHolder {
		public ImageView mImageIcon;
		public ImageView mImageReply;
		public ImageView mImageDel;
		public TextView mTextName;
		public TextView mTextMsg;
		public TextView mTextDate;
		public LinearLayout mRegionAll;
		public int mItem;		
	}
	

}
