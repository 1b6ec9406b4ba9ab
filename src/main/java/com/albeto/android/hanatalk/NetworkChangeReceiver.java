/*
 * Watches connectivity broadcasts. When Wi-Fi or mobile data is available, it compares the stored
 * China flag with the current location. If the flag flipped while logged in, it requests a push
 * subscription change, marks everyone offline and logs in again.
 */
package com.albeto.android.hanatalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.albeto.android.common.util.LocationUtils;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.preference.PreferencesHelper;
import com.albeto.android.hanatalk.push.GCMWrapper;

/**
 * 인터넷 환경 변화 시를 체크한다.
 *
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    public final String TAG = "NetworkChange";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Checks isAvailable rather than isConnected, so a network that is available but not yet
        // connected still passes.
        if ((wifiInfo != null && wifiInfo.isAvailable()) || (mobileInfo != null && mobileInfo.isAvailable())) {
            if (isLocationChanged(context)) {
                if(SessionManager.isLoggedIn){
                    GCMWrapper.requestSubscribe(context,true);
                    SessionManager.offlineEveryone(context);
                    SessionManager.relogin(context);
                }
            }
        }
    }

    /**
     * Stores the new flag on every call, so a change is reported once. For example, stored false
     * and now in China stores true and returns true, and the next call returns false.
     */
    public boolean isLocationChanged(Context context) {
        boolean isChina = PreferencesHelper.getInstance(context).getSettingsPreference().IsChina();
        boolean isNewLocationChina = LocationUtils.isChina(context);
        PreferencesHelper.getInstance(context).getSettingsPreference().setIsChina(isNewLocationChina);

        //是否需要更新订阅主题
        return isChina != isNewLocationChina;
    }

}
