/*
 * Base for the Robolectric screen tests: it plays the device's connectivity and answers the app's
 * requests through a fake Volley network. connect sets or clears the active network that
 * ConnectivityManager reports, and goOnline calls it before each test, so offline tests switch off
 * afterwards. serve installs the fake queue into AppController on its first call and afterwards
 * only swaps the answer. Volley delivers its results by posting to the main looper, so waitFor and
 * channels idle that looper while they poll. The remaining helpers start screens, tap rows and
 * build the JSON bodies that serve hands out.
 */
package com.dordania.banglatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.dordania.banglatv.app.AppController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Plays the device and the channel server for the app: the network state, and the server's
 * answers through a Volley queue that AppController is given in place of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * The Robolectric application; the package manager used by startMain and the connectivity
	 * service come from it.
	 */
	protected final Context context = RuntimeEnvironment.getApplication();
	/** The server's answer to every request; null fails each one. */
	protected volatile String body;
	/**
	 * Built by the first serve call of a test and reused by its later calls; it stays null in a
	 * test that never calls serve.
	 */
	private RequestQueue queue;

	protected final void connect(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network stands for no connection; the other arguments describe a connected
		// Wi-Fi network.
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	protected final void serve(String answer) {
		body = answer;
		// Later calls change only body, which the network thread reads per request, so one test
		// can serve a list and then fail the next request.
		if (queue == null) {
			// Unlike a NoCache, this disk cache keeps the answers that earlier requests stored, so
			// a later failing request can still find them.
			queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
					new Network() {
						public NetworkResponse performRequest(Request<?> request) throws VolleyError {
							// Reads body once, so a change from the test thread can't slip in
							// between the null check and the use.
							String answer = body;
							if (answer == null) {
								throw new NoConnectionError();
							}
							// Volley's single-argument NetworkResponse carries status 200 and no
							// headers.
							return new NetworkResponse(answer.getBytes(StandardCharsets.UTF_8));
						}
					});
			queue.start();
			// Replaces AppController's private queue, so each request the app sends afterwards
			// reaches this network; it must run before startMain, since the activity sends its
			// request during creation.
			ReflectionHelpers.setField(AppController.getInstance(), "requestQueue", queue);
		}
	}

	@Before
	public final void goOnline() {
		connect(true);
	}

	@After
	public final void stopQueue() {
		// Only the queue made by serve is stopped here; a test that installs its own queue has to
		// stop it.
		if (queue != null) {
			queue.stop();
		}
	}

	/** Starts MainActivity from the launcher's intent. */
	protected final MainActivity startMain() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** Lets Volley's threads work and delivers what they post, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds, before the final assert fails.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	protected static ListView channels(MainActivity activity, int rows) throws InterruptedException {
		ListView view = (ListView) activity.findViewById(R.id.lv_channels);
		// The adapter may reach the count before the list has laid out its rows, so the looper is
		// idled once more; getChildCount then equals rows only while every row fits on screen.
		waitFor(() -> view.getAdapter().getCount() == rows);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(rows, view.getChildCount());
		return view;
	}

	protected static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	/** Taps a row and starts the screen that the tap asks for, as Android does. */
	protected static <T extends Activity> T tap(MainActivity activity, ListView view,
			int position, Class<T> screen) {
		// The row's view, its position and an id equal to the position, as a real tap passes them.
		view.performItemClick(view.getChildAt(position), position, position);
		// Robolectric records a started activity instead of launching it, so the test builds it
		// from the recorded intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * The name is reused for title and description, so channel("A", "", "u") gives title "A title"
	 * and description "A description"; with no URLs, String.join gives "" and stream_url becomes
	 * [""], one empty URL rather than an empty list.
	 */
	protected static String channel(String name, String logo, String... streamUrls) {
		return "{\"name\": \"" + name + "\", \"title\": \"" + name + " title\", \"description\": \""
				+ name + " description\", \"logo\": \"" + logo + "\", \"stream_url\": [\""
				+ String.join("\", \"", streamUrls) + "\"]}";
	}

	/**
	 * Channels are joined as given, so a hand-written JSON object can sit among those built by
	 * channel.
	 */
	protected static String list(String mode, String update, String... channels) {
		return "{\"mode\": \"" + mode + "\", \"update\": \"" + update + "\", \"channels\": ["
				+ String.join(", ", channels) + "]}";
	}
}
