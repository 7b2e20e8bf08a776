/*
 * Keeps an icon directory under external storage, created on construction, and hands out new empty
 * .jpg files there named by the current millisecond. A failed create is only printed, so the
 * returned File may not exist.
 */
package com.cn.jaltetia.applefarm.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 拍照文件存储（路径在 file_paths.xml 的 external-path 之下，供 FileProvider 使用）
 */
public class FileStorage {
    private File iconDir;

    public FileStorage() {
        iconDir = new File(Environment.getExternalStorageDirectory(), "applefarm" + File.separator + "icon");
        if (!iconDir.exists()) {
            iconDir.mkdirs();
        }
    }

    /**
     * 新建拍照用的头像文件，以时间命名
     */
    public File createIconFile() {
        File file = new File(iconDir, System.currentTimeMillis() + ".jpg");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
