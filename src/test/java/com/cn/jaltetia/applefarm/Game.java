/*
 * Test helper that drives the app through host and also reaches the game server behind host.server
 * over plain HTTP on the loopback address. Setup calls (register, signIn, post, pack) skip the UI,
 * while toLogin and login start the app and walk it to the login or farm screen. Every tap goes
 * through touch, which uses the lastClick field to keep taps at least 510 ms apart, resets
 * ShadowToast and then steps the host, so toast checks only see toasts raised since the latest
 * tap. Lookups such as view, text, visible, rows, tree and image read from host.top(), so each one
 * reflects whichever activity is on top at that moment.
 */
package com.cn.jaltetia.applefarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.jaltetia.applefarm.utils.SaveAndLoadCaoZuo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.Host;

/** 测试的公共部分: app 经宿主运行, 连着替身服务器 */
class Game {
    final Host host = new Host();
    /**
     * Wall-clock time of the latest tap; it starts at 0, so the first tap never waits.
     */
    private long lastClick;

    Game() {
        // 每个测试是一个新进程: app 的静态列表是空的
        SaveAndLoadCaoZuo.list.clear();
        SaveAndLoadCaoZuo.listLaba.clear();
    }

    /** 启动 app (一次新的启动), 放完片头, 到会话已到达的登录界面 */
    UserLoginActivity toLogin() {
        // Killing before launching makes every call a cold start, even when the app is already
        // running.
        host.kill();
        host.launch();
        // Besides the screen check, this requires the saved session string to be non-empty, so the
        // login screen is not handed back before the app has stored its session.
        assertTrue(host.until(() -> host.top() instanceof UserLoginActivity && !session().isEmpty(), 3 * Host.MEDIA_MS));
        return (UserLoginActivity) host.top();
    }

