package com.app.pokktsdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinStorage;

/**
 * The offerwall screen started by TellalinManager.getCoins: the ad server's offerwall page in a
 * WebView (layout web_layout, view webView, found by name in the host app's resources). The page
 * reads its campaigns through the JavaScript interface TellalinOfferwall. Leaving the screen (back,
 * or the page's close) reports onOfferwallClosed and collects the coins earned as getPendingCoins
 * does. With the stored close-on-success flag set, the screen closes by itself when the page has
 * led to a campaign's completion page, the server's answer that credited the coins.
 */
public class ShowOfferwallActivity extends Activity {

    private TellalinConfig tellalinConfig;

    private String offerwallUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tellalinConfig = (TellalinConfig) getIntent().getSerializableExtra("tellalinConfig");
        setContentView(getResources().getIdentifier("web_layout", "layout", getPackageName()));
        WebView webView = (WebView) findViewById(getResources().getIdentifier("webView", "id", getPackageName()));

        offerwallUrl = HttpUtils.resolve(getOfferwallRequest());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "TellalinOfferwall");
        // Links open inside the WebView, so the screen sees the page a campaign link leads to.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!url.equals(offerwallUrl) && TellalinStorage.getStore(ShowOfferwallActivity.this).getPreCloseOnSuccessFlag()) {
                    closeOfferwall();
                }
            }
        });
        if (getIntent().getBooleanExtra("firstTimeLaunch", false)) {
            Logger.d("Offerwall url is " + offerwallUrl);
            webView.loadUrl(offerwallUrl);
        }
    }

    /**
     * @return the offerwall request: the common parameters prepared with true, which carry the
     * asset value and close-on-success flag getCoins stored, and the user's access key
     */
    private String getOfferwallRequest() {
        TellalinPackage.getTellalinPackage().prepare(this, tellalinConfig, true);
        StringBuilder builder = new StringBuilder("http://www.adnetwork.example/mobile/userInfo?");
        builder.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));
        HttpUtils.appendRequestParam(builder, "&key=", TellalinStorage.getStore(this).getAccessKey());
        return builder.toString();
    }

    @Override
    public void onBackPressed() {
        closeOfferwall();
    }

    /**
     * Finishes the screen once: reports the close, then collects the coins earned, which reach
     * earnedCoins(coins, transactionId) or requestFailed like getPendingCoins.
     */
    private void closeOfferwall() {
        if (isFinishing()) {
            return;
        }
        finish();
        if (DelegateFactory.getOfferwallDelegate(this) != null) {
            DelegateFactory.getOfferwallDelegate(this).onOfferwallClosed(this);
        }
        TellalinManager.getPendingCoins(this, tellalinConfig);
    }

    /**
     * The page's interface; its methods are called on a background thread.
     */
    class MyJavaScriptInterface {

        /**
         * @return the campaign list JSON text without the campaigns whose apps are installed, or
         * null when it could not be fetched or read
         */
        @JavascriptInterface
        public String getCampaigns() {
            try {
                String json = HttpUtils.reqGet(getOfferwallRequest() + "&res_type=json");
                return Parser.getCampaignAvailable(json, ShowOfferwallActivity.this);
            } catch (Exception e) {
                Logger.printStackTrace("MyJavaScriptInterface:: getCampaigns failed", e);
                return null;
            }
        }

        @JavascriptInterface
        public void close() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeOfferwall();
                }
            });
        }
    }
}
