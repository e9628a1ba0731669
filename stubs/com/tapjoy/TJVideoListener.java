// Stand-in for the Tapjoy SDK's TJVideoListener: told when a placement's video starts, fails or completes.
package com.tapjoy;

public interface TJVideoListener {

    void onVideoStart();

    void onVideoError(int statusCode);

    void onVideoComplete();
}
