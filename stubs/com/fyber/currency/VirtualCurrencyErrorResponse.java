// Stand-in for the Fyber SDK's VirtualCurrencyErrorResponse: why a currency query failed.
package com.fyber.currency;

public class VirtualCurrencyErrorResponse {

    private final String errorMessage;

    VirtualCurrencyErrorResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
