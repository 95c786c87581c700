/*
 * Loads the channel list from a URL got by decrypting a stored string and Base64-decoding the
 * result, shows it through ChannelAdapter, and opens InfoActivity or DetailActivity when a row is
 * tapped. A successful response also sets the tap mode, may offer an update link, and schedules a
 * StartApp ad. A failed one falls back to Volley's cached copy, or shows the retry button when
 * there is none. The fragment's channels field and the adapter share one list object, so tap
 * positions index the rows on screen even after filtering.
 */
package com.dordania.banglatv.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.startapp.android.publish.StartAppAd;
import com.dordania.banglatv.DetailActivity;
import com.dordania.banglatv.InfoActivity;
import com.dordania.banglatv.R;
import com.dordania.banglatv.adapter.ChannelAdapter;
import com.dordania.banglatv.app.AppController;
import com.dordania.banglatv.model.ChannelList;
import com.dordania.banglatv.util.ChannelParser;
import com.dordania.banglatv.util.Crypto;

import java.io.UnsupportedEncodingException;

public final class ChannelListFragment extends SherlockFragment implements
		View.OnClickListener {
	private ListView channelListView;
	private ChannelAdapter adapter;
	private ProgressBar progressBar;
	private RelativeLayout retryLayout;
	private Button retryButton;
	/**
	 * Same object as the adapter's shown list; reset to each newly parsed list.
	 */
	private ChannelList channels;
	private String encodedUrl;
	/**
	 * Set from each successful response; null until then, which sends taps to DetailActivity.
	 */
	private String mode;
	
	private StartAppAd ad;
	private final int delayMillis = 800;
	private Handler handler = new Handler();
	/**
	 * Shows the loaded ad and loads the next one; posted delayMillis (800 ms) after each
	 * successful load.
	 */
	private Runnable adRunnable = new Runnable() {
		
		public void run() {
			ad.showAd();
			ad.loadAd();
		}
	};


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created in onCreate so the lifecycle forwarding in onPause and onResume has an ad to act
		// on.
		ad = new StartAppAd(getActivity());
    }
    
	
	@Override
	public final void onPause() {
		super.onPause();
		ad.onPause();
    }
 
    @Override
    public final void onResume() {
        super.onResume();
        ad.onResume();
    }
 
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// A response that comes after this would offer the update and show the ad for a screen
		// that is gone.
		AppController.getInstance().getRequestQueue().cancelAll(AppController.TAG);
		handler.removeCallbacks(adRunnable);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);

		channelListView = (ListView) view.findViewById(R.id.lv_channels);
		progressBar = (ProgressBar) view.findViewById(R.id.firstProgressBar);
		retryLayout = (RelativeLayout) view.findViewById(R.id.rl_retry);
		retryButton = (Button) view.findViewById(R.id.bt_retry);

		retryButton.setOnClickListener(this);

		return view;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
    	// Kept as the value to Base64-decode if decrypt below throws.
    	encodedUrl = "q6TSjeeKq6TSM7ciC1OwKXTjt/DIlQeVq2PG7jtMYAiC1OMYAG7jt/DIlQMO41CxMR2wxjeeKq6=";

		try {
			Crypto crypto = new Crypto();

			// The decrypted text replaces encodedUrl and is Base64-decoded into the request URL
			// each time loadChannels is called; exceptions are only printed.
			encodedUrl = crypto.decrypt("2PG7jtMYAiC1OMYAG",
					"IIn14Dn5rnLgN7zZUeR4t2BLV/ZAma39S3/hvkn/S6CSaIn9ri+/Ibj+4iYvFs01rJpTzOGuiF+KKvca+XSMmswZ/vAbDPmifFcMhahln0iBk8PurzrAHf==");
		} catch (Exception e) {
			e.printStackTrace();
		}

		channels = new ChannelList();
		// The adapter keeps this very object, so its filter() changes what channels.get(position)
		// returns in the click listener.
		adapter = new ChannelAdapter(getActivity(), channels);
		channelListView.setAdapter(adapter);
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public final void onItemClick(AdapterView<?> parent,
                    View view, int position, long id) {
    			try {
    			    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
    			      Context.INPUT_METHOD_SERVICE);
    			    // With no focused view getCurrentFocus() returns null; the catch lets the tap
    			    // still open a screen.
    			    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			
    			// Only the exact mode "play" opens InfoActivity; any other value, or null before a
    			// response, opens DetailActivity.
    			if (mode != null && mode.equals("play")) {
    				Intent intent = new Intent(getActivity(), InfoActivity.class);
    				intent.putExtra("channel", channels.get(position));
    				startActivity(intent);
    			} else {
    				Intent intent = new Intent(getActivity(), DetailActivity.class);
    				intent.putExtra("channel", channels.get(position));
    				startActivity(intent);
    			}
			}
		});
		
		

		loadChannels(new String(Base64.decode(encodedUrl, Base64.DEFAULT)));
	}

	@Override
	public final void onClick(View view) {
		if (view == retryButton) {
			loadChannels(new String(Base64.decode(encodedUrl, Base64.DEFAULT)));
		}

	}

	private void loadChannels(final String url) {

		// Each load resets the screen: spinner on, retry panel hidden, list visible.
		progressBar.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.GONE);
		channelListView.setVisibility(View.VISIBLE);

		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					public final void onResponse(String response) {
						progressBar.setVisibility(View.GONE);
						ChannelList channelList = ChannelParser
								.parseChannels(response);
						adapter.setChannels(channelList);
						Log.d("ChannelList size" + channelList.size(),
								"ChannelList size" + channelList.size());
						// Points the field at the adapter's new list so click positions keep
						// matching it.
						channels = channelList;
						
						// Update check
						
						final String downloadLink = ChannelParser.getUpdateLink(response);
						
						// An empty link means no update; otherwise a non-cancelable dialog opens
						// the link through its negative button, labelled with the ok string, while
						// the positive, cancel-labelled button only closes it.
						if (!downloadLink.equals("")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setMessage(getResources().getString(R.string.update_dialog_content))
							       .setTitle(getResources().getString(R.string.update_dialog_title))
							       .setCancelable(false)
							       .setNegativeButton(getResources().getString(R.string.update_dialog_ok),
							           new DialogInterface.OnClickListener() {
							               public void onClick(DialogInterface dialog, int id) {
							                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
							 					getActivity().startActivity(i);
							               }
							           })
							           .setPositiveButton(getResources().getString(R.string.update_dialog_cancel), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												
											}
							           });
							AlertDialog alert = builder.create();
							alert.show();
						}
						
						mode = ChannelParser.getMode(response);
						// Posted once per successful response; onDestroy removes it if it has not
						// yet run.
						handler.postDelayed(adRunnable, delayMillis);
					}
				}, new Response.ErrorListener() {
					public final void onErrorResponse(VolleyError error) {
						Log.d("ERROR", "Error: " + error.getMessage());

						// Check for cached content
						Cache cache = AppController.getInstance()
								.getRequestQueue().getCache();

						// Volley caches GET responses under the request URL, so the same url finds
						// the last saved body; this path skips the update check, the mode and the
						// ad.
						Cache.Entry entry = cache.get(url);
						if (entry != null) {

							// fetch the data from cache
							try {
								String data = new String(entry.data, "UTF-8");

								ChannelList channelList = ChannelParser
										.parseChannels(data);
								adapter.setChannels(channelList);
								Log.d("ChannelList size cache"
										+ channelList.size(),
										"ChannelList size cache"
												+ channelList.size());
								channels = channelList;
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

						} else {
							// With no cached copy the list is swapped for the retry panel, whose
							// button calls loadChannels again.
							retryLayout.setVisibility(View.VISIBLE);
							channelListView.setVisibility(View.GONE);
						}

						progressBar.setVisibility(View.GONE);
					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * Null until onViewCreated has created the adapter.
	 */
	public final ChannelAdapter getAdapter() {
		return adapter;
	}
}
