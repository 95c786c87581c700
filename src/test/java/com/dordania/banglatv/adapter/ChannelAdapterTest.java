/*
 * Checks that the adapter's filter matches a query anywhere inside a channel name, in any case,
 * keeps the list order, and shows every channel again for an empty query.
 */
package com.dordania.banglatv.adapter;

import static org.junit.Assert.assertEquals;

import com.dordania.banglatv.model.Channel;
import com.dordania.banglatv.model.ChannelList;
import com.dordania.banglatv.util.ChannelParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterTest {

	@Test
	public void filterMatchesInsideNamesInAnyCaseAndEmptyRestoresAll() {
		ChannelList shown = new ChannelList();
		ChannelAdapter adapter = new ChannelAdapter(RuntimeEnvironment.getApplication(), shown);
		adapter.setChannels(ChannelParser.parseChannels(
				"{\"channels\": [{\"name\": \"Sports\"}, {\"name\": \"SPORTS HD\"}, {\"name\": \"Music\"}]}"));

		// "pORt" matches "Sports" and "SPORTS HD" but not "Music", so "SPORTS HD" is at index 1.
		adapter.filter("pORt");
		assertEquals(2, adapter.getCount());
		assertEquals("SPORTS HD", ((Channel) adapter.getItem(1)).getName());
		adapter.filter("news");
		assertEquals(0, adapter.getCount());
		adapter.filter("");
		assertEquals(3, adapter.getCount());

		// A later response replaces the list that the search works on.
		adapter.setChannels(ChannelParser.parseChannels("{\"channels\": [{\"name\": \"Sports\"}]}"));
		// An empty query now gives the one new channel, not the three earlier ones.
		adapter.filter("");
		assertEquals(1, adapter.getCount());
	}
}
