package com.cn.jaltetia.applefarm.utils;

import java.io.File;
import java.io.IOException;

/**
 * 图片工具类
 */
public class ImageUtils {

    /**
     * 在指定目录下新建一个图片文件，以时间命名
     *
     * @param path  目录
     * @param isJpg true 为 .jpg（相机拍照输出 JPEG），false 为 .png
     */
    public static File createFile(String path, boolean isJpg) throws IOException {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("无法创建目录：" + path);
        }
        File file = new File(dir, System.currentTimeMillis() + (isJpg ? ".jpg" : ".png"));
        file.createNewFile();
        return file;
    }
}
