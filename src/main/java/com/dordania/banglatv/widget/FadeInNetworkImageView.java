/*
 * Shows a network image that fades from fully transparent to opaque over 250 ms each time a bitmap
 * arrives.
 */
package com.dordania.banglatv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that fades each loaded bitmap in.
 */
public class FadeInNetworkImageView extends NetworkImageView {
	private static final int FADE_IN_MILLIS = 250;

	public FadeInNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		// A null bitmap is set without animating, so clearing the view never starts a fade.
		if (bitmap != null) {
			setAlpha(0f);
			animate().alpha(1f).setDuration(FADE_IN_MILLIS);
		}
	}
}
