/*
 * Shows a grid of avatars from AvatarKitAdapter. A tap stores the tapped position through
 * DataSource.setAvatar and closes the screen. createIntent builds the intent that opens it.
 */
package com.jalviria.topgames.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalviria.topgames.Adapter.AvatarKitAdapter;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.TGRequestActivity;

public class AvatarSelectActivity extends TGRequestActivity {

	private GridView mGridView;
	private AvatarKitAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avatar_kit);
		
		mGridView = (GridView) findViewById(R.id.gridview); 
		mAdapter = new AvatarKitAdapter(this);
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The raw grid position is stored, so it has to match the order in which
				// AvatarKitAdapter lists its avatars.
				DataSource.setAvatar(position);
				finish();
			}
		});
		
		
	}
	
	public static Intent createIntent(Context context) {
		Intent resultIntent = new Intent(context, AvatarSelectActivity.class);
		// If this screen is already in the task, the screens above it are closed instead of a
		// second copy being stacked on top.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return resultIntent;
	}
	
}
