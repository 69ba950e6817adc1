/*
 * Serves as a base activity for screens that send server requests. onCreate fixes the orientation,
 * creates the request manager and restores the list of requests issued by fragments, which
 * onSaveInstanceState writes back out when the activity is recreated. onResume reloads login and
 * token from DataSource. The options menu shows an alert item only while the static mAlertType is
 * not -1, and selecting it opens the dialog whose id equals mAlertType, built in onCreateDialog.
 */
package com.jalviria.topgames.TGService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.foxykeep.datadroid.requestmanager.Request;
import com.jalviria.topgames.Activity.AboutActivity;
import com.jalviria.topgames.Activity.HelpActivity;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.UserDescr;
import com.jalviria.topgames.R;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.ArrayList;

public class TGRequestActivity extends SherlockFragmentActivity 
{
    public static final String BUNDLE_EXTRA_TAB = "tab";

    public static final int MENU_ACTION_ALERT 	= 10;
    public static final int MENU_ACTION_ABOUT 	= 20;
    public static final int MENU_ACTION_HELP_GAME 	= 30;
    public static final int MENU_ACTION_HELP_USER 	= 40;
    public static final int MENU_ACTION_SHARE 	= 50;
    
    /**
     * Dialog ids for showDialog and onCreateDialog; their values overlap the MENU_ACTION_ ids,
     * which are matched in a separate switch.
     */
    public static final int DIALOG_HELP_MEDALS 	= 30;
    public static final int DIALOG_ERROR_INET 	= 40;
    public static final int DIALOG_ERROR_DB 	= 50;

    public static final int DIALOG_LAST_CHANGES 	= 101;

    private static final String SAVED_STATE_REQUEST_LIST = "savedStateRequestList";
    
    public String        mToken;
    public String        mLogin;

    /**
     * Static, so one value is shared by every instance of this activity and its subclasses and
     * survives recreation while the process lives; -1 means no alert.
     */
    protected static int 	mAlertType = -1;
    
    public TGRequestManager mRequestManager;
    /**
     * Requests issued by fragments such as StickerFragment, kept here so the list outlives a
     * configuration change.
     */
    public ArrayList<Request> mRequestList;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        Log.d("rotate", "TGRequesActivity  onCreate  start");
		
		// Reads a boolean resource, which may differ per configuration, and locks the screen to
		// portrait or landscape to match it.
		boolean bPortrait = getResources().getBoolean(R.bool.orientation_portrait);
		if (bPortrait == true)	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
        mRequestManager = TGRequestManager.from(this);

