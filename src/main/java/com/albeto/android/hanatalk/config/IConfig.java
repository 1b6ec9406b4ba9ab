/*
 * Each environment class implements these getters; setServerPort is the only mutator, and
 * getServerPort reads the value it stores on that instance.
 */
package com.albeto.android.hanatalk.config;

public interface IConfig
{
    String getAffiliate();

    String getCheckVersionUrl();

    String getMTSWasUrl();

    String getNoteWasUrl();

    String getServerIp();

    int getServerPort();

    String getServiceId();

    String getStaticWasUrl();

    String getUpdateApkUrl();

    String getUpdateUrl();

    String getWasUrl();

    void setServerPort(int port);
}
