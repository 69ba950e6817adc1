/*
 * Shows a game's comments in a list, with a text field under it for posting, editing, replying to
 * and deleting comments. mComment is a draft shared by the buttons and by editComment,
 * replyComment, delCommentDialog and delComment. A non-empty mMsg marks an edit of mId, and
 * mParentId picks the comment being answered. An id of -1 with empty text means a new top-level
 * comment. Each send, edit or delete result queues a fresh comment request. Every finished request
 * refreshes the adapter, and also the next-page indicator from the comments cache. The adapter
 * starts from comments stored locally, so the list has content before the server answers.
 */
package com.jalviria.topgames.Fragments;

import static com.jalviria.topgames.TGService.TGConstant.ERROR_COMMENT_EXIST_CHILD;
import static com.jalviria.topgames.TGService.TGConstant.ERROR_COMMENT_NO_PARENT;
import static com.jalviria.topgames.TGService.TGConstant.GAME_COMMENT_MAX;
import static com.jalviria.topgames.TGService.TGConstant.TAB_GAME_COMMENTS;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.jalviria.topgames.Adapter.GameCommentsAdapter;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.Cache2Descr;
import com.jalviria.topgames.Descr.GameCommentDescr;
import com.jalviria.topgames.Descr.TopGamesDescr;
import com.jalviria.topgames.Dialog.DeleteCommentDialog;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.jalviria.topgames.util.RequestListFragment;

public final class GameCommentsFragment extends RequestListFragment implements RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener {
	private TopGamesDescr mGame;
	
    private EditText mTextPost;
    private ImageView mBtnClear;
    
    private GameCommentDescr mComment;
    /**
     * Cache entry for the comments tab. It is read again on each finished request to decide
     * whether the next-page indicator shows.
     */
    private Cache2Descr mCacheComment;
    
    /**
     * Text captured when send is pressed; the field itself is cleared right after the request is
     * queued.
     */
    private String mTextPostStr;
    private GameCommentsAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        showLoading();
        
        mGame = getArguments().getParcelable("game");
        
        // The draft starts as a new top-level comment: parent -1, id -1 and empty text.
        mComment = new GameCommentDescr();
        mComment.mParentId = -1;
        mComment.mId = -1;
        mComment.mMsg = "";
        
        showLoading();
        
        // The adapter receives this fragment, the list view and the comments stored locally for
        // this game, before any server result is in.
        mAdapter = new GameCommentsAdapter(getToken(), this, getActivity(), mListView, DataSource.getComments(mGame.mId), mGame.mId, getLogin());
        mListView.setAdapter(mAdapter); 
        
