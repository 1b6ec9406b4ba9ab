/*
 * Reports whether the device has an active network that is connected, read from the system
 * connectivity service, and gives false when there is no active network at all.
 */
package com.albeto.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    // 활성 네트워크가 있고 연결된 상태인지
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
