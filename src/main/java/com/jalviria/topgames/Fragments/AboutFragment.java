/*
 * Shows an about screen as a three-row table (rate, feedback, social page) and turns a row tap
 * into an outgoing intent chosen by the row index.
 */
package com.jalviria.topgames.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.dina.ui.widget.UITableView;

import com.jalviria.topgames.R;

public final class AboutFragment extends Fragment {

	UITableView mTableView;
	OnItemClickListner mOnItemClickListner;
	/**
	 * These row indexes must follow the order of the addBasicItem calls in onCreateView, because
	 * the click handler receives only the index.
	 */
	public static final int BTN_RATE = 0;
	public static final int BTN_MAIL = 1;
	public static final int BTN_VK = 2;

	public AboutFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about, container, false);
		mTableView = (UITableView) view.findViewById(R.id.tableView);
		mOnItemClickListner = new OnItemClickListner();
		mTableView.setClickListener(mOnItemClickListner);
		mTableView.addBasicItem(R.drawable.ic_star2, getString(R.string.btn_about_rate),
				getString(R.string.hint_btn_rate));
		mTableView.addBasicItem(R.drawable.ic_feedback, getString(R.string.btn_about_feedback),
				getString(R.string.hint_btn_feedback));
		mTableView.addBasicItem(R.drawable.ic_vk, getString(R.string.btn_about_vk), getString(R.string.hint_btn_vk));
		mTableView.commit();

		return view;
	}

	private class OnItemClickListner implements UITableView.ClickListener {
		@Override
		public void onClick(final int index) {

			// An index outside the three constants starts nothing.
			if (index == BTN_RATE) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Both link rows open a URL from string resources with ACTION_VIEW, leaving the
				// choice of handling app to the system.
				intent.setData(Uri.parse(getString(R.string.app_link)));
				startActivity(intent);
			} else if (index == BTN_MAIL) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// EXTRA_EMAIL takes a String array of recipients, so the single address is wrapped
				// in a one-element array.
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.app_email) });
				startActivity(intent);
			} else if (index == BTN_VK) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getString(R.string.app_vk)));
				startActivity(intent);
			}
		}
	}
}
