/*
 * Decides from telephony country codes whether the device is in China.
 */
package com.albeto.android.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class LocationUtils {

    private static final String CHINA = "cn";

    /**
     * 단말의 국가(SIM, 없으면 접속 망)가 중국이면 true. 알 수 없으면 false
     */
    public static boolean isChina(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String country = tm.getSimCountryIso();
        if (StringUtils.isEmpty(country)) {
            country = tm.getNetworkCountryIso();
        }

        // Ignores case, and a null country from both lookups compares false.
        return CHINA.equalsIgnoreCase(country);
    }
}
