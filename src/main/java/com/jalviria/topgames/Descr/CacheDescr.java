/*
 * Keeps a page counter and a next-page flag. The flag is restored from a cursor row and written
 * back as ContentValues under c_page and c_flag_next.
 */
package com.jalviria.topgames.Descr;

import android.content.ContentValues;
import android.database.Cursor;

public class CacheDescr {
	private int mPage = 0;
	private boolean mNextPage = false;
		
	public CacheDescr(){
	}
	
	public static CacheDescr parseCursor(Cursor pCursor){
		CacheDescr rec = new CacheDescr();
		rec.mPage = pCursor.getInt(0);
		// Column 1 is read as a 0/1 flag, the same encoding hasNextPageInt produces for toCV.
		rec.mNextPage = (pCursor.getInt(1) == 1);
		return rec;
	}
	
	public ContentValues toCV(){
		ContentValues cv = new ContentValues();
		cv.put("c_page", getLastPage());
		cv.put("c_flag_next", hasNextPageInt());
		return cv;
	}

	public void setCache(CacheDescr pCache){
		mPage = pCache.mPage;
		mNextPage = pCache.mNextPage;
	}
	
	/**
	 * Unlike the field defaults, reset leaves the flag true, so a reset cache reports a next page
	 * from page 0.
	 */
	public void reset(){
		mPage = 0;
		mNextPage = true;
	}

	public void setNextPage(boolean pNextPage){
		mNextPage = pNextPage;
	}
	
	public int getLastPage(){
		return mPage;
	}

	public boolean hasNextPage(){
		return mNextPage;
	}
	
	public int hasNextPageInt(){
		return (mNextPage ? 1 : 0);
	}
	
	public void incPage(){
		mPage++;
	}
}
