/*
 * Checks the parser on a body with every field, on a channel with none, and on bodies that are not
 * the expected JSON, where everything reads as empty.
 */
package com.dordania.banglatv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordania.banglatv.model.Channel;
import com.dordania.banglatv.model.ChannelList;

import org.junit.Test;

import java.util.Arrays;

public class ChannelParserTest {

	@Test
	public void readsEveryField() {
		String body = "{\"mode\": \"play\", \"update\": \"http://u/app.apk\", \"channels\": ["
				+ "{\"name\": \"N\", \"title\": \"T\", \"description\": \"D\", \"logo\": \"http://l\","
				+ " \"stream_url\": [\"http://a\", \"rtmp://b/c playpath=x\"]}, {\"name\": \"M\"}]}";
		ChannelList channels = ChannelParser.parseChannels(body);

		assertEquals(2, channels.size());
		Channel channel = channels.get(0);
		assertEquals("N", channel.getName());
		assertEquals("T", channel.getTitle());
		assertEquals("D", channel.getDescription());
		assertEquals("http://l", channel.getLogo());
		assertEquals(Arrays.asList("http://a", "rtmp://b/c playpath=x"), channel.getStreamUrl());
		// The second channel has only a name; it is still read as a channel.
		assertEquals("M", channels.get(1).getName());
		assertEquals("play", ChannelParser.getMode(body));
		assertEquals("http://u/app.apk", ChannelParser.getUpdateLink(body));
	}

	@Test
	public void missingFieldsReadAsEmpty() {
		String body = "{\"channels\": [{}]}";
		Channel channel = ChannelParser.parseChannels(body).get(0);

		assertEquals("", channel.getName());
		assertEquals("", channel.getTitle());
		assertEquals("", channel.getDescription());
		assertEquals("", channel.getLogo());
		assertTrue(channel.getStreamUrl().isEmpty());
		assertEquals("", ChannelParser.getMode(body));
		assertEquals("", ChannelParser.getUpdateLink(body));
	}

	@Test
	public void bodyThatIsNotItsJsonGivesNothing() {
		// The first two bodies aren't JSON objects and read as an empty object; the third is valid
		// JSON, but "channels" isn't an array there, so the list is empty as well.
		for (String body : new String[] { "<html>Not found</html>", "", "{\"channels\": 3}" }) {
			assertTrue(ChannelParser.parseChannels(body).isEmpty());
			assertEquals("", ChannelParser.getMode(body));
			assertEquals("", ChannelParser.getUpdateLink(body));
		}
	}
}
