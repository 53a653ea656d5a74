/*
 * Stand-in for Play billing's store: it answers unpaid. Its paid purchases are a list that only
 * a test's own call to pay adds to; confirming a purchase consumes it.
 */
package com.game.billing;

import java.util.ArrayList;
import java.util.List;

public class DataProvider {
	private static final DataProvider DP = new DataProvider();

	private final List<Purchase> paid = new ArrayList<Purchase>();

	public static DataProvider getDP() {
		return DP;
	}

	public synchronized void pay(Purchase purchase) {
		paid.add(purchase);
	}

	/* True only for an order id that the store holds paid and not yet consumed */
	public synchronized boolean checkBillID(String orderId) {
		return findPaid(null, orderId) != null;
	}

	synchronized List<Purchase> getPaid() {
		return new ArrayList<Purchase>(paid);
	}

	synchronized Purchase findPaid(String sku, String orderId) {
		for (Purchase p : paid) {
			if (p.getSku().equals(sku) || p.getOrderId().equals(orderId)) {
				return p;
			}
		}
		return null;
	}

	synchronized void consume(String orderId) {
		paid.remove(findPaid(null, orderId));
	}
}
