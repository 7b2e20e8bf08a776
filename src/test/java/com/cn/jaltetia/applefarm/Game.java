package com.cn.jaltetia.applefarm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.Host;

/** 测试的公共部分: app 经宿主运行, 连着替身服务器 */
class Game {
    final Host host = new Host();
    private long lastClick;

    /** 启动 app (一次新的启动), 放完片头, 到会话已到达的登录界面 */
    UserLoginActivity toLogin() {
        host.kill();
        host.launch();
        assertTrue(host.until(() -> host.top() instanceof UserLoginActivity && !session().isEmpty(), 3 * Host.MEDIA_MS));
        return (UserLoginActivity) host.top();
    }

    String session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data_info", Context.MODE_PRIVATE)
                .getString("datas", "");
    }

    /** 不经界面, 直接在替身服务器上注册; 返回新用户的 id */
    String register(String username, String psw) {
        return post("user/addUser", "username=" + username + "&psw=" + psw).optString("data");
    }

    /** 直接问替身服务器 (不经代理) */
    JSONObject post(String action, String form) {
        try {
            URL url = new URL("http", "127.0.0.1", host.server.httpPort(), "/applefarm/index.php/home/" + action);
            HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (IOException | org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** 从启动到主界面: 在登录界面输入账号密码, 按登录 */
    MainActivity login(String username, String psw) {
        toLogin();
        type(R.id.mEdiTextCount, username);
        type(R.id.mEdiTextPassword, psw);
        click(R.id.login);
        assertTrue(waitFor(MainActivity.class));
        return (MainActivity) host.top();
    }

    void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    void click(int id) {
        click(host.top().findViewById(id));
    }

    /** 点一下; 先等过 app 的 500 ms 防抖, 清掉旧的 Toast, 点完让 app 处理 */
    void click(View v) {
        long due = lastClick + 510;
        host.until(() -> System.currentTimeMillis() >= due, 5000);
        ShadowToast.reset();
        v.performClick();
        lastClick = System.currentTimeMillis();
        host.step();
    }

    /** 等到某条 Toast 出现 */
    boolean toast(String text) {
        return host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    boolean waitFor(Class<? extends Activity> screen) {
        return host.until(() -> screen.isInstance(host.top()), 3 * Host.MEDIA_MS);
    }

    <T extends View> T view(int id) {
        return host.top().findViewById(id);
    }
}