        updateFromServer();
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {     
    	View view = inflater.inflate(R.layout.tab_list, container, false);
    	
    	LinearLayout region_send = (LinearLayout)view.findViewById(R.id.region_send);
    	// The send region of the shared list layout is turned on for this fragment.
    	region_send.setVisibility(View.VISIBLE);
    	        
        mListView = (ListView)view.findViewById(R.id.listview);
        
        mRegionBar = (LinearLayout)view.findViewById(R.id.region_bar);        
        mBar = (ProgressBar)view.findViewById(R.id.bar);   
        
        mTextPost = (EditText)view.findViewById(R.id.edit_send);
        
        mBtnClear = (ImageView)view.findViewById(R.id.image_clear);
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Clearing drops any pending edit or reply target along with the text, and
            	// restores the plain hint.
            	mComment.mParentId = -1;
            	mComment.mId = -1;
            	mComment.mMsg = "";
            			            
            	mTextPost.setHint(getResources().getText(R.string.hint_comment));
            	mTextPost.setText("");
            }
        });
        
        ImageView btn_send = (ImageView)view.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mTextPostStr = mTextPost.getText().toString();
            	// An empty field sends nothing and shows an error toast; the draft is kept.
            	if (!mTextPostStr.equals("")) {
            		Request request;
            		
            		// a non-empty message means an existing comment is being edited
            		if (!mComment.mMsg.equals(""))
            			request = TGRequestFactory.editComment(getToken(), mComment.mId, mTextPostStr);
            		else
            			request = TGRequestFactory.sendComment(getToken(), mGame.mId, mTextPostStr, mComment.mParentId);
            		
            		// The draft is reset right after queuing and before the result arrives, so an
            		// edit or reply target applies to this one send only.
            		showLoading();
            		mRequestManager.execute(request, GameCommentsFragment.this);
	                mRequestList.add(request);
	                
	                mComment.mParentId = -1;
	            	mComment.mId = -1;
	            	mComment.mMsg = "";
	            	
	            	mTextPost.setHint(getResources().getText(R.string.hint_comment));
	            	mTextPost.setText("");
            	}
            	else
            		Toast.makeText(getActivity(), getString(R.string.msg_error_null), Toast.LENGTH_LONG).show();
            }
        });
        
        return view;
    }
    
    @Override
    public void showLoadingNextOnCache() {
        // The next-page indicator shows only when a cache entry exists and reports a next page; a
        // missing entry hides it.
        mCacheComment = DataSource.getCache2(TAB_GAME_COMMENTS);
        if (mCacheComment != null && mCacheComment.hasNextPage())
        	showLoadingNext();
        else
        	hideLoadingNext();
    }
    
    @Override
    public void onPause() {
        super.onPause();         
    }

    @Override
    public void onResume() {
        super.onResume();         
    }    
    
    @Override
    public void refresh() {}
	
    /**
     * Puts the draft into edit mode: a non-empty pText makes the next send edit pId. An empty
     * pText would make the send post a new comment instead.
     */
    public void editComment(String pText, int pId) {
    	mComment.mId = pId;
    	mComment.mMsg = pText;    	
    	mTextPost.setText(pText);
    }
    
    /**
     * Records the target id, unless an edit keeps its own, and opens the confirmation dialog; no
     * request is sent here.
     */
    public void delCommentDialog(int pId) {
    	if (mComment.mMsg.equals(""))
    		mComment.mId = pId;    	
    	DeleteCommentDialog.newInstance(pId).show(getFragmentManager(), "dialog_delete_comment");             	
    }
    
    /**
     * Sends the delete without showing the loading bar; the bar appears only when the follow-up
     * reload is queued. An edit in progress is left, so the next text is sent as a new comment.
     */
    public void delComment(int pId) {
    	mComment.mMsg = "";
    	mTextPost.setHint(getResources().getText(R.string.hint_comment));
    	mTextPost.setText("");
    	
    	Request request = TGRequestFactory.delComment(getToken(), pId);
		mRequestManager.execute(request, this);
        mRequestList.add(request);
    }
    
    /**
     * mMsg is cleared too, so a reply started after an edit is sent as a reply.
     */
    public void replyComment(int pParentId, String pUser) {
    	mComment.mParentId = pParentId;
    	mComment.mMsg = "";
    	
    	mTextPost.setText("");
    	mTextPost.setHint(getResources().getText(R.string.hint_comment_reply_to) + pUser);
    }
    
	
    @Override
    public void updateFromServer() {
    	showLoading();
    	    	
        // The initial load passes 10 as the third argument, while every reload after a change
        // passes 1.
        Request request = TGRequestFactory.getGameComment(getToken(), mGame.mId, 10, GAME_COMMENT_MAX);
        mRequestManager.execute(request, this);
        mRequestList.add(request);
    }
    
    @Override
	public void connectionErrorDialogCancel(Request request) {}
    @Override
	public void connectionErrorDialogRetry(Request request) {}
    
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {    	
		// Only a comments result can set this; delete, send and edit results refresh the adapter
		// with false.
		boolean flag_first_page = false;

		if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_GAME_COMMENTS)
			flag_first_page = resultData.getBoolean("first_page");
		else if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_DEL_COMMENT) {
			// Each change is followed by a new comments request, whose own result later comes back
			// through the comments branch.
			Request commentsRequest = TGRequestFactory.getGameComment(getToken(), mGame.mId, 1, GAME_COMMENT_MAX);
	        mRequestManager.execute(commentsRequest , this);
	        mRequestList.add(commentsRequest);
	        
	        // A result without code_comment yields -1, which shows no toast unless -1 equals the
	        // error constant.
	        int code = resultData.getInt("code_comment", -1);
	        if (code == ERROR_COMMENT_EXIST_CHILD)
	        	Toast.makeText(getActivity(), getString(R.string.msg_error_comment_del_child), Toast.LENGTH_LONG).show();
		}
		else if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_SEND_COMMENT) {
			Request commentsRequest = TGRequestFactory.getGameComment(getToken(), mGame.mId, 1, GAME_COMMENT_MAX);
	        mRequestManager.execute(commentsRequest , this);
	        mRequestList.add(commentsRequest);
	        
	        int code = resultData.getInt("code_comment", -1);
	        // The draft was already reset at send time. This clears anything the user has typed
	        // since then and restores the plain hint.
	        if (code == ERROR_COMMENT_NO_PARENT) {
	        	mTextPost.setHint(getResources().getText(R.string.hint_comment));
	        	mTextPost.setText("");
	        	
	        	Toast.makeText(getActivity(), getString(R.string.msg_error_comment_no_parent), Toast.LENGTH_LONG).show();
	        }
		}
		else if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_EDIT_COMMENT) {
			Request commentsRequest = TGRequestFactory.getGameComment(getToken(), mGame.mId, 1, GAME_COMMENT_MAX);
	        mRequestManager.execute(commentsRequest , this);
	        mRequestList.add(commentsRequest);
	        
	        int code = resultData.getInt("code_comment", -1);
	        if (code == ERROR_COMMENT_EXIST_CHILD)
	        	Toast.makeText(getActivity(), getString(R.string.msg_error_comment_edit_child), Toast.LENGTH_LONG).show();
		}
		
		// Runs for every request type, so the adapter and indicator update once for the change
		// result and again for its reload.
		showLoadingNextOnCache();		
		mAdapter.refresh(flag_first_page);
		
		// The bar is hidden here for every result, including one that has just queued a reload.
		hideLoading();

    	Log.d("connect", "onRequestFinished");
    }

    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        // Errors hide both bars and show no message.
        hideLoading();
        hideLoadingNext();
                
        Log.d("connect", "onRequestConnectionError");
    }

    @Override
    public void onRequestDataError(Request request) {    	
        hideLoading();
        hideLoadingNext();        
                
        Log.d("connect", "onRequestDataError");
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        hideLoading();
        hideLoadingNext();
        
        Log.d("connect", "onRequestCustomError");            
    }
}
