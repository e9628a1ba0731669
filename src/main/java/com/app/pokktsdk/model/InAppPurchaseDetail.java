/*
 * An immutable record of one purchase, fixed at construction: product id, price and currency, with
 * getters only.
 */
package com.app.pokktsdk.model;

/**
 * An in-app purchase the app reports with TellalinManager.trackIAP.
 */
public class InAppPurchaseDetail {

    private String productId;
    /**
     * An int, so only whole-number prices can be held.
     */
    private int price;
    private String currency;

    public InAppPurchaseDetail(String productId, int price, String currency) {
        this.productId = productId;
        this.price = price;
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public int getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
