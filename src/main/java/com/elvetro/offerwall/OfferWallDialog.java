package com.elvetro.offerwall;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.game.offerwall.R;
import com.elvetro.layout.LayoutUtil;
import com.elvetro.offerwall.util.BitmapUtil;
import com.elvetro.utils.net.ImageDownloadManager;

/**
 * Offer Wall Dialog showing an ad.
 * Features:
 *  Display the game icon, which can be set manually.
 *  Display title, description and reward.
 *  Customizable buttons.
 *  Customizable style, including background and text colors.
 *  Listener for download and close clicks.
 */
public class OfferWallDialog {
	/**
	 * Design size of the dialog frame; the margins used below, such as 40 and 250, are given in
	 * the same units through LayoutUtil.
	 */
	static final int DIALOG_W = 400;
	static final int DIALOG_H = 262;

	private Activity _activity;

	/* Wrap the dialog */
	private RelativeLayout _rootView;
	
	private Dialog _dialog;
	
	private RelativeLayout _dialogView;
	private ImageView _offerGameIcon;
	private ImageView _rewardIconImg;
	private TextView _offerGameTitle;
	private TextView _descriptionText;
	private TextView _rewardStrText;
	private TextView _rewardNumText;
	private ImageView _btnDownload;
	private ImageView _btnLater;

	/* Dialog listener, notified of button clicks and dismissal */
	private OfferWallDialogListener _listener;

	/**
	 * Returns the wrapper.
	 * @return									Returns the wrapped View
	 */
	public View getRootView() {
		return _rootView;
	}

	/**
	 * Initializes the dialog and its views
	 * @param activity 							The activity hosting the dialog
	 */

