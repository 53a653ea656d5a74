/*
 * Stand-in for the Play billing library's activity: the store is DataProvider, which answers
 * unpaid. At create it runs the inventory query, delivering each paid purchase not yet consumed.
 */
package com.game.billing;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public abstract class PurchaseActivity extends Activity {
	private static final String TAG = "Billing";

	public PurchaseActivity(String publicKey, int requestCode) {
		// No store here signs purchases, so the key and the request code are not used.
	}

	protected abstract ArrayList<String> getSkuListForPrice();

	protected abstract void queryInventoryStarted();

	protected abstract void queryInventoryFinished(boolean success);

	protected abstract void logPurchase(String itemId, String orderId);

	protected abstract void setSkuPrice(String sku, String price);

	public abstract void buyItemFinished(Purchase p);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		queryInventoryStarted();
		for (Purchase p : DataProvider.getDP().getPaid()) {
			buyItemFinished(p);
		}
		queryInventoryFinished(true);
	}

	/* Called by the game's scripts to buy */
	public void buyItem(String sku, String developerPayload) {
		Purchase paid = DataProvider.getDP().findPaid(sku, null);
		if (paid == null) {
			Log.i(TAG, sku + " was not paid");
		} else {
			buyItemFinished(new Purchase(sku, paid.getOrderId(), developerPayload));
		}
	}

	protected void confirmPurchase(Purchase p) {
		DataProvider.getDP().consume(p.getOrderId());
		Log.i(TAG, "consumed " + p.getOrderId());
	}
}
