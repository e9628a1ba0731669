// Stand-in for the Tapjoy SDK's TJGetCurrencyBalanceListener: told the user's currency balance.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {

    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
