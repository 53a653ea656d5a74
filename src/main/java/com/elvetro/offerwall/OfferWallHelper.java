package com.elvetro.offerwall;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.game.offerwall.R;
import com.elvetro.layout.Screen;
import com.elvetro.utils.net.ImageDownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Package Offerwall Helper.
 * Features:
 *  Initialization.
 *  Preloading wall data.
 *  Display wall of dialog.
 *  Set up wall of dialog style, mainly refers to Color .
 *  Updates the dialog icon when it has been downloaded.
 *  Requests the rewards of the current user.
 */
public class OfferWallHelper {
	/**
	 * Message code the image download handler answers to; msg.obj must then hold the image URL as
	 * a String.
	 */
	public static final int IMG_DL_SUCCESS = 100;

	private String _userID;
	private AdData _offerwallAd;
	private OfferWallDialog _dialog;

	private Handler _imgdlHandler;
	
	private int _dialogBgRes = R.drawable.offerwall_bg;
	private int _btnDownloadResN = R.drawable.offerwall_download_a;
	private int _btnDownloadResP = R.drawable.offerwall_download_b;
	private int _btnLaterResN = R.drawable.offerwall_later_a;
	private int _btnLaterResP = R.drawable.offerwall_later_b;
	
	private int _titleColor = 0xFFFFFFFF;
	private int _descriptionColor = 0xFF439BF0;
	private int _rewardStrColor = 0xFF439BF0;
	private int _rewardNumColor = 0xFFFCFF00;

	private OfferwallCallback _offerwallCallback;

	/* Singleton interface */
	public static OfferWallHelper getInstance() {
		return OfferWallHelperHolder.INSTANCE;
	}

	/**
	 *  Package initialization.
	 * @param activity 										Context
	 * @param offerwallCallback 							Callback Interface
	 */
	public void init(final Activity activity, OfferwallCallback offerwallCallback) {
		Screen.getInstance().init(activity);

		// The Handler is tied to the looper of the thread that calls init, so init should run on
		// the UI thread for setIcon to touch views.
		_imgdlHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case IMG_DL_SUCCESS:
					String imgUrl = (String) msg.obj;
					if (_dialog != null && _offerwallAd != null) {
						// Ignores downloads for other ads; it assumes the current ad's icon is not
						// null.
						if (_offerwallAd.getIcon().equals(imgUrl)) {
							_dialog.setIcon(imgUrl);
						}
					}
					break;
				default:
					break;
				}

