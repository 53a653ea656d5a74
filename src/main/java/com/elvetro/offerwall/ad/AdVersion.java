/*
 * Checks the server's data version on a background thread and raises a flag when it is newer than
 * the stored one. getVersionPre starts at most one thread at a time. The thread posts an empty
 * form to the version page and reads the body as an int, using 0 on any failure. When that value
 * is positive and above the stored version, it saves it and sets hasNewData.
 */
package com.elvetro.offerwall.ad;

import com.elvetro.offerwall.OfferWall;
import com.elvetro.offerwall.util.DataPreferences;
import com.elvetro.utils.net.AbstractPostRequest;
import com.elvetro.utils.net.SimplePostRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdVersion {
	
	private AtomicBoolean isRunning;
	
	private AtomicBoolean hasNewData;
	
	public AdVersion() {
		isRunning = new AtomicBoolean(false);
		hasNewData = new AtomicBoolean(false);
	}
	
	/**
	 * 获得版本号的预处理
	 */
	public void getVersionPre() {
		if(isRunning.compareAndSet(false, true)) {
			new ProcessThread().start();
		}
	}
	
	public boolean hasNewData() {
		// Consumes the flag: with 4 stored and 5 from the server, 5 is saved, the first call
		// returns true and later calls return false.
		return hasNewData.compareAndSet(true, false);
	}
	
	/**
	 * 异步线程
	 */
	class ProcessThread extends Thread {
		
		@Override
		public void run() {
			
			int newVersion = getVersionFromServer();
			// Zero means the request or parse failed, so no comparison is made.
			if(newVersion > 0) {
				DataPreferences.init(OfferWall.GAME_CONTEXT);
				int oldVersion = DataPreferences.getOfferWallDataVersion();
				if(newVersion > oldVersion) {
					DataPreferences.setOfferWallDataVersion(newVersion);
					hasNewData.set(true);
				}
			}
			isRunning.set(false);
		}
	}
	
	/**
	 * 从server获取数据版本号，失败时返回0
	 * @return
	 */
	private int getVersionFromServer() {
		
		int result = 0;
		try {
			String url = Constants.BASE_URL + Constants.VERSION_PAGE;
			Map<String, String> params = new HashMap<String, String>();
			AbstractPostRequest request = new SimplePostRequest(url, params);
			String resultStr = null;
			try {
				resultStr = request.sendRequest();
			} catch (MalformedURLException e) {
			} catch (ProtocolException e) {
			} catch (IOException e) {
			}
			if(resultStr != null && resultStr.length() != 0) {
				// A non-numeric body throws here and is swallowed by the outer catch, leaving 0.
				result = Integer.parseInt(resultStr);
			}
		} catch (Exception e) {
		}
		return result;
	}

}