        if (savedInstanceState != null) {
        	// Restores the list saved in onSaveInstanceState after recreation; a fresh start gets
        	// an empty list instead.
        	mRequestList = savedInstanceState.getParcelableArrayList(SAVED_STATE_REQUEST_LIST);
        } 
        else 
        {
        	mRequestList = new ArrayList<Request>();        	
        }
        
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		
        Log.d("rotate", "TGRequesActivity  onCreate  end");
    }

	@Override    
	protected void onResume() 
	{
		super.onResume();

        Log.d("rotate", "TGRequesActivity  onResume  start");
		
        // *** get previously saved data from db
        UserDescr 	iUser = DataSource.isLogin();
        // mLogin is overwritten only when a user is logged in, so otherwise it keeps its earlier
        // value; the token is refreshed every time.
        if (iUser != null)	mLogin = iUser.mLogin;
		mToken 	= DataSource.getToken();
        Log.d("rotate", "TGRequesActivity  onResume  end");
	}

	public String getToken() 
	{
        // Loads the token lazily if onResume has not filled it yet.
        if (mToken == null) 
        	mToken = DataSource.getToken();
		return mToken;
	}

	public String getLogin() 
	{
		return mLogin;
	}
	
	/**
	 * Must be given the menu being built, because it inflates the share item into it and then
	 * attaches an ACTION_SEND text/plain intent to that item's provider.
	 */
	protected void addMeneShare(Menu menu, String pMsg)
	{
	    ShareActionProvider actionProvider;
	    
		MenuItem menuItem;
	    
		// Inflate the menu from XML
		getSupportMenuInflater().inflate(R.layout.share_action_provider, menu);

		// Without a message, the default text is share_msg followed directly by share_link, with
		// no separator added.
		if (pMsg == null)
		{
			pMsg = getString(R.string.share_msg);
			pMsg += getString(R.string.share_link);
		}
		
		// Get the menu item.
		menuItem 		= menu.findItem(R.id.menu_item_share_action_provider_action_bar);
		
		// Get the provider and hold onto it to set/change the share intent.
		actionProvider = (ShareActionProvider) menuItem.getActionProvider();

		// Names the file where the provider keeps its share history, which it uses to rank share
		// targets.
		actionProvider.setShareHistoryFileName("share_history.xml");

        Intent iSend = new Intent(Intent.ACTION_SEND);
        iSend.setType("text/plain");
        iSend.putExtra(Intent.EXTRA_TEXT, pMsg);
        
        actionProvider.setShareIntent(iSend);
	}

	// saves instance properties to allow orientation change.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    	outState.putParcelableArrayList(SAVED_STATE_REQUEST_LIST, mRequestList);
    }

	protected void showBadDataErrorDialog() {
    }

    // menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        menu.add(0, MENU_ACTION_ALERT, 0, R.string.btn_alert)
        		.setIcon(R.drawable.ic_alert)
        		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }    

    @Override
    public boolean onPrepareOptionsMenu (Menu menu)
    {
    	// Relies on the alert item being at index 0, which holds as long as onCreateOptionsMenu
    	// adds nothing before it.
    	if (mAlertType == -1)			menu.getItem(0).setVisible(false);
    	else							menu.getItem(0).setVisible(true);
    	return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
	boolean 		bResult;
        
        bResult 		= true;
    	Log.d("level", "tut2: " + item.getItemId());
    	Log.d("level", "2130968738");
        switch (item.getItemId()) 
        {
        case MENU_ACTION_ALERT:
        	// mAlertType doubles as the dialog id, so it has to equal one of the DIALOG_ ids
        	// handled in onCreateDialog.
        	showDialog(mAlertType);
        	break;
        case MENU_ACTION_ABOUT:
        	Intent intent;
        	intent 		= AboutActivity.createIntent(this, mAlertType);
            startActivity(intent);
        	break;
        case MENU_ACTION_HELP_GAME:
        	// Both help cases open HelpActivity with mAlertType and a third argument: 1 for the
        	// games case and 2 for the users case.
        	intent 		= HelpActivity.createIntent(this, mAlertType, 1);
            startActivity(intent);
        	break;
        case MENU_ACTION_HELP_USER:
        	intent 		= HelpActivity.createIntent(this, mAlertType, 2);
            startActivity(intent);
        	break;
        // The home button is enabled as up in onCreate, and here it simply closes this activity.
        case android.R.id.home:
            finish();
            break;
        default:
            bResult 		= super.onOptionsItemSelected(item);
        }
        return bResult;
    }
	
	//  dialog
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	 Dialog dialog = null;
    	 
    	 AlertDialog.Builder 	builder = new AlertDialog.Builder(this);
        // The error dialogs share this builder and its OK button; the changes dialog uses its own
        // builder so it can offer different buttons.
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                 dialog.cancel();
            }
        });

        switch(id) 
        {
	        case DIALOG_ERROR_INET: 
	        	builder.setTitle(R.string.dialog_connect);
	        	builder.setMessage(R.string.msg_error_inet);
	        	
	        	dialog = builder.create();
	        	break;
	        case DIALOG_ERROR_DB: 
	        	builder.setTitle(R.string.dialog_connect);
	        	builder.setMessage(R.string.msg_error_db);
	        	
	        	dialog = builder.create();
	        	break;
	        case DIALOG_LAST_CHANGES: 
	        	AlertDialog.Builder 	changesBuilder = new AlertDialog.Builder(this);
	        	
	            String [] array_caption = getResources().getStringArray(R.array.version_caption);
	            String [] array_value = getResources().getStringArray(R.array.version_value);

	            // Puts each caption and its value on alternate lines; captions A, B with values x,
	            // y give "A\nx\nB\ny\n". The value array needs at least as many entries as the
	            // caption array.
	            StringBuffer 	strBuffer = new StringBuffer();
        	    int len = array_caption.length;
        	    for (int i = 0; i < len; i++) 
        	    {
        	    	strBuffer.append(array_caption[i]).append('\n').append(array_value[i]).append('\n');
        	    }

                changesBuilder.setMessage(strBuffer.toString());
	        	changesBuilder.setTitle(R.string.dialog_changes);

	        	changesBuilder.setPositiveButton(R.string.btn_rate, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int id) 
	                {
	        			// Opens the app_link string in whatever app handles ACTION_VIEW for that
	        			// URI.
	        			Intent intent = new Intent(Intent.ACTION_VIEW);
	        			intent.setData(Uri.parse(getString(R.string.app_link)));
	        			startActivity(intent);
	                }
	            });

	        	changesBuilder.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int id) {
	                     dialog.cancel();
	                }
	            });
	        	
	        	// Back cannot dismiss this dialog; only the rate or OK button closes it.
	        	changesBuilder.setCancelable(false); 
	        	
	        	dialog = changesBuilder.create();
	        	break;
        }
        // Any id without a case, DIALOG_HELP_MEDALS included, returns null here.
        return dialog;
    }
}
