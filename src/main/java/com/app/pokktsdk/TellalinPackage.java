package com.app.pokktsdk;

import android.content.Context;
import android.os.Build;

import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters every request to the server carries: the app, the device, the store and the
 * user's details. prepare gathers them; getAsRequestString gives them as "&key=value...".
 */
public class TellalinPackage {

    private static final TellalinPackage tellalinPackage = new TellalinPackage();

    public String appBundleName = "";

    private Map<String, String> params = new LinkedHashMap<>();

    public static TellalinPackage getTellalinPackage() {
        return tellalinPackage;
    }

    /**
     * @param offerwall true for the offerwall campaign request, which also carries the asset value
     *                  and close-on-success flag that getCoins stored
     */
    public synchronized void prepare(Context context, TellalinConfig config, boolean offerwall) {
        appBundleName = context.getPackageName();
        TellalinStorage store = TellalinStorage.getStore(context);
        Map<String, String> prepared = new LinkedHashMap<>();
        prepared.put("app_id", config.getApplicationId());
        prepared.put("app_bundle_name", appBundleName);
        prepared.put("app_version", AndroidDeviceInfo.appVersion(context));
        prepared.put("sdk_version", TellalinUtils.getSdkVersion());
        prepared.put("os", "Android");
        prepared.put("os_version", Build.VERSION.RELEASE);
        prepared.put("device_model", Build.MODEL);
        prepared.put("network_class", AndroidDeviceInfo.getNetworkClass(context));
        prepared.put("country", AndroidDeviceInfo.getCountryName(context));
        prepared.put("adid", store.getAdId());
        prepared.put("limited_tracking", store.isLimitedTracking() ? "1" : "0");
        prepared.put("third_party_user_id", config.getThirdPartyUserId());
        prepared.put("incentivised", config.isIncentivised() ? "1" : "0");
        Map<String, ?> stored = store.getAll();
        for (String key : new String[]{"email", "mobile_no", "maturity_rating"}) {
            prepared.put(key, (String) stored.get(key));
        }
        for (Map.Entry<String, ?> detail : TellalinStorage.getUserDetails(context).getAll().entrySet()) {
            prepared.put(detail.getKey(), String.valueOf(detail.getValue()));
        }
        if (offerwall) {
            prepared.put("asset_value", store.getPreAssetValue());
            prepared.put("close_on_success", store.getPreCloseOnSuccessFlag() ? "1" : "0");
        }
        params = prepared;
    }

    /**
     * @return the prepared parameters as "&key=value..." with URL-encoded values; unset ones are
     * left out
     */
    public synchronized String getAsRequestString(TellalinConfig config) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (TellalinUtils.hasValue(param.getValue())) {
                HttpUtils.appendRequestParam(builder, "&" + param.getKey() + "=", param.getValue());
            }
        }
        return builder.toString();
    }
}
