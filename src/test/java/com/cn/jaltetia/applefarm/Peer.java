/*
 * Registers a second player, opens a raw socket to the server's push port, and reads the first
 * line as JSON to get its client_id. That id is traded for a session through index/client, and the
 * session is then logged in. A daemon thread appends every later line to pushed, and say writes
 * one newline-ended JSON line on the same socket.
 */
package com.cn.jaltetia.applefarm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 另一个玩家: 在替身服务器上注册, 用自己的推送连接登录; 记下推给他的每一行 */
class Peer {
    final String id;
    final String session;
    /**
     * CopyOnWriteArrayList, because the reader thread adds lines while test threads read them.
     */
    final List<String> pushed = new CopyOnWriteArrayList<>();
    private final Socket socket;

    Peer(Game game, String username, String psw) throws IOException, JSONException {
        id = game.register(username, psw);
        socket = new Socket("127.0.0.1", game.host.server.pushPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String clientId = new JSONObject(in.readLine()).getString("client_id");
        session = game.post("index/client?client_id=" + clientId, "").getString("data");
        game.post("user/login?PHPSESSID=" + session, "username=" + username + "&psw=" + psw);
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    pushed.add(line);
                }
            } catch (IOException e) {
                // 连接关了
            }
        });
        // As a daemon, the reader thread does not keep the JVM alive after the tests end.
        reader.setDaemon(true);
        reader.start();
    }

    void say(String toUid, String content) throws IOException, JSONException {
        String line = new JSONObject().put("type", "say").put("to_uid", toUid).put("content", content) + "\n";
        OutputStream out = socket.getOutputStream();
        out.write(line.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
