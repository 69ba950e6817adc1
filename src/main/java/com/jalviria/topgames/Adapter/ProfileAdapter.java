/*
 * Shows the profile settings list, where each row comes from a BtnDescr and is filled from the
 * user returned by DataSource.isLogin() and the show-my-games flag from
 * DataSource.getFlagShowMyGames(). getView picks the row's layout by the descriptor's mId. Two
 * click listeners are shared by every row: one opens the editing or confirmation activities, and
 * the other hands a toggled flag back to ProfileSettingsFragment. The click handlers compare the
 * list position, not the mId, with the BTN_ constants, so the list passed in must hold its buttons
 * in the order of those constants. refresh() triggers a rebind, which reruns getView and reads the
 * user and flag again.
 */
package com.jalviria.topgames.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalviria.topgames.Activity.AvatarSelectActivity;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.BtnDescr;
import com.jalviria.topgames.Descr.UserDescr;
import com.jalviria.topgames.Dialog.ChangeLoginActivity;
import com.jalviria.topgames.Dialog.ConfirmEmailActivity;
import com.jalviria.topgames.Dialog.ConfirmLoginActivity;
import com.jalviria.topgames.Dialog.LoginActivity;
import com.jalviria.topgames.Dialog.SetEmailActivity;
import com.jalviria.topgames.Fragments.ProfileSettingsFragment;
import com.jalviria.topgames.R;

import java.util.List;

/**
 * ProfileAdapter
 * - list of profile settings
 */
public class ProfileAdapter extends ArrayAdapter<BtnDescr> {

    /**
     * Button ids, matched against BtnDescr.mId in getView and against the row position in the
     * click handlers, so list position N must hold the button whose id is N.
     */
    public static final int BTN_SHOW_GAMES = 0;
    public static final int BTN_CHANGE_LOGIN = 1;
    public static final int BTN_CHANGE_EMAIL = 2;
    public static final int BTN_LOGIN = 3;
    public static final int BTN_AVATAR = 4;

    private final Context mContext;
    private ListView mListView;
    private List<BtnDescr> mValues;
    private ProfileSettingsFragment mFragment;
    /**
     * Show-games flag as last read by getView for the games row; the region click handler toggles
     * this cached value instead of reading the flag again.
     */
    private int mFalgShowGames;

    /**
     * constructor
     * @param pFragment - current fragment
     * @param pListView - current list view
     * @param pValues - list of profile buttons
     */
    public ProfileAdapter(ProfileSettingsFragment pFragment, ListView pListView, List<BtnDescr> pValues) {
        // The fragment's activity is the context for inflating rows and starting activities, so
        // the fragment must be attached when the adapter is built.
        super(pFragment.getActivity(), R.layout.row_profile, pValues);
        // initialization
        mListView = pListView;
        mValues = pValues;
        mContext = pFragment.getActivity();
        mFragment = pFragment;
    }

