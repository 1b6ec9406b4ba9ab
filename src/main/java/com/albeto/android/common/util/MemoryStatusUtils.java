package com.albeto.android.common.util;

import android.os.Environment;

import java.io.File;

public class MemoryStatusUtils {

    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 외장 저장소의 남은 공간 (bytes)
     */
    public static long getAvailableExternalMemorySize() {
        return getUsableSpace(Environment.getExternalStorageDirectory());
    }

    /**
     * 내부 저장소(/data)의 남은 공간 (bytes)
     */
    public static long getAvailableInternalMemorySize() {
        return getUsableSpace(Environment.getDataDirectory());
    }

    // 없는 경로는 0을 돌려주므로, 있는 상위 폴더가 놓인 파일 시스템에서 잰다
    private static long getUsableSpace(File dir) {
        File target = dir.getAbsoluteFile();
        while (!target.exists() && target.getParentFile() != null) {
            target = target.getParentFile();
        }
        return target.getUsableSpace();
    }
}
