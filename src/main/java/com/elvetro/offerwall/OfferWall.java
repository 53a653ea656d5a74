package com.elvetro.offerwall;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.game.offerwall.R;
import com.elvetro.offerwall.ad.AdList;
import com.elvetro.offerwall.ad.AdManager;
import com.elvetro.offerwall.ad.AdRewardMulti;
import com.elvetro.offerwall.ad.AdVersion;
import com.elvetro.offerwall.util.DownloadUtil;

import java.util.List;

/**
 * Offerwall interface. Developers only need to deal with this class.
 *
 */
public class OfferWall {
	/**
	 *  Global context, the application's, set on every call to getInstance.
	 */
	static public Context GAME_CONTEXT; 
	
	/* ad version management */
	private AdVersion adVersion;
	/* ad list management */
	private AdList adList;
	/* ad reward notification */
	private AdRewardMulti adReward;
	
	/* OfferWall construction method */
	private OfferWall() {
		/* ad version management */
		adVersion = new AdVersion();
		/* ad list management */
		adList = new AdList();
		/* ad reward notification */
		adReward = new AdRewardMulti();
		// Runs once, when the holder class first loads, so only the first context passed to
		// getInstance is in GAME_CONTEXT at that point.
		adVersion.getVersionPre();
	}
	
	/**
	 * Returns the singleton instance and stores the given context's application globally.
	 * @param c		Context used by the offerwall
	 * @return		The unique global object
	 */
	public static OfferWall getInstance(Context c) {
		// Every call overwrites the shared context with the application's, so no activity stays
		// reachable from it, and the last caller's is the one later code sees.
		GAME_CONTEXT = c.getApplicationContext();
		return OfferWallHolder.INSTANCE;
	}

	/**
	 *  Returns the current ad for the user.
	 * @param uid		User id
	 * @return			If there is an ad, returns its data, otherwise null
	 */
	public AdData getAd(String uid) {
		// An empty id is rejected like null; the message names getAdList although the method is
		// getAd.
		if (uid == null || uid.length() == 0){
			throw new IllegalArgumentException("Method getAdList doesn't accept null argument"); 
		}
		return adList.getAd(uid);
	}

	/**
	 * Accepts the ad; if accepted, shows a Toast hint and starts the download of the ad's package.
	 * @param uid			User id
	 * @param activity		Activity used for the Toast and the download
	 * @param adData		The ad to accept
	 */
	public void acceptAd(String uid, Activity activity, AdData adData) {
		// The Toast and the download only happen when AdManager for this user accepts the ad.
		if (AdManager.getInstance(uid).acceptAd(adData)) {
			Toast.makeText(activity.getApplicationContext(),
					R.string.offerwall_accept_hint, Toast.LENGTH_SHORT).show();
			// Package name and referrer come straight from the ad, so an ad without a package
			// still reaches DownloadUtil.
			DownloadUtil.Download(activity, adData.getGamePackage(),
					adData.getReferrer());
		}
	}

	/**
	 * Requests the rewards of the given users; the callback is notified with the result.
	 * @param offerwallCallback		Callback receiving the rewards
	 * @param uids					Users to request rewards for
	 */
	public void getAdReward(OfferwallCallback offerwallCallback, List<String> uids) {
		// Rejects an empty list as well as null, so a caller with no users gets an exception
		// rather than an empty callback.
		if (offerwallCallback == null || uids == null || uids.size() == 0) {
			throw new IllegalArgumentException("Method getAdReward doesn't accept empty argument");
		}
		adReward.getRewardPre(offerwallCallback, uids);
	}
	
	/**
	 * Determines if there is an ad version update.
	 * @return						true if there is new data, otherwise false
	 */
	public boolean hasNewData() {
		return adVersion.hasNewData();
	}
	
	/* singleton instantiate */
	private static class OfferWallHolder {
		/**
		 * Holder idiom: the instance is created lazily and thread-safely on first access to
		 * INSTANCE.
		 */
		public static final OfferWall INSTANCE = new OfferWall();
	}
}
