package com.dordania.banglatv.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One channel of the list. It is passed between screens as an Intent extra. The Strings are never
 * null.
 */
public final class Channel implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final String title;
	private final String description;
	private final String logo;
	private final ArrayList<String> streamUrl;

	public Channel(String name, String title, String description, String logo,
			ArrayList<String> streamUrl) {
		this.name = name;
		this.title = title;
		this.description = description;
		this.logo = logo;
		this.streamUrl = streamUrl;
	}

	public final String getName() {
		return name;
	}

	public final String getTitle() {
		return title;
	}

	public final String getDescription() {
		return description;
	}

	public final String getLogo() {
		return logo;
	}

	/**
	 * The URLs of the channel's servers, in the order they are tried.
	 */
	public final ArrayList<String> getStreamUrl() {
		return streamUrl;
	}
}
