/*
 * Shows a channel's title and description from the "channel" intent extra, and opens the player
 * screen when the play button is tapped. An interstitial ad is scheduled a short delay after
 * creation. The ad object receives the activity's pause, resume and back-press events. The delayed
 * ad callback is removed in onDestroy, so it cannot run after the activity is gone.
 */
package com.dordania.banglatv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.startapp.android.publish.StartAppAd;
import com.dordania.banglatv.model.Channel;

public class InfoActivity extends SherlockActivity implements View.OnClickListener {
	private Channel channel;
	private StartAppAd ad = new StartAppAd(this);
	/**
	 * Delay in milliseconds between onCreate and the first ad display.
	 */
	private final int delayMillis = 400;
	
	private Handler handler = new Handler();
	
	private Runnable adRunnable = new Runnable() {
		@Override
		public void run() {
			ad.showAd();
			// Another ad is requested right after one is shown.
			ad.loadAd();				
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_info);
		
		channel = (Channel) getIntent().getSerializableExtra("channel");
				
		getSupportActionBar().setTitle(!channel.getTitle().equals("") ? channel.getTitle() : "Channel Info");
		
		TextView contentInfo = (TextView) findViewById(R.id.infotxt);
		contentInfo.setText(!channel.getDescription().equals("") ? channel.getDescription() : channel.getTitle());
		
		ImageButton btnPlay = (ImageButton) findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(this);
		
		handler.postDelayed(adRunnable, delayMillis);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ad.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ad.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(adRunnable);
	}
	
	@Override
	public void onBackPressed() {
		// The ad SDK sees the back press before the activity handles it.
		ad.onBackPressed();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_play) {
			Intent playerIntent = new Intent(this, TestActivity.class);
			// Only the stream URL is passed on, under the "stream_url" key that the player screen
			// reads from its extras.
			playerIntent.putExtra("stream_url", channel.getStreamUrl());
			startActivity(playerIntent);
		}
	}

}
