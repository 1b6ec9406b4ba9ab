package com.albeto.android.hanatalk;

import android.app.Application;

import com.albeto.android.hanatalk.config.Config;

/**
 * 프로세스 시작 시 매니페스트의 config 설정과 세션 서버 포트를 정한다.
 */
public class HanaTalkApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        Config.init(this);
        Config.setServerPort();
    }
}
