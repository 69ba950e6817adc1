/*
 * Assembles a game's detail record from one server JSON object: buttons, category vote counts,
 * label counts, comment count and company, plus two display captions. Each caption comes from a
 * confirmed value in the JSON when present, mapped through the caption arrays of
 * GameDescrFragment. Otherwise it is derived from the vote data. The record travels between
 * components as a Parcelable whose write and read orders mirror each other.
 */
package com.jalviria.topgames.Descr;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalviria.topgames.Fragments.GameDescrFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDescr implements Parcelable {
	public List<GameBtnDescr> mBtns;
	public ArrayList<GameCategoryDescr> mCategories;
	public String mCategoryCaption;
	public String mLabelCaption;
	public ArrayList<GameLabelDescr> mLabels;
	public int mCommentCount;
	public int mCompanyId;
	public String mCompany;
	
	public GameDescr() {
	}

	/**
	 * Failures inside the button, category and label arrays are logged and skipped, but a missing
	 * cmt_count, g_company_id or g_company throws JSONException.
	 */
	public static GameDescr parseJSONObj(JSONObject obj) throws JSONException {
		GameDescr rec = new GameDescr();
		rec.mCategories = null;
		rec.mLabels = null;
		rec.mCategoryCaption = null;
		rec.mLabelCaption = null;
		// Starts as an empty list, so mBtns stays non-null if the buttons are absent or their parse
		// throws.
		rec.mBtns = new ArrayList<GameBtnDescr>();
		JSONArray json_arr_btn = obj.optJSONArray("btn");
		try {
			if (json_arr_btn != null) rec.mBtns = GameBtnDescr.parseJSONArr(json_arr_btn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// mCategories stays null when the key is absent, and without a confirmed category that
		// leaves mCategoryCaption null as well.
		if (obj.has("category")) {
			JSONArray json_arr_category = obj.optJSONArray("category");
			try {
				rec.mCategories = GameCategoryDescr.parseJSONArr(json_arr_category);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// confirmed categories come with an offset of 2000, confirmed labels with 3000
		if (obj.has("category_confirm")) {
			Integer category = obj.optInt("category_confirm");
			int category_max = GameDescrFragment.mCaptionCategory.length - 1;
			// With five captions, for example, accepted values are 2000 to 2004 and 2003 selects
			// caption 3; any other value leaves the caption to be derived below.
			if (category != null && category >= 2000 && category <= category_max + 2000) {
				rec.mCategoryCaption = GameDescrFragment.mCaptionCategory[category - 2000];
			}
		}
		if (obj.has("label")) {
			JSONArray json_arr_labal = obj.optJSONArray("label");
			try {
				rec.mLabels = GameLabelDescr.parseJSONArr(json_arr_labal);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		StringBuffer label_builder; 
		if (obj.has("label_confirm")) {
			JSONArray arr = obj.optJSONArray("label_confirm");
			if (arr != null && arr.length() > 0){
				label_builder = new StringBuffer();
				try {
					int len = arr.length();
					int label_max = GameDescrFragment.mCaptionLabel.length - 1;
					for(int i=0;i<len;i++){
						// Values outside 3000 to 3000 plus the last caption index are skipped, and
						// the rest are joined with commas, e.g. [3001, 3004] gives captions 1 and
						// 4.
						if (arr.getInt(i) >= 3000 && arr.getInt(i) <=  label_max+3000 ){
							if (label_builder.length()>0) label_builder.append(", ");
							label_builder.append(GameDescrFragment.mCaptionLabel[arr.getInt(i)-3000]);							
						}
					}
					rec.mLabelCaption = label_builder.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			
		}
		// Fallback: joins the captions of every category flagged best, skipping concepts beyond
		// the caption array; a tie lists each tied category.
		if (rec.mCategoryCaption == null){
			StringBuffer category_builder = new StringBuffer();
			if (rec.mCategories != null){				
				int len = rec.mCategories.size(); 
				int category_max = GameDescrFragment.mCaptionCategory.length - 1;
				for(int i=0;i<len;i++){
					GameCategoryDescr category = rec.mCategories.get(i);
					if (category.mFlagBest && category.mConcept<=category_max){
						if (category_builder.length()>0) category_builder.append(", ");
						category_builder.append(GameDescrFragment.mCaptionCategory[category.mConcept]);
					}
				}
				rec.mCategoryCaption = category_builder.toString(); 
			}
		}
		// Fallback: keeps labels whose count is strictly above half the largest count, e.g. counts
		// 10, 6 and 5 keep the first two, since 5 is not above 5.0.
		if (rec.mLabelCaption == null){
			label_builder = new StringBuffer();
			int max_count = 0;
			if (rec.mLabels != null){
				for(GameLabelDescr label : rec.mLabels){
					if (label.mCount > max_count){ 
						max_count = label.mCount;
					}
				}
				int len = rec.mLabels.size(); 
				int label_max = GameDescrFragment.mCaptionLabel.length - 1;
				for(int i=0;i<len;i++){
					GameLabelDescr label = rec.mLabels.get(i);
					// Dividing by 2f keeps the half exact, so a maximum of 7 gives 3.5: a count of
					// 3 is excluded and 4 is kept.
					if (label.mConcept<=label_max && label.mCount > max_count / 2f){
						if (label_builder.length()>0) label_builder.append(", ");
						label_builder.append(GameDescrFragment.mCaptionLabel[label.mConcept]);
					}
				}
				rec.mLabelCaption = label_builder.toString();
			}	
		}		
		rec.mCommentCount = obj.getInt("cmt_count"); 		
		rec.mCompanyId = obj.getInt("g_company_id"); 
		rec.mCompany = obj.getString("g_company"); 
		return rec;
	}


	private static String getLabelString(JSONArray pJSONArr) throws JSONException {
		StringBuffer str_builder = new StringBuffer();
		int len = pJSONArr.length(); 
		for(int i=0; i<len; i++){
			int val = pJSONArr.getInt(i);
			if (i>0) str_builder.append(", "); 
			str_builder.append(GameDescrFragment.mCaptionCategory[val-3000]);
		}
		return str_builder.toString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The read order in the private constructor must match.
		dest.writeList(mBtns);
		dest.writeList(mCategories);
		dest.writeList(mLabels);
		dest.writeString(mLabelCaption);
		dest.writeInt(mCompanyId);
		dest.writeString(mCompany);
		dest.writeString(mCategoryCaption);
		dest.writeInt(mCommentCount);
	}

	public static final Parcelable.Creator<GameDescr> CREATOR = new Parcelable.Creator<GameDescr>() {
		public GameDescr createFromParcel(Parcel in) {
			return new GameDescr(in);
		}

		public GameDescr[] newArray(int size) {
			return null;
		}
	};

	@SuppressWarnings("unchecked")
	private GameDescr(Parcel in) {
		// readArrayList with this class's loader rebuilds the button, category and label lists;
		// the unchecked casts assume the element types written earlier.
		mBtns = in.readArrayList(getClass().getClassLoader());
		mCategories = in.readArrayList(getClass().getClassLoader());
		mLabels = in.readArrayList(getClass().getClassLoader());
		mLabelCaption = in.readString();
		mCompanyId = in.readInt();
		mCompany = in.readString(); 
		mCategoryCaption = in.readString();
		mCommentCount = in.readInt();
	}
}
