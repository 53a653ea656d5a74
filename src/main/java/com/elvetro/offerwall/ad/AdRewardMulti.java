/*
 * Asks the server which accepted ads several users have completed, and hands the resulting rewards
 * to a callback. getRewardPre starts one background thread at a time and copies the user list. For
 * each user, the thread treats accepted ads whose package is now installed as finished and gathers
 * them as aid to package. Users with none are left out, and no request is sent if no user
 * qualifies. Each complete reply record becomes a Reward and its aid is grouped by uid; each group
 * is then passed to that user's finishAd. Finally the collected rewards go to the callback and the
 * list is cleared.
 */
package com.elvetro.offerwall.ad;

import com.elvetro.offerwall.OfferWall;
import com.elvetro.offerwall.OfferwallCallback;
import com.elvetro.offerwall.Reward;
import com.elvetro.offerwall.util.PackageUtil;
import com.elvetro.utils.net.AbstractPostRequest;
import com.elvetro.utils.net.SimpleJsonRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得多个用户的所有已完成任务的积分
 */
public class AdRewardMulti {
	
	/**
	 * Filled by the worker thread and emptied right after the callback.
	 */
	private List<Reward> rewardList;
	
	private AtomicBoolean isRunning;
	
	private OfferwallCallback callback;
	
	private List<String> userids;
	
	public AdRewardMulti() {
		rewardList = new ArrayList<Reward>();
		isRunning = new AtomicBoolean(false);
	}
	
	public void getRewardPre(OfferwallCallback callback, List<String> userids) {
		
		// Calls made while a request is running are ignored, together with their callback and user
		// list.
		if(isRunning.compareAndSet(false, true)) {
			this.callback = callback;
			// Copied so the caller's later changes to its list do not affect the worker's loop.
			this.userids = new ArrayList<String>(userids);
			new ProcessThread().start();
		}
	}
	
	private void getRewardFromServer() {
		
		String curgame = getCurGame();
		if(isEmpty(curgame)) {
			return;
		}
		JSONArray users = new JSONArray();
		for(String userid : userids) {
			JSONObject user = new JSONObject();
			JSONObject acceptAds = AdManager.getInstance(userid).getAcceptAds();
			if(acceptAds.length() > 0) {
				JSONObject finishedAds = new JSONObject();
				Iterator<String> aids = acceptAds.keys();
				while(aids.hasNext()) {
					// The try sits inside the loop, so one bad entry is skipped while the rest are
					// still checked.
					try {
						String aid = aids.next();
						JSONObject adData = acceptAds.getJSONObject(aid);
						String gamePackage = adData.getString("package");
						if(PackageUtil.isInstalled(OfferWall.GAME_CONTEXT, gamePackage)) {
							finishedAds.put(aid, gamePackage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(finishedAds.length() > 0) {
					try {
						user.put("aids", finishedAds);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			// A user gains a key only when "aids" was added, so users with no installed accepted
			// ads are not sent.
			if(user.length() > 0) {
				try {
					user.put("userid", userid);
					users.put(user);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if(users.length() > 0) {
			try {
				JSONObject params = new JSONObject();
				params.put("game", curgame);
				params.put("users", users);
				AbstractPostRequest request = new SimpleJsonRequest(Constants.BASE_URL + Constants.REWARD_PAGE, params);
				String resultStr = null;
				try {
					resultStr = request.sendRequest();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(resultStr != null && resultStr.length() > 0) {
					JSONArray results = new JSONArray(resultStr);
					int kl = results.length();
					if(kl > 0) {
						// For example, records (uid a, aid 5), (a, 7) and (b, 5) group into
						// a:{5,7} and b:{5}, giving two finishAd calls.
						Hashtable<String, Set<Integer>> finishedAds = new Hashtable<String, Set<Integer>>();
						for(int k = 0; k < kl; k++) {
							JSONObject result = results.getJSONObject(k);
							// Records missing any of the five keys give no reward and remove
							// nothing.
							if(result.has("aid") && result.has("count") && result.has("action") && result.has("game") && result.has("uid")) {
								int aid = result.getInt("aid");
								int count = result.getInt("count");
								int action = result.getInt("action");
								String game = result.getString("game");
								String uid = result.getString("uid");
								Reward reward = new Reward(count, action, game, uid);
								rewardList.add(reward);
								Set<Integer> finishedAids = finishedAds.get(uid);
								if(finishedAids == null) {
									finishedAids = new HashSet<Integer>();
									finishedAds.put(uid, finishedAids);
								}
								finishedAids.add(aid);
							}
						}
						// 删除已下载的广告消息
						for(String uid : finishedAds.keySet()) {
							AdManager.getInstance(uid).finishAd(finishedAds.get(uid));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 辅助函数,获得当前运行中游戏名（包名）
	 * @return
	 */
	private String getCurGame() {
		return OfferWall.GAME_CONTEXT.getPackageName();
	}
	
	private boolean isEmpty(String s) {
		return (s == null || s.length() == 0);
	}
	
	/**
	 * 从网络获得各账号的可领奖积分
	 */
	class ProcessThread extends Thread {
		
		@Override
		public void run() {
			try {
				getRewardFromServer();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The callback is made only when at least one reward came back.
			if(rewardList.size() > 0) { // 回调
				callback.getRewardFinished(rewardList);
				rewardList.clear();
			}
			isRunning.set(false);
		}
	}

}
