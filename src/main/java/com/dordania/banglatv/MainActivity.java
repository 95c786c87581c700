/*
 * Hosts the channel list. On a fresh start it checks the network, then either installs the list
 * fragment under a fixed tag or shows a retry/exit dialog that repeats until a connection exists.
 * The action-bar search field is created in onCreateOptionsMenu, and each change to its text is
 * lower-cased and passed to the list adapter's filter. Collapsing the search clears the text and
 * hides the keyboard. A typeface is loaded into a public static field, and the ad SDK is
 * initialised and fed lifecycle events.
 */
package com.dordania.banglatv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.dordania.banglatv.ui.ChannelListFragment;
import com.dordania.banglatv.util.ActivityHelper;

import java.util.Locale;

public class MainActivity extends SherlockFragmentActivity {

	public static final String KEY_BUNDLE_ARGS = "bundle_args_channel_type";
	
	/**
	 * The list fragment is added under this tag, and the search watcher finds it by the same tag,
	 * so both uses must stay in step.
	 */
	public static final String MAINLIST_FRAGMENT_TAG = "main_fragment";
	
	/**
	 * Static, so the value outlives this activity instance; it is reassigned on every onCreate.
	 */
	public static Typeface typeface;
	
	private EditText searchView;

	private MenuItem searchMenuItem;

	/**
	 * Obtained in onCreate; the search expand and collapse handlers use it to show and hide the
	 * soft keyboard.
	 */
	InputMethodManager inputManager;
	
	private StartAppAd ad = new StartAppAd(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before the layout and the fragment are set up.
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

		setContentView(R.layout.activity_main);
		
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		
		typeface = Typeface.createFromAsset(getAssets(), "fonts/myfont.ttf");

		// On a restore the fragment manager brings back the tagged fragment itself, so the network
		// check and load run only on a fresh start.
		if (savedInstanceState == null) {
			loadMainFragment();
		} 
		
		ActivityHelper.init(this);
		ActivityHelper.start(this);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ad.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ad.onPause();
	}
	
	
	@Override
	public void onBackPressed() {
		ad.onBackPressed();
		super.onBackPressed();
	}
	
	/**
	 * Load main fragment, or ask to retry when there is no network connection
	 */
	public final void loadMainFragment() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each of the three checks reads the active network. A null result means there is no
		// network, and it short-circuits the other two calls.
		if (connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isConnected()
				&& connectivityManager.getActiveNetworkInfo().isAvailable()) {

			this.setTitle(R.string.app_name);
			
			ChannelListFragment channelListFragment = new ChannelListFragment();

			// Using replace leaves only this fragment in fl_content, even if the method is called
			// again.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_content, channelListFragment, MAINLIST_FRAGMENT_TAG)
					.commit();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled, so the user must pick retry or exit. Retry calls
			// this method again, which shows a new dialog for as long as the network is still
			// down.
			builder.setMessage(getResources().getString(R.string.error_message))
					.setTitle(getResources().getString(R.string.error))
					.setCancelable(false)
					.setNegativeButton(
							getResources().getString(R.string.retry),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									loadMainFragment();
								}
							})
					.setPositiveButton(
							getResources().getString(R.string.exit),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									MainActivity.this.finish();
								}
							});
			builder.create().show();
			this.setTitle(R.string.app_name);
		}
	}
	
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// The text is lower-cased with the device locale before filtering, so typing "News"
			// filters with "news".
			String text = searchView.getText().toString()
					.toLowerCase(Locale.getDefault());

			FragmentManager fm = getSupportFragmentManager();
						
			// The list is filtered only while the fragment is visible.
			ChannelListFragment mainListFragment = (ChannelListFragment) fm.findFragmentByTag(MAINLIST_FRAGMENT_TAG);
			
			if (mainListFragment.isVisible()) {
				mainListFragment.getAdapter().filter(text);
			}


		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		this.getSupportMenuInflater().inflate(R.menu.main, menu);
		// The cast assumes the menu defines an EditText as the search item's action view; any
		// other view type throws ClassCastException here.
		searchView = (EditText) menu.findItem(R.id.menu_search).getActionView();
		// From now on every edit reaches searchWatcher.afterTextChanged, which filters the list.
		searchView.addTextChangedListener(searchWatcher);

		// search action
		searchMenuItem = menu.findItem(R.id.menu_search);
		searchMenuItem
				.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
					// When the search is closed
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {

						// Setting empty text fires the watcher, which runs the filter with an
						// empty string before the view collapses.
						searchView.setText("");
						searchView.clearFocus();
						inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
						return true; // Return true to collapse action view
					}

					// When the search is opened
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {

						searchView.requestFocus();
						// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which
						// the collapse handler does.
						inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						return true; // Return true to expand action view
					}
				});
		
		// Returning true displays the menu.
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		return super.onKeyUp(keyCode, event);
	}
	
	
	
}
