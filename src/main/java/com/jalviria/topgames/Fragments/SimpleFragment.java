/*
 * Builds a read-only table screen from string-array resources, choosing the arrays by an integer
 * "type" argument. onCreate reads the argument first, so onCreateView can pick one of five content
 * branches, add one row per array entry to a UITableView and commit it. Only the users-help
 * content installs a click listener, and its taps switch tabs on the hosting HelpActivity.
 */
package com.jalviria.topgames.Fragments;

import static com.jalviria.topgames.TGService.TGConstant.TAB_HELP_GAMES;
import static com.jalviria.topgames.TGService.TGConstant.TAB_HELP_MEDALS;
import static com.jalviria.topgames.TGService.TGConstant.TAB_HELP_USERS;
import static com.jalviria.topgames.TGService.TGConstant.TAB_USED;
import static com.jalviria.topgames.TGService.TGConstant.TAB_VERSION;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.dina.ui.widget.UITableView;
import br.com.dina.ui.widget.UITableView.ClickListener;

import com.jalviria.topgames.Activity.HelpActivity;
import com.jalviria.topgames.R;

public final class SimpleFragment extends Fragment  
{  
    /**
     * Content selector read from the "type" argument and compared against the TAB_ ids in
     * TGConstant.
     */
    int mType;
    UITableView mTableView;
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);

        // Throws if no arguments were set, because getArguments() is then null; a missing key
        // gives 0, which matches no branch below, so the table is committed with no rows.
        mType = getArguments().getInt("type", 0);
    } 
    
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  
    {
        View rootView = inflater.inflate(R.layout.simple_table, container, false); 
        mTableView = (UITableView)rootView.findViewById(R.id.tableView);     

        if (mType == TAB_HELP_GAMES)
        {
            String []caption = getActivity().getResources().getStringArray(R.array.help_games_caption);
            String []value = getActivity().getResources().getStringArray(R.array.help_games_value);
            TypedArray icon = getActivity().getResources().obtainTypedArray(R.array.help_games_icon);

    	    // caption, value and icon are parallel arrays read with the same index i, so value and
    	    // icon need at least caption.length entries; a missing icon entry yields -1 from
    	    // getResourceId.
    	    int len = caption.length;
    	    for (int i = 0; i < len; i++) 
    	    {
    	    	mTableView.addBasicItem(icon.getResourceId(i, -1), caption[i], value[i], false, false, false);
    	    }
    	    // The TypedArray goes back to the system pool here and must not be read afterwards.
    	    icon.recycle();
        }
        else if (mType == TAB_HELP_USERS)
        {
            String []caption = getActivity().getResources().getStringArray(R.array.help_users_caption);
            String []value = getActivity().getResources().getStringArray(R.array.help_users_value);
            TypedArray icon = getActivity().getResources().obtainTypedArray(R.array.help_users_icon);

    		mTableView.setClickListener(new OnItemClickListener());

    		// The first three rows are added one by one with flags that differ from the rest, and
    		// rows 0 and 2 are the entries OnItemClickListener acts on, so these arrays need at
    		// least three entries.
    		mTableView.addBasicItem(icon.getResourceId(0, -1), caption[0], value[0], true, true, false);
    		mTableView.addBasicItem(icon.getResourceId(1, -1), caption[1], value[1], true, false, false);
    		mTableView.addBasicItem(icon.getResourceId(2, -1), caption[2], value[2], true, true, false);
            
    	    int len = caption.length;
    	    // The remaining rows start at index 3 and use the same all-false flags as the other
    	    // content types.
    	    for (int i = 3; i < len; i++) 
    	    {
    	    	mTableView.addBasicItem(icon.getResourceId(i, -1), caption[i], value[i], false, false, false);
    	    }
    	    icon.recycle();
        }
        else if (mType == TAB_HELP_MEDALS)
        {
        	String []caption = getActivity().getResources().getStringArray(R.array.help_medal_caption);
            String []value = getActivity().getResources().getStringArray(R.array.help_medal_value);
            TypedArray icon = getActivity().getResources().obtainTypedArray(R.array.help_medal_icon);

    	    int len = caption.length;
    	    for (int i = 0; i < len; i++) 
    	    {
    	    	mTableView.addBasicItem(icon.getResourceId(i, -1), caption[i], value[i], false, false, false);
    	    }
    	    icon.recycle();
        }
        else if (mType == TAB_VERSION)
        {
            String []caption = getActivity().getResources().getStringArray(R.array.version_caption);
            String []value = getActivity().getResources().getStringArray(R.array.version_value);

    	    int len = caption.length;
    	    for (int i = 0; i < len; i++) 
    	    {
    	    	// Version and used content has no icon array, so the overload without an icon is
    	    	// used.
    	    	mTableView.addBasicItem(caption[i], value[i], false, false, false);
    	    }
        }
        else if (mType == TAB_USED)
        {
            String []caption = getActivity().getResources().getStringArray(R.array.used_caption);
            String []value = getActivity().getResources().getStringArray(R.array.used_value);

    	    int len = caption.length;
    	    for (int i = 0; i < len; i++) 
    	    {
    	    	mTableView.addBasicItem(caption[i], value[i], false, false, false);
    	    }
        }
        
		// Runs for every type, unmatched ones included, after all rows have been added.
		mTableView.commit();

        return rootView;  
    }  

    /**
     * Routes taps from the users-help table: index 0 opens tab 0 and index 2 opens tab 3 of
     * HelpActivity, and other indices do nothing. The cast fails if the host activity is not a
     * HelpActivity.
     */
    private class OnItemClickListener implements ClickListener 
    {
		@Override
		public void onClick(int index) 
		{
			if (mType == TAB_HELP_USERS)
			{
				if (index == 0)			((HelpActivity)getActivity()).setCurrentTab(0);
				else if (index == 2)	((HelpActivity)getActivity()).setCurrentTab(3);
			}
		}
	}
}
