/*
 * Holds a button's id, image, name and hint as public fields, all set once by the constructor.
 */
package com.jalviria.topgames.Descr;

import android.graphics.drawable.Drawable;

public class BtnDescr {
	public int mId;
	public Drawable mImage;
	public String mName;
	public String mHint;
	
	public BtnDescr(int pId, Drawable pImage, String pName, String pHint){
		mId = pId;
		mImage = pImage;
		mName = pName;
		mHint = pHint;
	}
}
