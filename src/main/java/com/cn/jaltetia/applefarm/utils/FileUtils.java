/*
 * Lazily created, synchronized singleton. getPhotoDirPath returns the absolute path of a photo
 * directory under external storage and creates it on each call when it is missing; a failed mkdirs
 * is ignored.
 */
package com.cn.jaltetia.applefarm.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具类（单例）
 */
public class FileUtils {
    private static FileUtils inst;

    private FileUtils() {
    }

    public static synchronized FileUtils getInst() {
        if (inst == null) {
            inst = new FileUtils();
        }
        return inst;
    }

    /**
     * 拍照图片存放目录，不存在则创建
     */
    public String getPhotoDirPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "applefarm" + File.separator + "photo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
