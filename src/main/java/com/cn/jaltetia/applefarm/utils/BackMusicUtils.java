package com.cn.jaltetia.applefarm.utils;

/**
 * KEEP and MAINACTIVITY must keep distinct values to be told apart.
 */
public class BackMusicUtils {
    public static final int KEEP=1;
    public static final int MAINACTIVITY=2;//只在Mainactivity时循环

}