    /**
     * Returns the datas entry of the data_info preferences, or an empty string when it is unset;
     * the invite test compares this value with the PHPSESSID in the team link.
     */
    String session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data_info", Context.MODE_PRIVATE)
                .getString("datas", "");
    }

    /** 不经界面, 直接在替身服务器上注册 (先要一个验证码); 返回新用户的 id */
    String register(String username, String psw) {
        // Passes an empty inviter, so the share field goes out blank.
        return register(username, psw, "");
    }

    String register(String username, String psw, String inviter) {
        // A code has to be requested first; smsCode then reads back the code the server holds for
        // the same mobile number.
        post("user/sendmes", "mobile=" + username);
        // Form values are joined without URL encoding, so they must not contain & or =. The result
        // is the reply's data field, or an empty string when that field is absent.
        return post("user/addUser", "username=" + username + "&psw=" + psw + "&share=" + inviter
                + "&verify=" + host.server.smsCode(username)).optString("data");
    }

    /** 直接问替身服务器 (不经代理) */
    JSONObject post(String action, String form) {
        try {
            // The action string may carry its own query, such as ?PHPSESSID=..., which then lands
            // in the URL path part.
            URL url = new URL("http", "127.0.0.1", host.server.httpPort(), "/applefarm/index.php/home/" + action);
            HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            // With doOutput set, the connection sends the form as a POST body.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                // The \A delimiter makes next() return the whole stream as one token, so the reply
                // must be non-empty JSON object text.
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (IOException | org.json.JSONException e) {
            // Checked failures are wrapped, so tests can call these helpers without throws
            // clauses.
            throw new RuntimeException(e);
        }
    }

    /** 另一个玩家不经界面登录; 返回他的会话 */
    String signIn(String username, String psw) {
        // The caller picks the session id itself: user x logs in as PHPSESSID sx, and the same
        // string is returned without reading the reply.
        post("user/login?PHPSESSID=s" + username, "username=" + username + "&psw=" + psw);
        return "s" + username;
    }

    /** 某个会话背包里某样东西的数量 */
    int pack(String session, String thingsId) {
        JSONArray a = post("pack/getPack?PHPSESSID=" + session, "things_id=" + thingsId).optJSONArray("data");
        // Missing or empty data counts as 0; otherwise only the first entry's things_num is read.
        return a == null || a.length() == 0 ? 0 : a.optJSONObject(0).optInt("things_num");
    }

    /** 从启动到主界面: 在登录界面输入账号密码, 按登录 */
    MainActivity login(String username, String psw) {
        toLogin();
        type(R.id.mEdiTextCount, username);
        type(R.id.mEdiTextPassword, psw);
        click(R.id.login);
        assertTrue(waitFor(MainActivity.class));
        // 云的线程 SystemClock.sleep 60 s, 在 Robolectric 里时钟一下子就走过去了: 等它走完, 之后的计时才准
        assertTrue(host.until(() -> view(R.id.cold_th).getVisibility() == View.VISIBLE, 3000));
        return (MainActivity) host.top();
    }

    /**
     * Sets the text directly, without a tap, so no debounce wait applies.
     */
    void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    void click(int id) {
        click(host.top().findViewById(id));
    }

    void click(View v) {
        touch(v::performClick);
    }

    /** 点列表的一行 */
    void click(ListView list, int position) {
        // The position doubles as the row id; getChildAt indexes on-screen children, so the row
        // must be laid out and visible.
        touch(() -> list.performItemClick(list.getChildAt(position), position, position));
    }

    /** 点一下; 先等过 app 的 500 ms 防抖, 清掉旧的 Toast, 点完让 app 处理 */
    private void touch(Runnable tap) {
        // 510 ms is 10 ms past the app's 500 ms debounce, and the wait is capped at 5000 ms.
        long due = lastClick + 510;
        host.until(() -> System.currentTimeMillis() >= due, 5000);
        // With the reset done before the tap, toast() can only match a toast from this tap or a
        // later one.
        ShadowToast.reset();
        tap.run();
        // This is recorded after the tap, so the next call measures its gap from this tap.
        lastClick = System.currentTimeMillis();
        host.step();
    }

    /** 等到某条 Toast 出现 */
    boolean toast(String text) {
        // Only the latest toast is compared, so an earlier matching toast that another toast has
        // replaced does not count.
        return host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    boolean waitFor(Class<? extends Activity> screen) {
        return host.until(() -> screen.isInstance(host.top()), 3 * Host.MEDIA_MS);
    }

    <T extends View> T view(int id) {
        // The unchecked generic return lets callers assign to any View subtype; a wrong type fails
        // with ClassCastException at the assignment.
        return host.top().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** 等到某个 View 显示某段字 */
    boolean shows(int id, String text) {
        return host.until(() -> text.equals(text(id)), 5000);
    }

    /** 列表每一行里的字 */
    List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Each item is built fresh through getView with a null convertView, so rows that are off
        // screen are included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row that is itself a TextView starts with its own text; otherwise the text of its
            // direct TextView children is appended in order with no separator, and nested groups
            // are not searched.
            StringBuilder sb = new StringBuilder(row instanceof TextView ? ((TextView) row).getText() : "");
            for (int j = 0; row instanceof ViewGroup && j < ((ViewGroup) row).getChildCount(); j++) {
                if (((ViewGroup) row).getChildAt(j) instanceof TextView) {
                    sb.append(((TextView) ((ViewGroup) row).getChildAt(j)).getText());
                }
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    /** 好友面板里正显示的那个列表 (亲友或战友) */
    ListView friends() {
        return visible(R.id.lv_friend);
    }

    /** 几个同 id 的 View (几个页签各有一份) 里显示着的那一个 */
    <T extends View> T visible(int id) {
        // The search starts at the decor view, so it covers the whole window of the top activity.
        return visible(host.top().getWindow().getDecorView(), id);
    }

    private static <T extends View> T visible(View v, int id) {
        // A view that is not VISIBLE cuts off its whole subtree, so copies inside hidden tabs are
        // never returned.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return (T) v;
        }
        // Depth-first in child order; the first visible match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = visible(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 农场上一棵树: 它的标记和显示的图 (不显示时为 gone) */
    String tree(int id) {
        // Result is the tag, a space, then either gone or the image entry name; for example, tag 2
        // with an image named x gives "2 x", and a null tag prints as null.
        return view(id).getTag() + " " + (view(id).getVisibility() != View.VISIBLE ? "gone" : image(id));
    }

    /** 一个 ImageView 显示的图的名字 */
    String image(int id) {
        ImageView v = view(id);
        // The drawable must have been set from a resource id, because the entry name is resolved
        // from the id the shadow recorded.
        return v.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    /** 点农场上的一块地, 再点弹出菜单里的一项 */
    void pop(int plot, int action) {
        click(plot);
        // The popup is the latest one the application shadow recorded, so it has to be the one the
        // plot tap just opened.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(action));
    }
}
