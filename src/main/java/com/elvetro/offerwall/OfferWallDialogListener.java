package com.elvetro.offerwall;

/**
 * Offer Wall Dialog listener.
 *
 */
public interface OfferWallDialogListener {
	/**
	 *  Called when the download button is clicked
	 */
	public void onDownloadClicked();
	
	/**
	 *  Called when the close button is clicked or the dialog is dismissed
	 */
	public void onCloseClicked();
}
