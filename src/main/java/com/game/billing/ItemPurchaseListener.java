/*
 * Declares one callback that receives an item's sku, order ID and token.
 */
package com.game.billing;

public interface ItemPurchaseListener {

    public void buyItemFinished(String sku, String orderID, String token);
}
