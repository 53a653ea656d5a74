/*
 * Static entry points for showing Tapjoy offers, the offer wall and video ads, and for reporting
 * offer-wall coins to the game. init must run first, because showOffers, showOfferWall and
 * hasOfferWall use the stored activity.
 */
package com.dh.hero;

import android.app.Activity;

import com.game.videoad.VideoAdManager;
import com.elvetro.offerwall.OfferWallHelper;
import com.tapjoy.TapjoyConnect;
import com.unity3d.player.UnityPlayer;

public class UnityBridge {
    private static Activity _activity;
    
    public static void init(Activity activity)
    {
        _activity = activity; //得到的话就是你的unity主activity
    }
    

    public static void showOffers()
    {
        // Posting through the stored activity runs the Tapjoy call on the UI thread, whatever
        // thread the caller is on.
        _activity.runOnUiThread(new Runnable(){
                @Override
                public void run() 
                {
                    TapjoyConnect.getTapjoyConnectInstance().showOffers();
                }
            });
    }
    
    public static String getConfigUrl(){
    	return "http://promo-config.example/cj/events.json";
    }
    
    public static void showOfferWall()
    {
    	
		if (hasOfferWall()) {
			// The dialog and button images are set on every call, just before showing, and nothing
			// is shown when no offer-wall ad exists.
			OfferWallHelper.getInstance().setDialogBgRes(R.drawable.offerwall_bg);
			OfferWallHelper.getInstance().setBtnDownloadRes(R.drawable.offerwall_download_a, R.drawable.offerwall_download_b);
			OfferWallHelper.getInstance().setBtnLaterRes(R.drawable.offerwall_later_a, R.drawable.offerwall_later_b);
			OfferWallHelper.getInstance().showOfferWallDialogAtUIThread(_activity, R.drawable.offerwall_icon);
		}
    }
    
    public static boolean hasOfferWall(){
    	return OfferWallHelper.getInstance().adExist(_activity);
    }
    
    public static void claimOfferWallReward(int coins){
		// The coin total is sent as a decimal string on the same object and method that
		// getUpdatePoints uses for Tapjoy rewards.
		UnityPlayer.UnitySendMessage("_GameMain/Module/AD", "OnDownloadADFinished",
				Integer.toString(coins));
    }

    public static void preload() {
		VideoAdManager.getInstance().preloadAds();
	}
	
	public static void setValidVideoIds(){
		
	}
	public static boolean isVideoAdReady(){
		return VideoAdManager.getInstance().isVideoAdReady();
	}
	
	public static void playVideo(){
		VideoAdManager.getInstance().showVideoAd();
	}


}
