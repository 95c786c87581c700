/*
 * Plays a channel stream with the Vitamio player on a full-screen surface. Each URL from the
 * "stream_url" intent extra is offered as a numbered server in a spinner. Playback starts only
 * after both onPrepared and onVideoSizeChanged have reported; two flags track this, and resetState
 * clears them before each new player. When the surface is created the first URL is played. On a
 * player error the spinner moves to the next server, and its listener releases the old player,
 * builds a new one and plays that URL. When the last server fails, a message is shown instead. The
 * player is released on pause and on destroy.
 */
package com.dordania.banglatv;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.MediaPlayer.OnVideoSizeChangedListener;
import io.vov.vitamio.widget.MediaController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestActivity extends Activity implements
		SurfaceHolder.Callback, OnBufferingUpdateListener,
		OnCompletionListener, OnErrorListener, OnPreparedListener, OnVideoSizeChangedListener, MediaController.MediaPlayerControl {

	/**
	 * Number of stream URLs; onError compares currentServer with it to decide whether another
	 * server remains.
	 */
	private int serverCount;
	private Spinner serverSpinner;

	private TextView statusText;
	private ArrayList<String> streamUrls;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;

	private ProgressBar progressBar;
	private static final String TAG = "MainActivity";
	private int videoWidth;
	private int videoHeight;

	/**
	 * Set by onVideoSizeChanged and onPrepared respectively; whichever callback arrives second
	 * calls startPlayback.
	 */
	private boolean videoSizeKnown = false;
	private boolean playbackPrepared = false;
	
	/**
	 * One-based number of the server being tried, and 0 until surfaceCreated sets it to 1. Because
	 * it is one-based, passing it to setSelection selects the next server's zero-based position.
	 */
	private int currentServer;

	private StartAppAd ad = new StartAppAd(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returns before the layout and fields are set up.
		if (!LibsChecker.checkVitamioLibs(this)) {
			return;
		}

		/* Full screen */
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_test);

		// The extra is expected to be an ArrayList of strings. A null extras bundle, or a value
		// that is not a list, throws; that falls back to an empty list, which preparePlayer
		// reports as an invalid URL.
		try {
			streamUrls = (ArrayList<String>) getIntent().getExtras().get("stream_url");
		} catch (Exception e) {
			streamUrls = new ArrayList<String>();
		}
		
		serverCount = streamUrls.size();
		currentServer = 0;
		// Grab a reference to the surface view
		surfaceView = (SurfaceView) findViewById(R.id.vv_surface_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setFormat(PixelFormat.RGBA_8888);

		progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		progressBar.setVisibility(View.VISIBLE);
		statusText = (TextView) findViewById(R.id.tv_info);
		serverSpinner = (Spinner) findViewById(R.id.sp_server);
		
		// Labels are one-based: three URLs give "Server 1" to "Server 3", and spinner position i
		// maps to streamUrls.get(i).
		List<String> servers = new ArrayList<String>();
		for (int i = 0; i < streamUrls.size(); i++) {
			servers.add("Server " + (i + 1));
		}
		 
		ArrayAdapter<String> serverAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, servers);
		serverAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		
		serverSpinner.setAdapter(serverAdapter);
		

		// Builds the player now; it is only given a URL in surfaceCreated, once the display
		// surface exists.
		preparePlayer();
	}

	/**
	 * Clears the readiness flags before building a new player. When there is no URL, or the first
	 * one is empty, no player is created.
	 */
	private void preparePlayer() {
		resetState();

		if (streamUrls.isEmpty() || "".equals(streamUrls.get(0))) {
			// Tell the user we couldn't find the stream url
			Toast.makeText(this, getResources().getString(R.string.txt_url_invalid), Toast.LENGTH_LONG).show();
			return;
		}

		try {
			// Create a new media player and set the listeners
			mediaPlayer = new MediaPlayer(this);
			// The player draws into the surface holder obtained in onCreate.
			mediaPlayer.setDisplay(surfaceHolder);
			
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnErrorListener(this);

			// The hardware volume keys adjust the music stream while this screen is shown.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
		}

	}

	/**
	 * 
	 * @param status
	 *            the status message text to show
	 */
	private void showStatus(String status) {
		// A null status keeps the previous text but still shows the progress bar and the text
		// view.
		progressBar.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		if (status != null) {
			statusText.setText(status);
		}
	}

	/**
	 * 
	 * @param url
	 *            The url to play
	 */
	private void playUrl(String url) {
		
		String[] parts = url.split("\\s+");
		
		if (parts.length > 1) {
			HashMap<String, String> headerMap = new HashMap<String, String>();
			
			String baseUrl = parts[0];
			
			// need to have slash(/) at the end of url
			if (!parts[0].substring(parts[0].length() - 1).equals("/")) {
				baseUrl = parts[0] + "/";
			}

			for (int i = 1; i < parts.length; i++) {
				// A limit of 2 keeps any later '=' in the value, so "token=a=b" maps rtmp_token to
				// "a=b". Parts with no '=' are skipped, and keys are lower-cased while values are
				// kept as given.
				String[] splitAssignment = parts[i].split("=", 2);
				if (splitAssignment.length == 2) {
					headerMap.put("rtmp_" + splitAssignment[0].toLowerCase(), splitAssignment[1]);
				}
			}
			
			try {
				// The options map goes to the player with the base URL. prepareAsync returns at
				// once, and onPrepared or onError reports the outcome later.
				mediaPlayer.setDataSource(baseUrl, headerMap);
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Shows the buffering progress, such as "45%", in the status text.
		statusText.setText(percent + "%");

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion called");
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");
		// A zero dimension is ignored and leaves videoSizeKnown false, so playback waits for a
		// later valid size.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height
					+ ")");
			return;
		}
		videoSizeKnown = true;
		videoWidth = width;
		videoHeight = height;
		// Starts here only if onPrepared has already run; otherwise onPrepared starts it.
		if (playbackPrepared && videoSizeKnown) {
			startPlayback();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared called");

		playbackPrepared = true;

		if (playbackPrepared && videoSizeKnown) {
			startPlayback();
		}
		
		// The loading views are hidden as soon as the player is prepared, even while playback
		// still waits for a video size.
		progressBar.setVisibility(View.GONE);
		serverSpinner.setVisibility(View.GONE);
		statusText.setVisibility(View.GONE);
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged called");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed called");

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated called");
		
		// The connect message is followed by the one-based server number, here 1.
		showStatus(getString(R.string.connect_to_server) + 1);
		if (!streamUrls.isEmpty()) {
			playUrl(streamUrls.get(0));
		}
		// currentServer becomes 1 before the listener is attached, so a first error makes onError
		// select position 1, the second URL.
		currentServer = 1;
		serverSpinner.setOnItemSelectedListener(serverSelectedListener);
	}

	private OnItemSelectedListener serverSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Each selection tears down the current player and builds a fresh one before playing
			// the chosen URL; position 1 plays streamUrls.get(1) and records currentServer 2.
			showStatus(getString(R.string.connect_to_server) + (position + 1));
			releasePlayer();
			preparePlayer();
			playUrl(streamUrls.get(position));
			currentServer = position + 1;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		ad.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releasePlayer();
		// Clears both readiness flags along with the released player.
		resetState();
		ad.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releasePlayer();
		resetState();
	}


	@Override
	public void onBackPressed() {
		ad.onBackPressed();
		super.onBackPressed();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Null only when onCreate returned at the library check. Each touch shows the spinner and
		// status and posts its own hide after 5000 ms, so an earlier touch's hide can fire before
		// a later touch's five seconds pass.
		if (serverSpinner != null) {
			serverSpinner.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.VISIBLE);
			serverSpinner.postDelayed(new Runnable() {
				public void run() {
					serverSpinner.setVisibility(View.GONE);
					statusText.setVisibility(View.GONE);
				}
			}, 5000);
		}
		// Returning true consumes the touch.
		return true;
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Nulling the field lets this run more than once, as onPause and onDestroy both call
			// it.
			mediaPlayer = null;
		}
	}

	private void resetState() {
		videoWidth = 0;
		videoHeight = 0;
		playbackPrepared = false;
		videoSizeKnown = false;

	}

	private void startPlayback() {
		Log.v(TAG, "startVideoPlayback");
		// The surface buffer is sized to the reported video dimensions before playback starts.
		surfaceHolder.setFixedSize(videoWidth, videoHeight);

		mediaPlayer.start();

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		Log.d(TAG, "onError called");
		
		serverSpinner.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		
		// With 3 servers, an error on server 1 or 2 selects position 1 or 2, the next URL. An
		// error on server 3 equals serverCount and shows the all-servers message instead.
		if (currentServer == serverCount) {
			String message = getString(R.string.all_server_dead);
			progressBar.setVisibility(View.GONE);
			statusText.setVisibility(View.VISIBLE);
			if (message != null) {
				statusText.setText(message);
			}
		}
		
		if (currentServer < serverCount) {
			serverSpinner.setSelection(currentServer);
		}
		
		// Returning true marks the error as handled by this listener.
		return true;
	}

	@Override
	public void start() {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public long getCurrentPosition() {
		return 0;
	}

	@Override
	public void seekTo(long pos) {
		
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

}
