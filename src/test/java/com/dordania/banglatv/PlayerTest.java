/*
 * Follows a channel from the list through its info screen's play button to the player screen, with
 * Robolectric's ShadowMediaPlayer in place of real playback. play reaches the player screen and
 * records each MediaPlayer created after that; createSurface then registers playable URLs and
 * plays the device's part of creating the surface, which makes the screen start the first server.
 * Tests then drive the recorded players' prepared, size, error and buffering callbacks and read
 * the status text, spinner and progress views.
 */
package com.dordania.banglatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerTest extends AppTestCase {
	/**
	 * Filled in creation order: index 0 plays the first server, and each error that moves to the
	 * next server adds one.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/** Opens the channel from the list and presses play on its info screen. */
	private TestActivity play(String channel) throws InterruptedException {
		serve(list("play", "", channel));
		MainActivity main = startMain();
		InfoActivity info = tap(main, channels(main, 1), 0, InfoActivity.class);
		info.findViewById(R.id.btn_play).performClick();
		// Set before the player screen is built, so every player that screen creates is recorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The intent is used as it is, without checking which screen it names.
		return Robolectric.buildActivity(TestActivity.class, shadowOf(info).getNextStartedActivity())
				.setup().get();
	}

	/** Plays the device's part: the surface comes up, and the given URLs can be prepared. */
	private static void createSurface(TestActivity activity, String... urls) {
		for (String url : urls) {
			// Robolectric's shadow needs info registered for a data source before it can use it;
			// 1000 is the duration in ms, and the negative preparation delay leaves preparing
			// unfinished until a test invokes the prepared listener.
			ShadowMediaPlayer.addMediaInfo(toDataSource(url), new MediaInfo(1000, -1));
		}
		SurfaceView view = (SurfaceView) activity.findViewById(R.id.vv_surface_view);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			// The screen's surface callbacks never fire in Robolectric on their own, so each is
			// called here.
			callback.surfaceCreated(view.getHolder());
		}
	}

	private static String status(TestActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_info)).getText().toString();
	}

	private static int shown(TestActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void playsTheFirstServerOncePreparedAndSized() throws Exception {
		TestActivity activity = play(channel("News", "", "http://s/1", "http://s/2"));
		Spinner servers = (Spinner) activity.findViewById(R.id.sp_server);
		assertEquals(2, servers.getCount());
		assertEquals("Server 1", servers.getItemAtPosition(0));
		assertEquals("Server 2", servers.getItemAtPosition(1));

		createSurface(activity, "http://s/1");
		// The status is the string followed by the 1-based server number: server 1 gives the
		// string plus "1".
		assertEquals(activity.getString(R.string.connect_to_server) + 1, status(activity));
		MediaPlayer player = players.get(0);
		assertEquals(toDataSource("http://s/1"), shadowOf(player).getDataSource());

		shadowOf(player).invokePreparedListener();
		// The size listener is kept in the platform player's private field, which the stub player
		// inherits.
		MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
		size.onVideoSizeChanged(player, 640, 360);
		// Playback starts once the player is prepared and has a size; the loading bar, server
		// spinner and status then hide.
		assertTrue(player.isPlaying());
		assertEquals(View.GONE, shown(activity, R.id.pb_loading));
		assertEquals(View.GONE, shown(activity, R.id.sp_server));
		assertEquals(View.GONE, shown(activity, R.id.tv_info));
	}

	@Test
	public void errorMovesToTheNextServerUntilAllAreDead() throws Exception {
		TestActivity activity = play(channel("News", "", "http://s/1", "http://s/2"));
		createSurface(activity, "http://s/1", "http://s/2");

		shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// The switch to the next server happens within 100 ms of looper time after the error.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, ((Spinner) activity.findViewById(R.id.sp_server)).getSelectedItemPosition());
		assertEquals(toDataSource("http://s/2"), shadowOf(players.get(1)).getDataSource());
		assertEquals(activity.getString(R.string.connect_to_server) + 2, status(activity));

		shadowOf(players.get(1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// An error on the last server ends the tries: no further player is recorded, and the
		// status reports that all servers are dead.
		assertEquals(activity.getString(R.string.all_server_dead), status(activity));
		assertEquals(View.GONE, shown(activity, R.id.pb_loading));
	}

	/** Keeps the headers that the player is given. */
	@Implements(MediaPlayer.class)
	public static class HeaderRecorder extends ShadowMediaPlayer {
		/**
		 * Static because Robolectric, not the test, creates the shadow; it holds the headers of
		 * the latest setDataSource call.
		 */
		static Map<String, String> headers;

		@Implementation
		protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
			HeaderRecorder.headers = headers;
			// Passing the call on keeps the shadow's own data source handling, which the asserts
			// read.
			super.setDataSource(context, uri, headers);
		}
	}

	@Test
	@Config(shadows = HeaderRecorder.class)
	public void streamOptionsBecomeHeaders() throws Exception {
		TestActivity activity = play(channel("News", "", "rtmp://host/app playpath=news Live=1"));
		createSurface(activity, "rtmp://host/app/");

		assertEquals(toDataSource("rtmp://host/app/"), shadowOf(players.get(0)).getDataSource());
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("rtmp_playpath", "news");
		expected.put("rtmp_live", "1");
		assertEquals(expected, HeaderRecorder.headers);
	}

	@Test
	public void emptyStreamIsReportedAndNotPlayed() throws Exception {
		// An empty URL, then no URL at all.
		for (String channel : new String[] { channel("News", "", ""), "{\"name\": \"News\"}" }) {
			ShadowToast.reset();
			createSurface(play(channel));
			assertEquals(context.getString(R.string.txt_url_invalid), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(players.isEmpty());
	}

	@Test
	public void bufferingAndTouchShowTheOverlayForFiveSeconds() throws Exception {
		TestActivity activity = play(channel("News", "", "http://s/1"));
		createSurface(activity, "http://s/1");
		MediaPlayer player = players.get(0);
		shadowOf(player).invokePreparedListener();

		MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
		// A buffering update shows its percent in the status: 45 gives "45%".
		buffering.onBufferingUpdate(player, 45);
		assertEquals("45%", status(activity));

		// A tap brings back the spinner and status; they stay at 4900 ms and are gone at 5000 ms.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		assertEquals(View.VISIBLE, shown(activity, R.id.sp_server));
		assertEquals(View.VISIBLE, shown(activity, R.id.tv_info));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals(View.VISIBLE, shown(activity, R.id.sp_server));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, shown(activity, R.id.sp_server));
		assertEquals(View.GONE, shown(activity, R.id.tv_info));
	}
}
