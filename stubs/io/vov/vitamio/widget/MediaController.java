/*
 * Stand-in for Vitamio's media controller: only the control interface that the player screen
 * implements.
 */
package io.vov.vitamio.widget;

public class MediaController {

	public interface MediaPlayerControl {
		void start();

		void pause();

		long getDuration();

		long getCurrentPosition();

		void seekTo(long pos);

		boolean isPlaying();

		int getBufferPercentage();
	}
}
