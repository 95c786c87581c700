package com.dordania.banglatv.util;

import com.dordania.banglatv.model.Channel;
import com.dordania.banglatv.model.ChannelList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the channel server's response:
 * {"mode": "play", "update": "", "channels": [{"name": "", "title": "", "description": "",
 * "logo": "", "stream_url": [""]}]}. A missing field reads as "", or as an empty list, and a body
 * that is not such JSON as an empty list.
 */
public final class ChannelParser {

	public static ChannelList parseChannels(String response) {
		ChannelList channels = new ChannelList();
		JSONArray items = parse(response).optJSONArray("channels");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item == null) {
				continue;
			}
			ArrayList<String> streamUrl = new ArrayList<String>();
			JSONArray urls = item.optJSONArray("stream_url");
			for (int j = 0; urls != null && j < urls.length(); j++) {
				streamUrl.add(urls.optString(j));
			}
			channels.add(new Channel(item.optString("name"), item.optString("title"),
					item.optString("description"), item.optString("logo"), streamUrl));
		}
		return channels;
	}

	/**
	 * @return the link to download the update from, or "" when none is offered
	 */
	public static String getUpdateLink(String response) {
		return parse(response).optString("update");
	}

	/**
	 * @return "play" when a tapped channel opens its player screen
	 */
	public static String getMode(String response) {
		return parse(response).optString("mode");
	}

	private static JSONObject parse(String response) {
		try {
			return new JSONObject(response);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
