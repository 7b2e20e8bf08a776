/*
 * Writes outgoing messages on the push socket that MyService hands in through setSocket. The
 * single instance is created eagerly and shared. While no socket is set, writeToServer only logs
 * and returns; otherwise it queues the write, so the caller never blocks on the network.
 */
package com.cn.jaltetia.applefarm.manager;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 推送通道的连接 (由 MyService 建立), 往服务器写消息: 一行一个 JSON
 */
public class SessionManager {
    private static SessionManager instance = new SessionManager();
    /**
     * One worker thread sends queued messages one at a time in call order, so their bytes never
     * interleave.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private Socket socket;

    public static SessionManager getInstance() {
        return instance;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public void writeToServer(final String msg) {
        // The socket is read once into a local, so a queued task keeps this socket even if
        // setSocket(null) runs first. A write to a socket that has since closed fails with an
        // IOException that is only logged.
        final Socket s = socket;
        if (s == null) {
            Log.e("SessionManager", "推送通道未连接");
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write((msg + "\n").getBytes("UTF-8"));
                    out.flush();
                } catch (IOException e) {
                    Log.e("SessionManager", "发送失败", e);
                }
            }
        });
    }
}
