/*
 * Runs MainActivity's channel list against answers served by the base class: rows with a logo
 * image or a letter, the update dialog, the fallback to a stored answer, the retry button, the
 * search filter and which screen a tap opens. Each test serves its answer before starting the
 * activity, because the request goes out while the activity is created. Rows are read only after
 * channels has waited for the adapter and the layout.
 */
package com.dordania.banglatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ActionMenuItemView;
import com.android.volley.RequestQueue;
import com.dordania.banglatv.app.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

public class ChannelListTest extends AppTestCase {
	/**
	 * Only the first logo is an http URL; the asserts below show the other two rows, with an empty
	 * and a relative logo, getting a letter.
	 */
	private static final String THREE = list("list", "", channel("News One", "http://logos/news.png", "u"),
			channel("sports", "", "u"), channel("new age", "logo.png", "u"));

	@Test
	public void listShowsEachChannelWithItsLogoOrLetter() throws Exception {
		serve(THREE);
		MainActivity activity = startMain();
		ListView view = channels(activity, 3);

		String[] names = { "News One", "sports", "new age" };
		for (int i = 0; i < 3; i++) {
			TextView title = text(view.getChildAt(i), R.id.tv_title);
			assertEquals(names[i], title.getText().toString());
			assertEquals(MainActivity.typeface, title.getTypeface());
		}
		// The logo view keeps the URL it was asked to load in its private mUrl field.
		assertEquals("http://logos/news.png",
				ReflectionHelpers.getField(view.getChildAt(0).findViewById(R.id.iv_logo), "mUrl"));
		// A row whose logo is loaded leaves its letter view empty.
		assertEquals("", text(view.getChildAt(0), R.id.tv_logo).getText().toString());
		TextView letter = text(view.getChildAt(1), R.id.tv_logo);
		// The letter is the first character of the name in upper case: "sports" gives "S".
		assertEquals("S", letter.getText().toString());
		assertEquals(R.drawable.bg_circle_flat_6, shadowOf(letter.getBackground()).getCreatedFromResId());
		letter = text(view.getChildAt(2), R.id.tv_logo);
		assertEquals("N", letter.getText().toString());
		assertEquals(R.drawable.bg_circle_flat_4, shadowOf(letter.getBackground()).getCreatedFromResId());
		// Once the list has loaded, the progress bar is gone; with "update" empty, no dialog is
		// shown.
		assertEquals(View.GONE, activity.findViewById(R.id.firstProgressBar).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateLinkIsOfferedAndOpenedOnlyOnOk() throws Exception {
		serve(list("list", "http://updates/app.apk", channel("News", "", "u")));
		// The answer comes only after the user has left the screen, which then offers nothing.
		RequestQueue queue = AppController.getInstance().getRequestQueue();
		// Stopping the shared queue holds the request that the activity sends on creation until
		// start below, after the activity has been destroyed.
		queue.stop();
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		AtomicBoolean finished = new AtomicBoolean();
		// Volley calls this listener when it is done with the request, after the answer has been
		// delivered on the main looper, so by then any dialog would have appeared.
		queue.addRequestFinishedListener(request -> finished.set(true));
		queue.start();
		waitFor(finished::get);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		MainActivity activity = startMain();
		channels(activity, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.update_dialog_title), shadowOf(dialog).getTitle());
		assertEquals(context.getString(R.string.update_dialog_content), shadowOf(dialog).getMessage());
		// The positive button only closes the dialog; the negative one, below, opens the link.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A fresh activity gets the same answer and offers the dialog again.
		activity = startMain();
		channels(activity, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The link opens as an ACTION_VIEW intent on the update URL.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://updates/app.apk", intent.getDataString());
	}

	@Test
	public void failedRequestShowsTheCachedCopy() throws Exception {
		serve(THREE);
		// This first, successful run leaves the answer in the queue's disk cache.
		channels(startMain(), 3);

		serve(null);
		MainActivity activity = startMain();
		// The failing request still shows the three stored rows, with the retry panel and the
		// progress bar hidden.
		channels(activity, 3);
		assertEquals(View.GONE, activity.findViewById(R.id.rl_retry).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.firstProgressBar).getVisibility());
	}

	@Test
	public void retrySendsTheRequestAgain() throws Exception {
		serve(null);
		MainActivity activity = startMain();
		View retry = activity.findViewById(R.id.rl_retry);
		// A failed request with nothing stored shows the retry panel.
		waitFor(() -> retry.getVisibility() == View.VISIBLE);

		serve(THREE);
		// The click sends the request again, which is now answered with THREE.
		activity.findViewById(R.id.bt_retry).performClick();
		channels(activity, 3);
		assertEquals(View.GONE, retry.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.firstProgressBar).getVisibility());
	}

	/** Expands the search action and types the query into its field. */
	private static MenuItem search(MainActivity activity, String query) {
		ActionMenuItemView button = (ActionMenuItemView) activity.findViewById(R.id.menu_search);
		// Expanding the action gives the search field the focus, so the focused view is the query
		// field.
		button.performClick();
		((EditText) activity.getWindow().getDecorView().findFocus()).setText(query);
		// Lets the text change run through to the list before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		return button.getItemData();
	}

	@Test
	public void searchKeepsMatchingNamesUntilCollapsed() throws Exception {
		serve(THREE);
		MainActivity activity = startMain();
		ListView view = channels(activity, 3);

		// "NEW" matches "News One" and "new age" in any case and leaves out "sports"; the list
		// order is kept.
		MenuItem item = search(activity, "NEW");
		assertEquals(2, view.getAdapter().getCount());
		assertEquals("News One", text(view.getChildAt(0), R.id.tv_title).getText().toString());
		assertEquals("new age", text(view.getChildAt(1), R.id.tv_title).getText().toString());

		// Collapsing clears the query field, and the emptied query brings all three rows back.
		item.collapseActionView();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ((EditText) item.getActionView()).getText().toString());
		assertEquals(3, view.getAdapter().getCount());
	}

	@Test
	public void playModeOpensTheInfoScreenOfTheTappedRow() throws Exception {
		// Beta has only a name, so every other field of it is empty.
		serve(list("play", "", channel("Alpha", "", "u"), "{\"name\": \"Beta\"}"));
		MainActivity activity = startMain();
		ListView view = channels(activity, 2);
		// After filtering, position 0 is Beta, so the info screen must show Beta's empty text
		// rather than anything of Alpha, which is at 0 in the full list.
		search(activity, "bet");

		InfoActivity info = tap(activity, view, 0, InfoActivity.class);
		assertEquals("Channel Info", info.getSupportActionBar().getTitle());
		assertEquals("", ((TextView) info.findViewById(R.id.infotxt)).getText().toString());
	}

	@Test
	public void otherModeOpensTheDetailScreen() throws Exception {
		serve(list("list", "", channel("Alpha", "", "u"), "{\"name\": \"Beta\", \"title\": \"Beta title\"}"));
		MainActivity activity = startMain();
		ListView view = channels(activity, 2);

		DetailActivity detail = tap(activity, view, 0, DetailActivity.class);
		// The detail screen's bar shows the title and its text shows the description.
		assertEquals("Alpha title", detail.getSupportActionBar().getTitle());
		assertEquals("Alpha description", ((TextView) detail.findViewById(R.id.tv_info)).getText().toString());
		detail = tap(activity, view, 1, DetailActivity.class);
		// Beta has no description, and the text then shows its title.
		assertEquals("Beta title", ((TextView) detail.findViewById(R.id.tv_info)).getText().toString());
	}
}
