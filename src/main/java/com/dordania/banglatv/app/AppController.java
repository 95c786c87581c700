/*
 * Application subclass that holds one Volley RequestQueue and ImageLoader for the whole app, each
 * created the first time it is asked for; getInstance returns the object stored in onCreate, so it
 * is null before that runs.
 */
package com.dordania.banglatv.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dordania.banglatv.util.ImageCache;

public class AppController extends Application {
	public static final String TAG = AppController.class.getSimpleName();
    private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private static AppController instance;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
	
	public static synchronized AppController getInstance() {
		return instance;
	}
	
	public final RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return requestQueue;
	}
	
	public final ImageLoader getImageLoader() {
		// Builds the queue first so the ImageLoader is never handed a null queue.
		getRequestQueue();
		if (imageLoader == null) {
			imageLoader = new ImageLoader(this.requestQueue, new ImageCache());
		}
		return this.imageLoader;
	}
	
	public final <T> void addToRequestQueue(Request<T> req) {
		// Every request carries TAG so cancelAll(TAG) can drop them together.
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

}
