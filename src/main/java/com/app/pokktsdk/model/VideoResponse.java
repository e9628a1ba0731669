/*
 * Holds one video reward's outcome as three values (coin status, coin amount and transaction id),
 * set once by the constructor and read back through getters; toString joins all three into one
 * string.
 */
package com.app.pokktsdk.model;

/**
 * The gratification of a video: coin status "1" when coins were granted.
 */
public class VideoResponse {

    private String coinStatus;
    private float coins;
    private String transactionId;

    public VideoResponse(String coinStatus, float coins, String transactionId) {
        this.coinStatus = coinStatus;
        this.coins = coins;
        this.transactionId = transactionId;
    }

    @Override
    public String toString() {
        // The float coins print in Java's default form, so 5 coins appear as "coins=5.0".
        return "VideoResponse{coinStatus=" + coinStatus + ", coins=" + coins + ", transactionId=" + transactionId + "}";
    }

    public String getCoinStatus() {
        return coinStatus;
    }

    public float getCoins() {
        return coins;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
