/*
 * Holds the fixed hosts, update URLs, service id and affiliate name for the environment that
 * Config.init picks for "hanatalk" or for an unrecognised meta-data value. Every value is a
 * constant except the server port, which is stored per instance. The port starts at
 * Config.DEFAULT_SERVER_PORT, and Config.setServerPort replaces it with 10500 plus a random 0 to
 * 9. Because init builds a fresh instance each time, a port picked earlier is lost when init runs
 * again.
 */
package com.albeto.android.hanatalk.config;

public class ConfigHanaTalk implements IConfig
{
    private static final String SERVICE_ID = "YOUR_SERVICE_ID";
    private static final String SERVER_IP = "session-biz.messenger.example";

    private static final String CHECK_VERSION_URL = "http://update.messenger.example/mobile/versions.xml";
    /**
     * The concatenation of two literals is still a compile-time constant, which gives the full
     * install page URL.
     */
    private static final String UPDATE_URL = "http://update.messenger.example/mobile/android/" + "install.htm";
    private static final String UPDATE_APK_URL = "http://update.messenger.example/mobile/android/Messenger.apk";

    private static final String WAS_URL = "https://chat.messenger.example/";
    private static final String WAS_NOTE_URL = "https://api-note.messenger.example/";
    private static final String WAS_MTS_URL = "https://common.messenger.example/";
    private static final String WAS_STATIC_URL = "http://api.messenger.example/";

    /**
     * Public, and also returned by getAffiliate, so callers can read it without an instance.
     */
    public static final String CORPORATION = "examplecorp";

    /**
     * The only mutable state here, changed only through setServerPort.
     */
    private int mServerPort = Config.DEFAULT_SERVER_PORT;

    @Override
    public int getServerPort()
    {
        return mServerPort;
    }

    @Override
    public void setServerPort(int port)
    {
        mServerPort = port;
    }

    @Override
    public String getAffiliate()
    {
        return CORPORATION;
    }

    @Override
    public String getCheckVersionUrl()
    {
        return CHECK_VERSION_URL;
    }

    @Override
    public String getMTSWasUrl()
    {
        return WAS_MTS_URL;
    }

    @Override
    public String getNoteWasUrl()
    {
        return WAS_NOTE_URL;
    }

    @Override
    public String getServerIp()
    {
        return SERVER_IP;
    }

    @Override
    public String getServiceId()
    {
        return SERVICE_ID;
    }

    @Override
    public String getStaticWasUrl()
    {
        return WAS_STATIC_URL;
    }

    @Override
    public String getUpdateApkUrl()
    {
        return UPDATE_APK_URL;
    }

    @Override
    public String getUpdateUrl()
    {
        return UPDATE_URL;
    }

    @Override
    public String getWasUrl()
    {
        return WAS_URL;
    }
}
