/*
 * Holds the ad cache, shared by all users, plus, for each user id, the ads that user has accepted,
 * saved as a JSON string in DataPreferences. getInstance creates one manager per id on first use.
 * The constructor loads accepted ads and falls back to an empty object when none are stored or the
 * stored text does not parse. receiveAd replaces the cache wholesale, acceptAd records and saves
 * one ad, and finishAd drops completed ids from both stores and saves once.
 */
package com.elvetro.offerwall.ad;

import com.elvetro.offerwall.AdData;
import com.elvetro.offerwall.OfferWall;
import com.elvetro.offerwall.util.DataPreferences;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
	
	/**
	 * Static, so every manager reads and replaces the same cache.
	 */
	private static Hashtable<Integer, AdData> allAds = new Hashtable<Integer, AdData>();
	
	/**
	 * Later calls with the same id return the same instance, so accepted-ad state stays in memory
	 * between calls.
	 */
	private static Hashtable<String, AdManager> adManagers = new Hashtable<String, AdManager>();
	
	private String userid;
	
	/**
	 * Keyed by the ad id as a string; each value holds aid, name, package, action and reward.
	 */
	private JSONObject acceptAds;
	
	/**
	 * 构造方法，读取该用户已接受的推广
	 * @param userid
	 */
	private AdManager(String userid) {
		this.userid = userid;
		DataPreferences.init(OfferWall.GAME_CONTEXT);
		String acceptAdStr = DataPreferences.getAcceptAd(userid);
		if(acceptAdStr == null) {
			acceptAds = new JSONObject();
		} else {
			try {
				acceptAds = new JSONObject(acceptAdStr);
			} catch (JSONException e) {
				e.printStackTrace();
				acceptAds = new JSONObject();
			}
		}
	}
	
	public static AdManager getInstance(String userid) {
		AdManager adManager = adManagers.get(userid);
		if(adManager == null) {
			adManager = new AdManager(userid);
			adManagers.put(userid, adManager);
		}
		return adManager;
	}
	
	public Hashtable<Integer, AdData> getAllAds() {
		return allAds;
	}

	public JSONObject getAcceptAds() {
		return acceptAds;
	}
	
	public void receiveAd(List<AdData> ads) {
		if(allAds == null) {
			allAds = new Hashtable<Integer, AdData>();
		}
		// 在表的锁内清空并重新填充，AdList 复制的推广不会只有一部分
		synchronized (allAds) {
			allAds.clear();
			int l = ads.size();
			for(int i = 0; i < l; i++) {
				AdData ad = ads.get(i);
				allAds.put(ad.getAid(), ad);
			}
		}
	}
	
	/**
	 * 接受下载推广广告
	 * @param ad
	 */
	public boolean acceptAd(AdData ad) {
		String aid = String.valueOf(ad.getAid());
		// Accepting an id already present writes nothing and still returns true.
		if(!acceptAds.has(aid)) {
			try {
				JSONObject simpleAd = new JSONObject();
				simpleAd.put("aid", aid);
				simpleAd.put("name", ad.getGame());
				simpleAd.put("package", ad.getGamePackage());
				simpleAd.put("action", ad.getAction());
				simpleAd.put("reward", ad.getReward());
				acceptAds.put(aid, simpleAd);
				recordAcceptAd();
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Accepted-ad keys are strings while cache keys are Integers, hence the two forms of the id;
	 * an empty set saves nothing.
	 */
	public void finishAd(Set<Integer> aids) {
		if(!aids.isEmpty()) {
			for(int aid : aids) {
				acceptAds.remove(String.valueOf(aid));
				allAds.remove(aid);
			}
			recordAcceptAd();
		}
	}
	
	/**
	 * 记录已经接受的推广，serialize
	 */
	private void recordAcceptAd() {
		// Called before each write, as in the constructor.
		DataPreferences.init(OfferWall.GAME_CONTEXT);
		DataPreferences.setAcceptAd(userid, acceptAds.toString());
	}
	
}
