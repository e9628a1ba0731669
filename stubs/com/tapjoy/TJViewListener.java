// Stand-in for the Tapjoy SDK's TJViewListener: told when a Tapjoy view opens and closes.
package com.tapjoy;

public interface TJViewListener {

    void onViewWillOpen(int viewType);

    void onViewDidOpen(int viewType);

    void onViewWillClose(int viewType);

    void onViewDidClose(int viewType);
}
