/*
 * Stand-in for the video ad library: no ad network is reached. Each added network connects,
 * preloading loads it, and showing plays the first loaded one, which reports a completed view
 * (there is nothing to watch here) and is no longer loaded.
 */
package com.game.videoad;

import android.app.Activity;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class VideoAdManager {
	private static final String TAG = "VideoAd";
	private static final VideoAdManager INSTANCE = new VideoAdManager();

	private final Map<Integer, VideoAd> ads = new TreeMap<Integer, VideoAd>();

	public static VideoAdManager getInstance() {
		return INSTANCE;
	}

	public void addVideoAd(Activity activity, int id, VideoAdNetwork network, String appId,
			String secretKey, VideoAdCallback callback) {
		network.connect(activity, appId, secretKey);
		ads.put(id, new VideoAd(network, callback));
	}

	public void preloadAds() {
		for (VideoAd ad : ads.values()) {
			ad.loaded = true;
			Log.i(TAG, ad.network.getClass().getSimpleName() + " loaded");
			ad.callback.adLoaded();
		}
	}

	public boolean isVideoAdReady() {
		for (VideoAd ad : ads.values()) {
			if (ad.loaded) {
				return true;
			}
		}
		return false;
	}

	public void showVideoAd() {
		for (VideoAd ad : ads.values()) {
			if (ad.loaded) {
				ad.loaded = false;
				Log.i(TAG, ad.network.getClass().getSimpleName() + " played");
				ad.callback.watchComplete(0);
				return;
			}
		}
		Log.i(TAG, "no video ad loaded");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	private static class VideoAd {
		final VideoAdNetwork network;
		final VideoAdCallback callback;
		boolean loaded;

		VideoAd(VideoAdNetwork network, VideoAdCallback callback) {
			this.network = network;
			this.callback = callback;
		}
	}
}
