/*
 * Keeps one push connection open in the background. onStartCommand creates the socket once, and a
 * new thread connects it, hands it to SessionManager for writing, then reads lines until the
 * stream ends and rebroadcasts each line locally. onDestroy detaches the socket from
 * SessionManager and then closes it, which also ends the reading thread.
 */
package com.cn.jaltetia.applefarm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.cn.jaltetia.applefarm.manager.SessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 推送通道: 后台线程连上服务器, 一行一个 JSON, 每行用本地广播 com.commonlibrary.mina (extra message) 交给界面.
 * 服务器地址和端口可用系统属性 applefarm.push.host / applefarm.push.port 指定.
 */
public class MyService extends Service {
    public static final String HOST = "203.0.113.10";
    public static final int PORT = 8282;
    private Socket socket;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (socket == null) {
            socket = new Socket();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }).start();
        }
        return START_STICKY;
    }

    private void connect() {
        try {
            String host = System.getProperty("applefarm.push.host", HOST);
            // Integer.getInteger parses the system property and falls back to PORT when the
            // property is absent or not a number; for example, "9000" gives 9000.
            socket.connect(new InetSocketAddress(host, Integer.getInteger("applefarm.push.port", PORT)));
            SessionManager.getInstance().setSocket(socket);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line;
            // readLine returns null when the server closes the connection, which ends the loop and
            // the thread without logging an error.
            while ((line = reader.readLine()) != null) {
                Intent intent = new Intent("com.commonlibrary.mina");
                intent.putExtra("message", line);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } catch (IOException e) {
            Log.e("MyService", "推送通道断开", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The socket is cleared before it is closed, so new writes are refused instead of queued
        // on a closing socket. Closing makes the blocked readLine throw, and connect logs that
        // exception.
        SessionManager.getInstance().setSocket(null);
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e("MyService", "关闭失败", e);
            }
        }
    }
}