				return true;
			}
		});
		ImageDownloadManager.getInstance().setHandler(_imgdlHandler);
		
		// Must be set before any reward request or dialog close, since closeDialog calls it
		// without a null check.
		_offerwallCallback = offerwallCallback;
	}

	/**
	 *   Preloads advertising data
	 * @param context									Context
	 * @param uid										User id
	 */
	public void preloadOfferwallAd(Context context, String uid) {
		_userID = uid;
		// The result is discarded; the call only fills the ad list for this user. An empty or null
		// uid throws here.
		OfferWall.getInstance(context).getAd(uid);
	}

	/**
	 * Requests the rewards of the current user, and triggers the callback
	 * @param context 									Context
	 */
	public void getAdReward(Context context) {
		List<String> uids = new ArrayList<String>();
		// _userID is null until preloadOfferwallAd runs, and a list holding null passes
		// OfferWall's size check.
		uids.add(_userID);

		OfferWall.getInstance(context).getAdReward(_offerwallCallback, uids);
	}

	/**
	 * Shows the dialog, or closes it if it is already shown
	 * @param activity										Activity showing the dialog
	 * @param rewardIconRes									Dialog reward icon, The resource file
	 */
	public void showOfferWallDialogAtUIThread(final Activity activity, final int rewardIconRes) {
		// Fetched on the calling thread and handed to the UI runnable, so a newer call that replaces
		// the field doesn't change the ad that the dialog shows and downloads.
		final AdData offerwallAd = OfferWall.getInstance(activity).getAd(_userID);
		if (offerwallAd != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Acts as a toggle: a second call while a dialog exists closes it instead of
					// showing another.
					if (_dialog == null) {
						_offerwallAd = offerwallAd;
						_dialog = new OfferWallDialog();
						_dialog.init(activity);
						_dialog.setDialogBgRes(_dialogBgRes);
						_dialog.setBtnDownloadRes(_btnDownloadResN, _btnDownloadResP);
						_dialog.setBtnLaterRes(_btnLaterResN, _btnLaterResP);
						_dialog.setTitleColor(_titleColor);
						_dialog.setDescriptionColor(_descriptionColor);
						_dialog.setRewardStrColor(_rewardStrColor);
						_dialog.setRewardNumColor(_rewardNumColor);
						
						// Called before the listener is set, so the listener is only in place once
						// show has returned.
						_dialog.show(offerwallAd, rewardIconRes);

						_dialog.setDialogListerner(new OfferWallDialogListener() {

							@Override
							public void onDownloadClicked() {
								_offerwallAd = offerwallAd;
								// Closing first clears _dialog and fires dialogClosed before the
								// download starts.
								closeDialog();
								downloadTarget(activity);
							}

							@Override
							public void onCloseClicked() {
								closeDialog();
							}
						});
					} else {
						closeDialog();
					}
				}
			});
		}
	}

	/**
	 *  Determine whether there are advertising data.
	 * @param activity									Activity context
	 * @return											Whether there are advertising data
	 */
	public boolean adExist(Activity activity) {
		_offerwallAd = OfferWall.getInstance(activity).getAd(_userID);
		return _offerwallAd != null;
	}

	/**
	 *   Set up Dialog background
	 * @param dialogBgRes								The background drawable resource
	 */
	public void setDialogBgRes(int dialogBgRes){
		_dialogBgRes = dialogBgRes;
	}
	
	/**
	 *  Set download button image.
	 * @param btnN										The normal state image
	 * @param btnP										Press the picture
	 */
	public void setBtnDownloadRes(int btnN, int btnP){
		_btnDownloadResN = btnN;
		_btnDownloadResP = btnP;
	}
	
	/**
	 *  Set the closing button image.
	 * @param btnN										The normal state image
	 * @param btnP										Press the picture
	 */
	public void setBtnLaterRes(int btnN, int btnP){
		_btnLaterResN = btnN;
		_btnLaterResP = btnP;
	}
	
	/**
	 *  Set up the title text color.
	 * @param titleColor								The color
	 */
	public void setTitleTextColor(int titleColor){
		_titleColor = titleColor;
	}
	
	/**
	 *  Set the description text color
	 * @param descriptionColor							The color
	 */
	public void setDescriptionColor(int descriptionColor){
		_descriptionColor = descriptionColor;
	}
	
	/**
	 *  Set reward intro text color
	 * @param rewardStrColor							The color
	 */
	public void setRewardStrColor(int rewardStrColor){
		_rewardStrColor = rewardStrColor;
	}
	
	/**
	 *   Set the reward number text color
	 * @param rewardNumColor							The color
	 */
	public void setRewardNumColor(int rewardNumColor){
		_rewardNumColor = rewardNumColor;
	}
	
	/* Initiate a download */
	private void downloadTarget(Activity activity) {
		OfferWall.getInstance(activity).acceptAd(_userID, activity,_offerwallAd);
	}

	/* Close dialog */
	private void closeDialog() {
		if (_dialog != null) {
			_dialog.close();
			_dialog = null;

			// Called only if a dialog existed, so repeated close events report dialogClosed only
			// once.
			_offerwallCallback.dialogClosed();
		}
	}

	/* Singleton Instantiation */
	private static class OfferWallHelperHolder {
		public static final OfferWallHelper INSTANCE = new OfferWallHelper();
	}
}
