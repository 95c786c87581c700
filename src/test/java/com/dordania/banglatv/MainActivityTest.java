/*
 * Checks how MainActivity starts. Online, it puts ChannelListFragment under MAINLIST_FRAGMENT_TAG
 * into fl_content and shows a progress bar until the request ends; because Crypto's decrypt
 * throws, the list address stays at the caller's fallback, so the request over Volley's real
 * network fails and the retry panel replaces the list. Offline, it adds no fragment and shows a
 * dialog that can't be cancelled, whose negative button tries again and whose positive button
 * finishes the activity.
 */
package com.dordania.banglatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.dordania.banglatv.app.AppController;
import com.dordania.banglatv.ui.ChannelListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTestCase {

	@Test
	public void startOnlineShowsTheListFragmentThenRetryWhenTheServerFails() throws Exception {
		// Volley's own network, held until the screen has been read.
		RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		ReflectionHelpers.setField(AppController.getInstance(), "requestQueue", queue);
		MainActivity activity = startMain();

		assertEquals(context.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
		Fragment fragment = activity.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.MAINLIST_FRAGMENT_TAG);
		assertTrue(fragment instanceof ChannelListFragment);
		// The fragment's view sits directly inside fl_content.
		assertEquals(activity.findViewById(R.id.fl_content), fragment.getView().getParent());
		View progress = activity.findViewById(R.id.firstProgressBar);
		assertEquals(View.VISIBLE, progress.getVisibility());

		queue.start();
		View retry = activity.findViewById(R.id.rl_retry);
		// waitFor's limit of about five seconds bounds how long the real request may take to fail.
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		// This queue was not made by serve, so the base class's stopQueue doesn't stop it.
		queue.stop();
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.lv_channels).getVisibility());
		assertEquals("Retry", ((Button) activity.findViewById(R.id.bt_retry)).getText().toString());
	}

	@Test
	public void startOfflineAsksToRetryOrExit() {
		connect(false);
		MainActivity activity = startMain();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.error), shadowOf(dialog).getTitle());
		assertEquals(context.getString(R.string.error_message), shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MAINLIST_FRAGMENT_TAG));

		connect(true);
		// Going online first lets the retry succeed, so the list fragment is added.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.MAINLIST_FRAGMENT_TAG) instanceof ChannelListFragment);

		connect(false);
		MainActivity second = startMain();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A second activity, again offline, finishes when the positive button is pressed.
		assertTrue(second.isFinishing());
	}
}
