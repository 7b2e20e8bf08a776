/*
 * 宿主 (stubs/): 在 Robolectric 里代替设备运行 app. 它做设备的那一份: 启动和结束 Activity 与 Service,
 * 传回 startActivityForResult 的结果, 让媒体播放到头, 让时钟走; 网络 (代理) 和推送通道都指向本机的替身服务器.
 * README 的启动命令运行 main: 打开启动页, 放完两段片头, 等会话到达后打印登录界面.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.jaltetia.applefarm.R;
import com.cn.jaltetia.applefarm.UserLoginActivity;
import com.cn.jaltetia.applefarm.WelcomeActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Host {
    /** 每段媒体 (片头视频, 背景音乐) 的时长, 毫秒 */
    public static final int MEDIA_MS = 3000;
    public final GameServer server;
    /** Activity 栈, 栈顶在最后 */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** 交给别的 app 的 Intent (相机, 相册, 裁剪, 浏览器), 由调用者代答 */
    public final List<Started> outside = new ArrayList<>();
    private final Map<Activity, Started> callers = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /** 一个被启动的 Intent 和启动它的 Activity */
    public static class Started {
        public Activity caller;
        public Intent intent;
        public int requestCode;
    }

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Host.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        launch();
        until(() -> top() instanceof UserLoginActivity, 60000);
        // 会话到达后登录界面的加载框关闭
        until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        System.out.println(screen());
        close();
    }

    public Host() {
        try {
            server = new GameServer().start(0, 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
        System.setProperty("applefarm.push.host", "127.0.0.1");
        System.setProperty("applefarm.push.port", String.valueOf(server.pushPort()));
        // 设备上能放的媒体: app 的每个 raw 资源
        for (Field f : R.raw.class.getFields()) {
            try {
                Uri uri = Uri.parse("android.resource://" + R.class.getPackage().getName() + "/" + f.getInt(null));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                        new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void close() {
        try {
            kill();
        } finally {
            server.stop();
        }
    }

    /** 进程结束: 所有 Activity 和 Service 都没了, 下次 launch 是一次新的启动 */
    public void kill() {
        // Unlike a real process death, which runs no lifecycle callbacks, every activity is closed
        // top first and every service destroyed, with their RuntimeExceptions ignored.
        List<Runnable> ends = new ArrayList<>();
        for (int i = stack.size() - 1; i >= 0; i--) {
            ends.add(stack.get(i)::close);
        }
        for (ServiceController<? extends Service> s : services.values()) {
            ends.add(s::destroy);
        }
        stack.clear();
        services.clear();
        for (Runnable end : ends) {
            try {
                end.run();
            } catch (RuntimeException e) {
                // 进程正在结束, 它最后还跑的回调出什么错都不要紧
            }
        }
    }

    /** 从桌面图标启动 */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        stack.add(Robolectric.buildActivity(WelcomeActivity.class, intent).setup());
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** 让设备跑 ms 毫秒 */
    public void run(long ms) {
        loop(() -> false, ms, 0);
    }

    /** 让设备跑到条件成立, 最多 ms 毫秒设备时间, 也至少给网络 ms 毫秒真实时间; 返回条件是否成立 */
    public boolean until(BooleanSupplier done, long ms) {
        return loop(done, ms, ms);
    }

    private boolean loop(BooleanSupplier done, long ms, long realMs) {
        long end = System.currentTimeMillis() + realMs;
        // Device time advances only through idleFor, 10 ms per pass while t <= ms, so at most ms +
        // 10 device ms pass, however long the real-time wait lasts.
        for (long t = 0; t <= ms || System.currentTimeMillis() < end; ) {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            if (t <= ms) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                t += 10;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** 一步: 跑主线程上到期的任务, 然后处理 app 启动或结束的 Activity 与 Service */
    public void step() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            services();
            changed = started() || finished();
        }
    }

    private void services() {
        Intent in;
        while ((in = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> s = services.remove(in.getComponent().getClassName());
            if (s != null) {
                s.destroy();
            }
        }
        while ((in = app.getNextStartedService()) != null) {
            String name = in.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            if (s == null) {
                s = Robolectric.buildService(load(name).asSubclass(Service.class), in).create();
                services.put(name, s);
            }
            // startId is always 1 here, whereas Android gives each start of a running service a
            // new, increasing startId.
            s.withIntent(in).startCommand(0, 1);
        }
    }

    private boolean started() {
        if (top() == null) {
            return false;
        }
        ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
        if (next == null) {
            return false;
        }
        app.getNextStartedActivity();
        Started s = new Started();
        s.caller = top();
        s.intent = next.intent;
        s.requestCode = next.requestCode;
        // An intent without an explicit component is held in outside for the test to answer,
        // instead of being resolved to a matching activity as a device would, even one in this
        // app.
        if (next.intent.getComponent() == null) {
            outside.add(s);
            return true;
        }
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        below.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                load(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent).setup();
        stack.add(c);
        callers.put(c.get(), s);
        if (!below.get().isFinishing()) {
            below.stop();
        }
        return true;
    }

    private boolean finished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) {
                continue;
            }
            stack.remove(i);
            boolean wasTop = i == stack.size();
            if (wasTop) {
                c.pause();
            }
            Started s = callers.remove(c.get());
            if (s != null && s.requestCode >= 0 && !s.caller.isDestroyed()) {
                shadowOf(s.caller).receiveResult(s.intent, shadowOf(c.get()).getResultCode(),
                        shadowOf(c.get()).getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
            c.stop().destroy();
            return true;
        }
        return false;
    }

    /** 代别的 app 回答一个交出去的 Intent */
    public void answer(Started s, int resultCode, Intent data) {
        outside.remove(s);
        shadowOf(s.caller).receiveResult(s.intent, resultCode, data);
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** 栈顶界面: 有 id 或有字的 View, 连同它们的字和可见性, 再加最近的 Toast */
    public String screen() {
        StringBuilder sb = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
        dump(top().findViewById(android.R.id.content), "", sb);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            sb.append("dialog: showing\n");
        }
        sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return sb.toString();
    }

    private void dump(View v, String indent, StringBuilder sb) {
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (text != null && text.length() == 0 && ((TextView) v).getHint() != null) {
            text = "[" + ((TextView) v).getHint() + "]";
        }
        boolean hasText = text != null && text.length() > 0;
        if (id != null || hasText) {
            sb.append(indent).append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (hasText) {
                sb.append(" \"").append(text).append('"');
            }
            sb.append(v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
            sb.append('\n');
            indent += "  ";
        }
        if (v instanceof ViewGroup && v.getVisibility() != View.GONE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent, sb);
            }
        }
    }
}
