/*
 * A profile settings screen that lists five buttons through ProfileAdapter, with the last one
 * showing the user's avatar. The only server call made here toggles whether the user's games are
 * shown. Its result is saved through DataSource and the list is refreshed. On each resume the
 * adapter refreshes and the avatar button's image is rebuilt from the stored avatar value.
 * getAvatarRes maps that stored value to a drawable.
 */
package com.jalviria.topgames.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalviria.topgames.Adapter.AvatarKitAdapter;
import com.jalviria.topgames.Adapter.ProfileAdapter;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.BtnDescr;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.jalviria.topgames.util.RequestFragment;

import java.util.ArrayList;
import java.util.List;

public final class ProfileSettingsFragment extends RequestFragment  implements RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener{
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	private ProfileAdapter mAdapter;
	private List<BtnDescr> mValues;
	
	public static final int DIALOG_CHANGE_LOGIN = 201;
	public static final int DIALOG_SET_EMAIL = 202;
	public static final int DIALOG_CONFIRM_EMAIL = 203;
	public static final int DIALOG_LOGIN = 204;
	public static final int DIALOG_CONFIRM_LOGIN = 205;
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListView list_view = (ListView) getView().findViewById(R.id.list);
		
		// Items are added in id order 0 to 4, and onResume relies on position 4 being the avatar
		// button.
		mValues = new ArrayList<BtnDescr>();
		mAdapter = new ProfileAdapter(this, list_view, mValues);
		
		mAdapter.add(new BtnDescr(0, getResources().getDrawable(R.drawable.ic_games_1), getString(R.string.btn_profile_game_visible), ""));
		mAdapter.add(new BtnDescr(1, getResources().getDrawable(R.drawable.ic_user), getString(R.string.btn_profile_change_login), ""));
		mAdapter.add(new BtnDescr(2, getResources().getDrawable(R.drawable.ic_mail), getString(R.string.btn_profile_change_email), ""));
		mAdapter.add(new BtnDescr(3, getResources().getDrawable(R.drawable.ic_login), getString(R.string.btn_profile_login), ""));
		mAdapter.add(new BtnDescr(4, getResources().getDrawable(getAvatarRes(DataSource.getAvatar())), getString(R.string.btn_profile_avatar), ""));
		
		mAdapter.refresh();
		list_view.setAdapter(mAdapter);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.profile, container, false);
	}
	
	public void onPause() {
		super.onPause();
	}
	/**
	 * onResume follows onActivityCreated in the lifecycle, so mAdapter is already built here.
	 */
	public void onResume() {
		super.onResume();
		mAdapter.refresh();
		
		BtnDescr item = mAdapter.getItem(4);
		// The avatar is re-read from DataSource on every resume, so a change made on another
		// screen is picked up.
		item.mImage = getResources().getDrawable(getAvatarRes(DataSource.getAvatar()));
	}
	
	/**
	 * The flag value is forwarded unchanged; the stored value is updated only once the server
	 * answers.
	 */
	public void setFlagShowGames(int pFlag){
		Request request = TGRequestFactory.controlFlagShowGames(getToken(), pFlag);
		mRequestManager.execute(request, this);
		mRequestList.add(request);
	}
	
	
	public void updateFromServer() {
		showLoading();
	}
	
	/////////////////////////////////////////////////////////////
	//// Callbacks
	public void connectionErrorDialogCancel(Request request) {
	}

	public void connectionErrorDialogRetry(Request request) {
	}
	
	public void onRequestFinished(Request request, Bundle resultData) {
		// Only the show-games request is handled; the stored flag comes from the response bundle.
		if(request.getRequestType() == TGRequestFactory.REQUEST_TYPE_USER_FLAG_SHOW_GAMES){
			DataSource.controlFlagShowMyGames(resultData.getInt("com.control.game.flag_show_games"));
			mAdapter.refresh();
		}
	}
	
	public void onRequestConnectionError(Request request, int statusCode) {
		// Only the show-games request reports a connection failure, as a long centered toast.
		if(request.getRequestType() == TGRequestFactory.REQUEST_TYPE_USER_FLAG_SHOW_GAMES){
			Toast toast = Toast.makeText(getActivity(), R.string.msg_error_inet, 
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	public void onRequestDataError(Request request) {
		hideLoading();
		Log.d("connect", "onRequestDataError");
	}

	public void onRequestCustomError(Request request, Bundle resultData) {
		hideLoading();
		Log.d("connect", "onRequestCustomError");
	}
	
	
	/**
	 * Empty or 3+ character values give the null avatar. A 1 or 2 character value is parsed as an
	 * index into AvatarKitAdapter.IMAGES, so "3" gives IMAGES[3]. Non-numeric text such as "ab"
	 * fails parsing, and an index outside the array such as "-1" throws; both fall back to the
	 * null avatar.
	 */
	public Integer getAvatarRes(String user_image){
		Integer image_res;
		if(user_image.equals("")){
			image_res = R.drawable.ic_user_null;
		}else if(user_image.length() < 3){
			try{
				int image_id = Integer.parseInt(user_image);
				try{
					image_res = AvatarKitAdapter.IMAGES[image_id];
				}catch(Exception e){
					e.printStackTrace();
					image_res = R.drawable.ic_user_null;
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
				image_res = R.drawable.ic_user_null;
			}
		}else{
			image_res = R.drawable.ic_user_null;
		}
		return image_res;
	}
	
}
