/*
 * Server page names joined onto the base address, the version sent with list requests, the
 * cached-ad count below which getAd fetches more, and an image directory name.
 */
package com.elvetro.offerwall.ad;

public class Constants {
	
	public static final String BASE_URL = "https://ow.offers.example/offerwall/";

	public static final String VERSION_PAGE = "getVersion.php";
	
	public static final String LIST_PAGE = "getAdListNew.php";

	public static final String REWARD_PAGE = "getRewardNew.php";
	
	// 请求参数中的版本号
	public static final String VERSION = "3";
	
	public static final int AD_LIST_SIZE = 3;
	
	public static final String IMG_DL_DIR = "/.offerwallImage/";

}
