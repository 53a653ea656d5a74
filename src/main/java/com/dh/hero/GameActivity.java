/*
 * Hosts the Unity player as a full-screen activity and connects the ad, offer-wall, Tapjoy and
 * in-app billing SDKs to it. onCreate builds the UnityPlayer, initialises the ad helpers and the
 * static bridges, then hides the system bars, and later lifecycle and input callbacks are
 * forwarded to the player. SDK results reach the game through UnityPlayer.UnitySendMessage calls
 * that name a game object path and a method. Purchases arrive in buyItemFinished from the
 * PurchaseActivity base, and onStart kills the process when BanHelper reports true.
 */
package com.dh.hero;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.game.admob.AdBannerHelper;
import com.game.billing.DataProvider;
import com.game.billing.Purchase;
import com.game.billing.PurchaseActivity;
import com.game.featured.FeaturedHelper;
import com.game.featured.FeaturedQuitHandler;
import com.game.featured.Interstitial;
import com.game.videoad.AppLovinManager;
import com.game.videoad.TapjoyHelper;
import com.game.videoad.VideoAdCallback;
import com.game.videoad.VideoAdManager;
import com.game.videoad.VungleManager;
import com.elvetro.offerwall.OfferWallHelper;
import com.elvetro.offerwall.OfferwallCallback;
import com.elvetro.offerwall.Reward;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends PurchaseActivity implements TapjoyNotifier {

    private static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlNcmftuRwQOanysozAc4BWQE5IcO6S/6wIHXVUzmq3fMkWpt6TU1wH4smykWZ3+ZRnttEEYLA51QmXKmd5UguIjNXpYprjeNP0+oyyAFBdplVI3TmbVkqwRtAqTyWegZy3ON5hs9wiQ3puBfOGDsISNta+/ucvLIvqUM2GBq3PHUNh0Ju9KmWlm6V/+SFPQ3GxLqR1fV5TaGDvEmPDHsBLGaS7Sh2zaiEYAjgpDFBfXyfxniLgqPWQ0FQPASEkO3ze9p0z5h2R+NHwz2zvq3JUk2XvC69DoT995Ja6ktDarHaHkjAnZHWZaOnh4iKsAYLdxbasDuQxlZ2JKN0FC5TQIDAQAB";
    
    private static final int RC_REQUEST = 10002; // request code for the purchase flow
    
    /**
     * The no-argument constructor lets Android create the activity while still handing the key and
     * request code to PurchaseActivity.
     */
    public GameActivity(){
    	super(base64EncodedPublicKey, RC_REQUEST);
    }

    /**
     * Registers three video networks with the VideoAdManager singleton under ids 1, 2 and 4, all
     * sharing one callback, and then preloads. After each completed view the callback starts
     * another preload, so a new ad is loading straight away.
     */
    private void initVideoAds() {
		VideoAdCallback callBack = new VideoAdCallback() {

			@Override
			public void watchComplete(int statusCode) {
				System.out.println("[video] result = 0");
				// Only a zero status notifies the game; any other status is dropped without a
				// message.
				if(statusCode ==0){
					 UnityPlayer.UnitySendMessage("_GameMain/Module/AD","OnVideoADFinished","");
					 VideoAdManager.getInstance().preloadAds();
					 System.out.println("complete ...");
				}
			}

			@Override
			public void adLoaded() {
				System.out.println("[video] preload ...");
			}
		};
		TapjoyHelper.getInstance().setEvent("video", "0");
		VideoAdManager.getInstance().addVideoAd(this, 1,
				TapjoyHelper.getInstance(), this.getString(R.string.tapjoy_appid), this.getString(R.string.tapjoy_secretkey), callBack);
		VideoAdManager.getInstance().addVideoAd(this, 2,
				AppLovinManager.getInstance(), this.getString(R.string.applovin_app_id), "", callBack);
		// AppLovin and Vungle pass an empty string in the slot where Tapjoy passes its secret key.
		VideoAdManager.getInstance().addVideoAd(this, 4, VungleManager.getInstance(), this.getString(R.string.vungle_app_id),"", callBack);
		
		VideoAdManager.getInstance().preloadAds();
	}
	
	private void initOfferWall() {
		// The device UUID is passed to preloadOfferwallAd below.
		String uuid = new DeviceUuidFactory(this).getDeviceUuid().toString();
		OfferWallHelper.getInstance().init(this, new OfferwallCallback() {
			
			@Override
			public void getRewardFinished(List<Reward> rewardList) {
				// Adds up the coins of every reward into one claim. For example, rewards of 50 and
				// 30 reach the game as a single claim of 80, and an empty list still sends a claim
				// of 0.
				int coins = 0;
				for(Reward reward : rewardList){
					coins+=reward.getRewardCoin();
				}
				UnityBridge.claimOfferWallReward(coins);
			}

			@Override
			public void dialogClosed() {
				Log.d("Offerwall", "dialog close ...");
			}
			
		});
		OfferWallHelper.getInstance().preloadOfferwallAd(this, uuid);
		OfferWallHelper.getInstance().getAdReward(this);
	}
    

    protected UnityPlayer mUnityPlayer;

    /**
     * Created as a field, so it is bound to the thread that constructs the activity.
     * hideSystemUiCallback is a single instance so that removeCallbacks can cancel a re-hide that
     * is still pending.
     */
    Handler hideSystemUiHandler = new Handler();

    private final Runnable hideSystemUiCallback = new Runnable() {
        @Override
        public void run() {
            hideSystemUI();
        }
    };
    
    /**
     * Returning null supplies no SKU list for price lookup. The other billing hooks below are left
     * empty.
     */
    @Override
    protected ArrayList<String> getSkuListForPrice(){
    	return null;
    }

    @Override
    protected void queryInventoryStarted() {
    }

    @Override
    protected void queryInventoryFinished(boolean success) {
    }

    /**
     * Does nothing, so the call in buyItemFinished has no effect in this class.
     */
    @Override
    protected void logPurchase(String itemId, String orderId){
    	
    }
    
    @Override
    protected void setSkuPrice(String sku, String price)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // Window features must be requested before any content is added, or Android throws, so
        // this comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGB_565);

        mUnityPlayer = new UnityPlayer(this);
        // Full screen is applied when the player's hide_status_bar setting is true, or when the
        // setting is absent, since it defaults to true.
        if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
          getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        
        // A quit request from the featured helper is routed into the game as a QuitGame message on
        // _GameMain.
        FeaturedHelper.getInstance().setCustomQuitHandler(new FeaturedQuitHandler() {
			
			@Override
			public void quit() {
				UnityPlayer.UnitySendMessage("_GameMain", "QuitGame",
						"");
			}
		});
        
        AdBannerHelper.init(this, getResources().getString(R.string.adbanner_id));
        Interstitial.init(this, getResources().getString(R.string.interstitial_id));
        Interstitial.addAd("inmobi", getResources().getString(R.string.inmobi_app_id));
        Interstitial.addAd("mm", "YOUR_MM_APP_ID");
        Interstitial.addAd("applovin", "");
        // UnityBridge stores this activity for its static methods. PreferencesHelper must be ready
        // before getUpdatePoints reads the stored point total.
        UnityBridge.init(this);
        PreferencesHelper.init(this);
        
        initVideoAds();
        initOfferWall();
        hideSystemUI();
    }

    /**
     * Each later branch replaces the flags set by the earlier one: API 14 to 18 get only low
     * profile, and from 19 the immersive sticky set is used instead. The listener is added only on
     * exactly KITKAT (19). There, a visibility change that clears both IMMERSIVE_STICKY and
     * HIDE_NAVIGATION cancels any pending re-hide before scheduling a new one, so repeated changes
     * leave one timer.
     */
    @SuppressLint("NewApi")
	private void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // Re-hide the system bars a second after they become visible again.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) == 0) {
                        hideSystemUiHandler.removeCallbacks(hideSystemUiCallback);
                        hideSystemUiHandler.postDelayed(hideSystemUiCallback, 1000);
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	// When banned, the process is killed at once, before featured info is fetched and without
    	// onDestroy running.
    	if(BanHelper.isBanned(this)){
    		quitApp();
    	}else{
    		FeaturedHelper.getInstance().retrieveFeaturedInfo(this, R.drawable.self);
    	}
    }
    
    @Override
    protected void onDestroy() {
    	// Banner ads are torn down before the player quits, and super.onDestroy runs last.
    	AdBannerHelper.onDestroy();
    	mUnityPlayer.quit();

    	super.onDestroy();
    }

	// onPause game when activity gets inactive.

	@Override
	protected void onPause() {
		// Ad SDKs are paused first and the Unity player last, while onResume resumes the player
		// first. Tapjoy calls are skipped when the helper reports no connection.
		VideoAdManager.getInstance().onPause();
		AdBannerHelper.onPause();
		if(TapjoyHelper.getInstance().isConnected()){
			TapjoyConnect.getTapjoyConnectInstance().appPause();
		}
		super.onPause();
		
		mUnityPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		mUnityPlayer.resume();
		AdBannerHelper.onResume();
		VideoAdManager.getInstance().onResume();
		if(TapjoyHelper.getInstance().isConnected()){
			// Because this activity implements TapjoyNotifier, the result comes back through
			// getUpdatePoints or getUpdatePointsFailed.
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		}
	
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, applies the hidden system UI flags
        // again.
        if (hasFocus) hideSystemUI();
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override     public boolean dispatchKeyEvent(KeyEvent event) { if (event.getAction() == KeyEvent.ACTION_MULTIPLE) return mUnityPlayer.injectEvent(event); return super.dispatchKeyEvent(event); }
    /**
     * Key, touch and generic motion events all go to the player, and its return value is reported
     * as whether the event was handled.
     */
    @Override     public boolean onKeyUp(int keyCode, KeyEvent event)    { return mUnityPlayer.injectEvent(event); }
    @Override     public boolean onKeyDown(int keyCode, KeyEvent event)  { return mUnityPlayer.injectEvent(event); }
    @Override     public boolean onTouchEvent(MotionEvent event)         { return mUnityPlayer.injectEvent(event); }
    @Override     public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

	/**
	 * The game is told of a purchase only if the order ID starts with one of two fixed prefixes
	 * and DataProvider's checkBillID accepts it. In that case the developer payload is sent as the
	 * message argument. confirmPurchase runs for every purchase, whether or not the game was
	 * notified.
	 */
	@Override
	public void buyItemFinished(Purchase p) {
		String orderid = p.getOrderId();
		boolean b = orderid.startsWith("12999763169054705758") || orderid.startsWith("1000000");
		if(b == true)
		{
			boolean check = DataProvider.getDP().checkBillID(orderid);
			if(check)
			{
				logPurchase(p.getSku(), orderid);
				UnityPlayer.UnitySendMessage("_GameMain/Module/Purchase", "OnPurchaseFinished",p.getDeveloperPayload());
			}
		}

        confirmPurchase(p);
	}

    @Override
    public void getUpdatePoints(String currencyName, int value) {
    	
    	// Tapjoy reports a running total, so the value is compared with the stored one. With 20
    	// stored and a value of 50, the code saves 50 and sends a reward of 30. An equal or lower
    	// value saves and sends nothing, so a total reported twice pays only once.
    	int localtappoints = PreferencesHelper.getIntForKey("local_tap_points",0);
    	Log.d("free gem","tapjoy getUpdatePoints string= "+currencyName+"value= "+value+" localtappoints= "+localtappoints);				
    	if(localtappoints < value){
    		PreferencesHelper.setIntForKey("local_tap_points", value);
    		int reward = value - localtappoints;
    		String s_reward = String.valueOf(reward);
    		Log.d("free gem","tapjoy nativeGetFreeCrystal 1 string= "+s_reward);
    		UnityPlayer.UnitySendMessage("_GameMain/Module/AD","OnDownloadADFinished",s_reward);
    	}
    }

    @Override
    public void getUpdatePointsFailed(String error) {
    }

	
	/**
	 * Ends the process immediately, without finishing the activity or running its later lifecycle
	 * callbacks.
	 */
	private void quitApp(){
    	android.os.Process.killProcess(android.os.Process.myPid()); 
    }
}