	public void init(Activity activity) {
		// Must run before show or any setter, because they all use the views and the dialog
		// created here.
		_activity = activity;
		_dialog = new Dialog(_activity);

		initRootView();
		initDialogView();

		// Must come before addContentView, since a window feature cannot be requested after
		// content is added.
		_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		// The root fills the window, and the frame is centred inside it, so the transparent
		// background shows around the frame.
		_dialog.addContentView(_rootView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/* Initialize RootView layout */
	private void initRootView() {
		_rootView = new RelativeLayout(_activity);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		_rootView.setLayoutParams(params);
	}

	/* Initialize the layout content */
	private void initDialogView() {
		/* Whole frame */
		_dialogView = LayoutUtil.createRelativeLayout(DIALOG_W, DIALOG_H);
		_dialogView.setBackgroundResource(R.drawable.offerwall_bg);
		_rootView.addView(_dialogView);
		((LayoutParams) _dialogView.getLayoutParams())
				.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		/* Game icon */
		_offerGameIcon = LayoutUtil.createImageView(72, 72,
				R.drawable.offerwall_gameicon_default);
		_dialogView.addView(_offerGameIcon);
		LayoutUtil.setLeftTopMargin(_offerGameIcon, 40, 25);
		// The empty listener makes the icon clickable, so it takes clicks that would otherwise
		// fall through to the views behind it.
		_offerGameIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		/* Reward icon */
		_rewardIconImg = LayoutUtil.createImageView(50, 50, -1);
		_dialogView.addView(_rewardIconImg);

		/* Title*/
		_offerGameTitle = LayoutUtil.createTextView(26, Color.WHITE);
		_offerGameTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		_dialogView.addView(_offerGameTitle);

		/* Description*/
		_descriptionText = LayoutUtil.createTextView(22, 0xFF439BF0);
		_descriptionText
				.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		_dialogView.addView(_descriptionText);

		/* Reward Desc:*/
		_rewardStrText = LayoutUtil.createTextView(22, 0xFF439BF0);
		_rewardStrText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		_rewardStrText.setText(R.string.reward_str);
		_dialogView.addView(_rewardStrText);
		LayoutUtil.setLeftTopMargin(_rewardStrText, 40, 140);

		/* The number of reward */
		_rewardNumText = LayoutUtil.createTextView(34, 0xFFFCFF00);
		_rewardNumText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		_dialogView.addView(_rewardNumText);

		/* Download button */
		_btnDownload = LayoutUtil.createClickableImageView(180, 38,
				R.drawable.offerwall_download_a, R.drawable.offerwall_download_b);
		_dialogView.addView(_btnDownload);
		
		_btnDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_listener != null) {
					_listener.onDownloadClicked();
				}
			}
		});
		LayoutUtil.setLeftTopMargin(_btnDownload, 40, 190);

		/* Closed button */
		_btnLater = LayoutUtil.createClickableImageView(112, 38,
				R.drawable.offerwall_later_a, R.drawable.offerwall_later_b);
		_dialogView.addView(_btnLater);

		_btnLater.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing here also fires the dismiss listener set in show, so onCloseClicked
				// can be reported twice for one click.
				close();
				if (_listener != null) {
					_listener.onCloseClicked();
				}
			}
		});

		LayoutUtil.setLeftTopMargin(_btnLater, 250, 190);
	}

	/**
	 *  Turn off the dialog
	 */
	public void close() {
		if (_dialog != null) {
			_dialog.dismiss();
		}
	}

	/**
	 *  Set Dialog event listener
	 * @param listerner 		New event listener
	 */
	public void setDialogListerner(OfferWallDialogListener listerner) {
		_listener = listerner;
	}

	/**
	 *  Show dialog
	 * @param offerwallAd 						New dialog box data
	 * @param rewardIconRes 					New dialog Icon
	 */
	public void show(AdData offerwallAd, int rewardIconRes) {
		// Showing a dialog on a finishing activity would fail, so nothing is shown and no dismiss
		// listener is set.
		if (_activity.isFinishing()) {
			return;
		}

		// Uses the cached icon only if it is already downloaded; otherwise the default stays until
		// the helper's handler calls setIcon.
		if (ImageDownloadManager.getInstance().checkDownloadImg(
				offerwallAd.getIcon())) {
			setIcon(offerwallAd.getIcon());
		} else {
			_offerGameIcon.setImageDrawable(_activity.getResources()
					.getDrawable(R.drawable.offerwall_gameicon_default));
			// Margins are set again after each image change, matching the positions used in
			// initDialogView.
			LayoutUtil.setLeftTopMargin(_offerGameIcon, 40, 25);
		}

		_offerGameTitle.setText(offerwallAd.getGame());
		LayoutUtil.setLeftTopMargin(_offerGameTitle, 120, 45);

		_descriptionText.setText(offerwallAd.getDescription());
		LayoutUtil.setLeftTopMargin(_descriptionText, 40, 105);
		
		_rewardIconImg.setImageDrawable(_activity.getResources().getDrawable(
				rewardIconRes));
		LayoutUtil.setLeftTopMargin(_rewardIconImg, 125, 130);
		
		_rewardNumText.setText(String.valueOf(offerwallAd.getReward()));
		LayoutUtil.setLeftTopMargin(_rewardNumText, 180, 130);

		// The listener is attached only after show, so it is never set when show returns early.
		_dialog.show();

		_dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// After dismissal close does nothing, and this object cannot be shown again
				// because _dialog stays null.
				_dialog = null;
				if(_listener!=null){
					/* Dismissal is reported like a close click */
					_listener.onCloseClicked();
				}
			}
		});
	}
	
	/**
	 *  Set Dialog background. 
	 * @param dialogBgRes						New picture
	 */
	public void setDialogBgRes(int dialogBgRes){
		_dialogView.setBackgroundResource(dialogBgRes);
	}
	
	/**
	 *   Set download button image.
	 * @param btnN								The normal state image
	 * @param btnP								Press the picture
	 */
	public void setBtnDownloadRes(int btnN, int btnP){
		// The selector swaps between the normal image btnN and the pressed image btnP.
		_btnDownload.setImageDrawable(LayoutUtil.createButtonSelector(btnN, btnP));
		LayoutUtil.setLeftTopMargin(_btnDownload, 40, 190);
	}
	
	/**
	 *  Set the closing button image
	 * @param btnN								The normal state image
	 * @param btnP								Press the picture
	 */
	public void setBtnLaterRes(int btnN, int btnP){
		_btnLater.setImageDrawable(LayoutUtil.createButtonSelector(btnN, btnP));
		LayoutUtil.setLeftTopMargin(_btnLater, 250, 190);
	}
	
	/**
	 *  Set the downloaded icon image to the dialog
	 * @param imgUrl							The address of icon
	 */
	public void setIcon(String imgUrl){
		String fullPath = ImageDownloadManager.getInstance().getImageFullPath(imgUrl);
		// If the file cannot be decoded, the resulting bitmap is passed as-is to the icon view.
		Bitmap gameIcon = BitmapUtil.getBitmapFromPath(fullPath);
		_offerGameIcon.setImageBitmap(gameIcon);
		LayoutUtil.setLeftTopMargin(_offerGameIcon, 40, 25);
	}
	
	/**
	 *   Set title text color
	 * @param titleColor						The color
	 */
	public void setTitleColor(int titleColor){
		_offerGameTitle.setTextColor(titleColor);
	}
	
	/**
	 *   Set description text color
	 * @param textColor							The color
	 */
	public void setDescriptionColor(int textColor){
		_descriptionText.setTextColor(textColor);
	}
	
	/**
	 *   Set reward intro text color
	 * @param rewardStrColor					The color
	 */
	public void setRewardStrColor(int rewardStrColor){
		_rewardStrText.setTextColor(rewardStrColor);
	}
	
	/**
	 *  Set the reward number text color
	 * @param rewardNumColor					The color
	 */
	public void setRewardNumColor(int rewardNumColor){
		_rewardNumText.setTextColor(rewardNumColor);
	}
}
