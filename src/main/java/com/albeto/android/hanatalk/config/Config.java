/*
 * Picks one server environment at startup from the manifest's "config" meta-data value and exposes
 * its endpoints through static getters that delegate to the chosen IConfig. init reads the
 * application info, sets the logger strategy from the debuggable flag, then picks the
 * implementation and the dev flag. The beta config is active until init succeeds. setServerPort
 * should run after init, because it checks which implementation was chosen, and a later init
 * replaces the instance and resets its port.
 */
package com.albeto.android.hanatalk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.albeto.android.common.util.log.Logger;
import com.albeto.android.common.util.log.LoggerStrategyLog;
import com.albeto.android.common.util.log.LoggerStrategyNoLog;

public class Config
{
    public static final String CONFIG_BETA = "beta";
    public static final String CONFIG_STAGING = "staging";
    private static final String CONFIG_DEV = "dev";
    private static final String CONFIG_HANATALK = "hanatalk";

    private static final String KEY_CONFIG = "config";

    /**
     * Starts as beta, so the getters return beta values before init runs or when init returns
     * early.
     */
    private static IConfig config = new ConfigHanaTalkBeta();

    /**
     * 기본 서버 포트. 운영 설정에서는 10500~10509 중 임의의 값으로 변경된다.
     */
    public static final int DEFAULT_SERVER_PORT = 10500;

    /**
     * Set by init: true for beta, staging and dev; for "hanatalk" it follows the debuggable flag;
     * false for unrecognised values.
     */
    private static boolean mIsDev = false;

    public static void init(Context pContext)
    {
        ApplicationInfo appInfo = null;
        try
        {
            appInfo = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the package lookup fails, the logger, config and dev flag all keep their previous
            // state.
            return;
        }

        boolean isDebug = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        if (isDebug)
        {
            Logger.setLogger(new LoggerStrategyLog());
        }
        else
        {
            Logger.setLogger(new LoggerStrategyNoLog());
        }

        // An absent key falls back to beta.
        String cfg = CONFIG_BETA;

        if (appInfo.metaData.containsKey(KEY_CONFIG))
        {
            // Lowercased so that values such as "Staging" still match the constants.
            cfg = appInfo.metaData.getString(KEY_CONFIG).toLowerCase();
        }

        // Reset first, so a repeated init cannot carry over a true from an earlier call.
        mIsDev = false;

        if (CONFIG_HANATALK.equals(cfg))
        {
            config = new ConfigHanaTalk();
            // Example: "hanatalk" on a debuggable build gives IsDev true; on a non-debuggable
            // build it gives false.
            mIsDev = isDebug;
        }
        else if (CONFIG_BETA.equals(cfg))
        {
            config = new ConfigHanaTalkBeta();
            mIsDev = true;
        }
        else if (CONFIG_STAGING.equals(cfg))
        {
            config = new ConfigHanaTalkStaging();
            mIsDev = true;
        }
        else if (CONFIG_DEV.equals(cfg))
        {
            config = new ConfigHanaTalkDev();
            mIsDev = true;
        }
        else
        {
            // Any other value, e.g. "prod", selects ConfigHanaTalk with IsDev false, whatever the
            // debug flag is.
            config = new ConfigHanaTalk();
            mIsDev = false;
        }
    }

    public static boolean IsDev()
    {
        return mIsDev;
    }

    /**
     * Each getter reads from whichever instance init chose most recently.
     */
    public static String getServerIp()
    {
        return config.getServerIp();
    }

    public static int getServerPort()
    {
        return config.getServerPort();
    }

    public static String getWasUrl()
    {
        return config.getWasUrl();
    }

    public static String getNoteWasUrl()
    {
        return config.getNoteWasUrl();
    }

    public static String getMTSWasUrl()
    {
        return config.getMTSWasUrl();
    }

    public static String getStaticWasUrl()
    {
        return config.getStaticWasUrl();
    }

    public static String getCheckVersionUrl()
    {
        return config.getCheckVersionUrl();
    }

    public static String getUpdateUrl()
    {
        return config.getUpdateUrl();
    }

    public static String getAffiliate()
    {
        return config.getAffiliate();
    }

    public static String getUpdateApkUrl()
    {
        return config.getUpdateApkUrl();
    }

    public static String getServiceID()
    {
        return config.getServiceId();
    }

    public static void setServerPort()
    {
        // Math.random() is in [0, 1), so the truncated value is 0 to 9; for example 0.73 becomes
        // 7, which gives port 10507.
        int portNumber = (int) (Math.random() * 10);

        // 베타, 개발, 스테이징 설정은 항상 기본 포트를 사용한다.
        if (config instanceof ConfigHanaTalkBeta || config instanceof ConfigHanaTalkDev || config instanceof ConfigHanaTalkStaging)
        {
            config.setServerPort(Config.DEFAULT_SERVER_PORT);
        }
        else
        {
            // Only ConfigHanaTalk, or any other type not listed above, gets the randomised port,
            // in the range 10500 to 10509.
            config.setServerPort(Config.DEFAULT_SERVER_PORT + portNumber);
        }
    }

    /**
     * Returns the live instance, so calling setServerPort on it changes what getServerPort returns
     * here.
     */
    public static IConfig getConfig()
    {
        return config;
    }
}