    /**
     * GetView realization
     * @param pPosition - row in list
     * @param pConvertView - row in list to recycle
     * @param pParent - parent view group
     * @return changed row
     */
    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        // A recycled row keeps the texts and visibility of whatever button it last showed, which
        // is why each branch below sets the visibility of value, hint and confirm button itself.
        View rowView = pConvertView;
        RowViewHolder holder;
        if (rowView == null) {
            // Get a new instance of the row layout view
            rowView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.row_profile, pParent, false);
            // Hold the view objects in an object,
            // so they don't need to be re-fetched
            holder = new RowViewHolder();
            holder.mPosition = pPosition;
            holder.mImage = (ImageView) rowView.findViewById(R.id.image);
            holder.mTextName = (TextView) rowView.findViewById(R.id.text_name);
            holder.mTextValue = (TextView) rowView.findViewById(R.id.text_value);
            holder.mTextHint = (TextView) rowView.findViewById(R.id.text_hint);
            holder.mBtnConfirm = (Button) rowView.findViewById(R.id.btn_confirm);
            // Listeners are attached once per inflated row; they look up the position from the
            // clicked view, so a recycled row never acts for the item it showed before.
            holder.mBtnConfirm.setOnClickListener(mOnBtnConfirmClickListener);
            holder.mRegionAll = (RelativeLayout) rowView.findViewById(R.id.region_all);
            holder.mRegionAll.setOnClickListener(mOnRegionAllClickListener);
        } else {
            // Avoid re-querying the ui, since it's expensive
            holder = (RowViewHolder) rowView.getTag();
        }
        // insert new data
        holder.mPosition = pPosition;
        // Image and name come from the descriptor; the games branch below may replace the image
        // with one chosen by the flag.
        holder.mImage.setImageDrawable(mValues.get(pPosition).mImage);
        holder.mTextName.setText(mValues.get(pPosition).mName);
        // get current user login parameters
        UserDescr user = DataSource.isLogin();
        // login
        if (mValues.get(pPosition).mId == BTN_CHANGE_LOGIN) {
            // don't need button confirm
            holder.mBtnConfirm.setVisibility(View.GONE);
            // show login
            holder.mTextValue.setText(user.mLogin);
            holder.mTextHint.setVisibility(View.GONE);
            holder.mTextValue.setVisibility(View.VISIBLE);
        // email
        } else if (mValues.get(pPosition).mId == BTN_CHANGE_EMAIL) {
            // mEmailStatus selects the layout: 1 shows the address alone, 0 shows only the hint to
            // set one, and 2 shows the address with the confirm hint and button. Any other value
            // leaves value, hint and button as the recycled row had them.
            if (user.mEmailStatus == 1) {
                // show email
                holder.mTextValue.setText(user.mEmail);
                holder.mTextValue.setVisibility(View.VISIBLE);
                holder.mTextHint.setVisibility(View.GONE);
                holder.mBtnConfirm.setVisibility(View.GONE);
            } else if (user.mEmailStatus == 0) {
                // set email
                holder.mTextHint.setText(R.string.hint_profile_email_no);
                holder.mTextValue.setVisibility(View.GONE);
                holder.mTextHint.setVisibility(View.VISIBLE);
                holder.mBtnConfirm.setVisibility(View.GONE);
            } else if (user.mEmailStatus == 2) {
                // show email and hint - confirm
                holder.mTextValue.setText(user.mEmail);
                holder.mTextHint.setText(R.string.hint_confirm);
                holder.mTextValue.setVisibility(View.VISIBLE);
                holder.mTextHint.setVisibility(View.VISIBLE);
                holder.mBtnConfirm.setVisibility(View.VISIBLE);
            }
        // sign up or sign in
        } else if (mValues.get(pPosition).mId == BTN_LOGIN) {
            // An empty mLoginNew shows the sign-in prompt; a pending new login is shown with the
            // confirm hint and the button whose click opens ConfirmLoginActivity.
            if (user.mLoginNew.equals("")) {
                // show login
                holder.mTextValue.setText(R.string.hint_profile_user_login);
                holder.mTextValue.setVisibility(View.VISIBLE);
                holder.mTextHint.setVisibility(View.GONE);
                holder.mBtnConfirm.setVisibility(View.GONE);
            } else {
                // show new login and hint - confirm
                holder.mTextValue.setText(user.mLoginNew);
                holder.mTextHint.setText(R.string.hint_confirm);
                holder.mTextValue.setVisibility(View.VISIBLE);
                holder.mTextHint.setVisibility(View.VISIBLE);
                holder.mBtnConfirm.setVisibility(View.VISIBLE);
            }
        // games
        } else if (mValues.get(pPosition).mId == BTN_SHOW_GAMES) {
            // get my show games flag
            mFalgShowGames = DataSource.getFlagShowMyGames();
            // Flag 0 shows the games-hidden icon and text plus an explanatory hint; any other
            // value shows the games-visible icon and text with no hint.
            if (mFalgShowGames == 0) {
                // not show my games on page
                holder.mImage.setImageResource(R.drawable.ic_games_0);
                holder.mTextValue.setText(R.string.hint_profile_game_0);
                holder.mTextHint.setText(R.string.hint_profile_game);
                holder.mTextHint.setVisibility(View.VISIBLE);
            } else {
                // show my games on page
                holder.mImage.setImageResource(R.drawable.ic_games_1);
                holder.mTextValue.setText(R.string.hint_profile_game_1);
                holder.mTextHint.setVisibility(View.GONE);
            }
            // dont need button confirm
            holder.mTextValue.setVisibility(View.VISIBLE);
            holder.mBtnConfirm.setVisibility(View.GONE);
        // avatar
        } else if (mValues.get(pPosition).mId == BTN_AVATAR) {
            // dont need value, hint and button confirm
            holder.mTextValue.setVisibility(View.GONE);
            holder.mTextHint.setVisibility(View.GONE);
            holder.mBtnConfirm.setVisibility(View.GONE);
        }
        // update ui
        rowView.setTag(holder);
        return rowView;
    }

    /**
     * ViewHolder for one row in list
     */
    protected static class RowViewHolder {
        int mPosition;
        ImageView mImage;
        TextView mTextName;
        TextView mTextValue;
        TextView mTextHint;
        Button mBtnConfirm;
        RelativeLayout mRegionAll;
    }

    /**
     * Event handler - click on region all
     */
    private View.OnClickListener mOnRegionAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getPositionForView goes up from the clicked region to its row and returns that row's
            // adapter position, or -1 for a view outside the list, which matches no branch.
            int pos = mListView.getPositionForView(v);
            // Rows 1 to 4 start activities. The games row toggles instead: with a cached flag of
            // 0, (0 + 1) % 2 sends 1 to the fragment, and with 1, (1 + 1) % 2 sends 0. The row
            // shows the new value only once getView reads the flag again.
            if (pos == BTN_CHANGE_LOGIN) {
                // change login
                Intent intent = new Intent();
                intent.setClass(mContext, ChangeLoginActivity.class);
                mContext.startActivity(intent);
            } else if (pos == BTN_CHANGE_EMAIL) {
                // set email
                Intent intent = new Intent();
                intent.setClass(mContext, SetEmailActivity.class);
                mContext.startActivity(intent);
            } else if (pos == BTN_LOGIN) {
                // sign up or sign in
                Intent intent = new Intent();
                intent.setClass(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else if (pos == BTN_SHOW_GAMES) {
                // my games on my pages
                mFragment.setFlagShowGames((mFalgShowGames + 1) % 2);
            } else if (pos == BTN_AVATAR) {
                // change avatar
                Intent intent = new Intent();
                intent.setClass(mContext, AvatarSelectActivity.class);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * Event handler - click on button confirm
     */
    private View.OnClickListener mOnBtnConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the email and login rows can show the confirm button, in status 2 and with a
            // pending new login, so these two positions pick the confirmation screen.
            int pos = mListView.getPositionForView(v);
            Intent intent = new Intent();
            if (pos == BTN_CHANGE_EMAIL) {
                // confirm email
                intent.setClass(mContext, ConfirmEmailActivity.class);
            } else if (pos == BTN_LOGIN) {
                // confirm login
                intent.setClass(mContext, ConfirmLoginActivity.class);
            }
            mContext.startActivity(intent);
        }
    };

    /**
     * Rebinds the visible rows, so getView reads the user's login, email status and the show-games
     * flag again.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
