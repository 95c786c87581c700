package com.dordania.banglatv.util;

/**
 * Stand-in for the decoder of the channel list's address, which the app hides from readers on
 * purpose. It decodes nothing: decrypt always throws, so the caller keeps its fallback value and
 * the list request fails like a request to an unreachable server.
 */
public final class Crypto {

	public String decrypt(String key, String data) {
		throw new UnsupportedOperationException("The hidden address is not decoded in this build");
	}
}
