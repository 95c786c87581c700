package com.dordania.banglatv.model;

import java.util.ArrayList;

/**
 * The channels of one response, in the server's order.
 */
public final class ChannelList extends ArrayList<Channel> {
	private static final long serialVersionUID = 1L;
}
