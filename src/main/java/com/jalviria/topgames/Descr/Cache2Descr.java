/*
 * Tracks paging state for a comment list: the last parent and id reached, and whether another page
 * follows. The state is loaded from a cursor row or reset to its start values.
 */
package com.jalviria.topgames.Descr;

import static com.jalviria.topgames.TGService.TGConstant.GAME_COMMENT_MAX;

import android.database.Cursor;

public class Cache2Descr {
	private int mParent;
	private int mId;
	private int mNextPage;
		
	public Cache2Descr(){
		reset();
	}
	
	public static Cache2Descr parseCursor(Cursor pCursor){
		Cache2Descr rec = new Cache2Descr();
		rec.mParent = pCursor.getInt(0);
		rec.mId = pCursor.getInt(1);
		rec.mNextPage = pCursor.getInt(2);
		return rec;
	}

	public void reset(){
		mParent = GAME_COMMENT_MAX;
		mId = 0;
		mNextPage = 1;
	}

	public void setNextPage(int pNextPage){
		mNextPage = pNextPage;
	}
	
	public void setCurrentState(int pId, int pParent){
		mParent = pParent;
		mId = pId;
	}
	

	public int getLastParent(){
		return mParent;
	}
	
	public int getLastId(){
		return mId;
	}
	
	/**
	 * Only the value 1 counts as a next page; reset stores 1, so a fresh instance reports true.
	 */
	public boolean hasNextPage(){
		return (mNextPage == 1);
	}
}
