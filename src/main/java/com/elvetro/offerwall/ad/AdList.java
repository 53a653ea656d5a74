/*
 * Picks one ad to show a user from the cached ads, skipping any whose package is already
 * installed, with odds weighted by reward. When fewer than AD_LIST_SIZE candidates remain, getAd
 * starts a single background thread. That thread posts the user id, current game, version and
 * installed packages to the list page. It then parses the JSON array, drops incomplete entries and
 * installed games, and replaces the AdManager cache. The ad returned comes from the cache as it
 * was at call time, so fetched ads only show up on a later call.
 */
package com.elvetro.offerwall.ad;

import com.elvetro.offerwall.AdData;
import com.elvetro.offerwall.OfferWall;
import com.elvetro.offerwall.util.PackageUtil;
import com.elvetro.utils.net.AbstractPostRequest;
import com.elvetro.utils.net.SimpleJsonRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdList {

	/**
	 * Lets at most one fetch thread run per AdList: getAd's compareAndSet sets it, and the end of
	 * run clears it.
	 */
	private AtomicBoolean isRunning = new AtomicBoolean(false);
	
	/**
	 * Overwritten on each getAd call; the fetch thread reads it both for the request and to pick
	 * the AdManager that receives the list.
	 */
	private String userid;
	
	private Random rand = new Random();
	
	public AdList() {
	}
	
	/**
	 * 异步线程
	 * 从服务器获取推广列表，过滤掉已安装游戏后存储到缓存中
	 */
	class ProcessThread extends Thread {
		
		@Override
		public void run() {
			
			String content = getAdListFromServer();
			if(content != null && content.length() > 0) {
				try {
					JSONArray adDatas = new JSONArray(content);
					int il = adDatas.length();
					if(il > 0) {
						List<AdData> adList = new ArrayList<AdData>();
						for(int i = 0; i < il; i++) {
							JSONObject adData = adDatas.getJSONObject(i);
							// An entry missing any of the eight keys is skipped on its own rather
							// than failing the whole list.
							if(adData.has("aid") && adData.has("package") && adData.has("name") 
									&& adData.has("description") && adData.has("reward") && adData.has("referrer")
									&& adData.has("action") && adData.has("icon")) {
								String gamePackage = adData.getString("package");
								if(PackageUtil.isInstalled(OfferWall.GAME_CONTEXT, gamePackage)) {
									continue;
								}
								adList.add(new AdData(adData.getInt("aid"), adData.getString("name"), 
										adData.getString("package"), adData.getString("description"),
										adData.getString("icon"), adData.getInt("action"),
										adData.getInt("reward"), adData.getString("referrer")));
							}
						}
						// If every entry was filtered out, an empty list still arrives here and
						// receiveAd clears the cache.
						AdManager.getInstance(userid).receiveAd(adList);
					}
				} catch (JSONException e) {
					// A malformed response leaves the existing cache untouched.
					e.printStackTrace();
				}
			}
			isRunning.set(false);
		}
		
	}
	
	/**
	 * 先从缓存中获取推广，如少于3条，则从服务器获取
	 */
	public AdData getAd(String userid) {

		this.userid = userid;
		List<AdData> ads = new ArrayList<AdData>();
		// The table is static in AdManager, so every user id sees the same cached ads.
		Hashtable<Integer, AdData> allAds = AdManager.getInstance(this.userid).getAllAds();
		// 遍历一份副本，获取线程同时更新缓存也不会出错
		for(AdData ad : new ArrayList<AdData>(allAds.values())) {
			if(!PackageUtil.isInstalled(OfferWall.GAME_CONTEXT, ad.getGamePackage())) {
				ads.add(ad);
			}
		}
		int size = ads.size();
		// Only the caller that flips false to true starts a thread; for example, with 2 candidates
		// and a fetch already running, no second thread is started.
		if(size < Constants.AD_LIST_SIZE && isRunning.compareAndSet(false, true)) {
			// 需要从网络请求数据
			new ProcessThread().start();
		}
		AdData result = null;
		// With no uninstalled ads cached, null is returned while the fetch runs.
		if(size > 0) {
			int index = getIndexByReward(ads);
			result = ads.get(index);
		}
		return result;
	}
	
	/**
	 * Roulette selection by reward: with rewards 10, 30 and 60 the total is 100, and a draw of 25
	 * falls in [10,40), so index 1 is chosen; each ad's chance is its share of the total.
	 */
	private int getIndexByReward(List<AdData> ads) {
		
		// 统计总的分数
		int totalReward = 0;
		for(int i = 0; i < ads.size(); i++) {
			totalReward += ads.get(i).getReward();
		}
		// nextInt needs a positive bound, so a zero or negative total falls back to the first ad.
		if(totalReward <= 0) {
			return 0;
		}
		int ranNum = rand.nextInt(totalReward);
		int sum = 0;
		for(int i = 0; i < ads.size(); i++) {
			int curReward = ads.get(i).getReward();
			if(ranNum >= sum && ranNum < sum + curReward) {
				return i;
			}
			sum += curReward;
		}
		return 0;
	}

	/**
	 * 轮询方式 获取推广列表
	 * @return
	 */
	private String getAdListFromServer() {
		
		String result = null;
		try {
			// With no package name the method returns null and the thread ends without touching
			// the cache.
			String curgame = OfferWall.GAME_CONTEXT.getPackageName();
			if(curgame == null || curgame.length() == 0) {
				return result;
			}
			JSONArray packages = new JSONArray();
			List<String> installedAppList = PackageUtil.getInstalledAppList(OfferWall.GAME_CONTEXT);
			for(String p : installedAppList) {
				packages.put(p);
			}
			JSONObject params = new JSONObject();
			params.put("userid", userid);
			params.put("game", curgame);
			params.put("version", Constants.VERSION);
			params.put("othergames", packages);
			// Sends params as a JSON body; network errors are logged and leave result null.
			AbstractPostRequest request = new SimpleJsonRequest(Constants.BASE_URL + Constants.LIST_PAGE, params);
			try {
				result = request.sendRequest();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
