/*
 * Reports whether the active network is connected; with no active network the info is null, which
 * gives false. The lookup uses the application context, so any Context can be passed.
 */
package com.cn.jaltetia.applefarm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetUtils {

    /**
     * 判断网络是否可用（需要 ACCESS_NETWORK_STATE 权限）
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
