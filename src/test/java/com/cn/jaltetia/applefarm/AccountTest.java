/*
 * Drives the app through the game helper against the test server to check accounts end to end. It
 * covers the push channel tied to a session, launching without a session, registration with and
 * without an inviter, login with a stopped server, remembered credentials and password reset. Most
 * tests first register a user and reach the login screen. They then act through clicks and typing
 * and check toasts, the top activity and screen fields. Some also make direct posts to the server,
 * which confirm what the screen reported.
 */
package com.cn.jaltetia.applefarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.jaltetia.applefarm.entity.PlaceMsg;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 会话, 注册, 登录, 找回密码 */
public class AccountTest extends Play {
    /**
     * After the login screen's dialog closes, the test listens on the same local broadcast action
     * that MyService sends on. The receiver is registered before the login post, so a push caused
     * by the tick cannot be missed. A message containing "type":"system" must then arrive over the
     * app's own connection.
     */
    @Test
    public void pushedClientIdBringsTheSessionOfThisConnection() {
        game.register(A, PSW);
        game.toLogin();
        assertTrue(game.host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 2000));
        // 用这个会话登录后, 服务器的推送走的正是 app 的这条连接
        List<String> pushed = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pushed.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("com.commonlibrary.mina"));
        game.post("user/login?PHPSESSID=" + game.session(), "username=13800000001&psw=pass01");
        game.host.server.tick();
        assertTrue(game.host.until(() -> pushed.toString().contains("\"type\":\"system\""), 2000));
    }

    @Test
    public void withoutSessionTheButtonsDoNothing() throws InterruptedException {
        game.host.server.stop();
        game.host.launch();
        assertTrue(game.waitFor(UserLoginActivity.class));
        // 拿不到会话时片头页发来的空会话不让登录界面卡住
        PlaceMsg none = new PlaceMsg("d");
        none.setContents("");
        Thread empty = new Thread(() -> EventBus.getDefault().post(none));
        empty.setDaemon(true);
        empty.start();
        empty.join(2000);
        assertFalse(empty.isAlive());
        game.click(R.id.register);
        game.click(R.id.forgivePwd);
        game.click(R.id.login);
        assertTrue(game.toast("请重新登陆"));
        assertTrue(game.host.top() instanceof UserLoginActivity);
    }

    /**
     * Typing the inviter's account must make a nickname appear within 5000. A successful sign-up
     * then returns to the login screen with the new account already typed in.
     */
    @Test
    public void signUpWithInviterReturnsTheAccountToLogin() {
        game.register(A, PSW);
        game.toLogin();
        game.click(R.id.register);
        assertTrue(game.waitFor(UserRegisterActivity.class));
        game.type(R.id.mEdiTextCount, B);
        game.click(R.id.send);
        assertTrue(game.toast("验证码已发送"));
        game.type(R.id.checkNum, server.smsCode(B));
        game.type(R.id.yaoqing, A);
        assertTrue(game.host.until(() -> "农场主1".equals(((TextView) game.view(R.id.share_nickName)).getText().toString()), 5000));
        game.type(R.id.mEdiTextPassword, "pass02");
        game.click(R.id.mBtnRegister);
        assertTrue(game.toast("注册成功"));
        assertTrue(game.waitFor(UserLoginActivity.class));
        assertEquals(B, ((EditText) game.view(R.id.mEdiTextCount)).getText().toString());
    }

    @Test
    public void signUpWithABadNumberAWrongCodeOrATakenAccountFails() {
        game.register(A, PSW);
        game.toLogin();
        game.click(R.id.register);
        assertTrue(game.waitFor(UserRegisterActivity.class));
        // A seven-digit number is rejected with the format toast.
        game.type(R.id.mEdiTextCount, "1380000");
        game.type(R.id.mEdiTextPassword, "other1");
        game.click(R.id.mBtnRegister);
        assertTrue(game.toast("用户名格式不正确,请重新输入"));
        game.type(R.id.mEdiTextCount, B);
        game.click(R.id.send);
        assertTrue(game.toast("验证码已发送"));
        game.type(R.id.mEdiTextPassword, "other1");
        // Picks whichever of "1111" and "0000" differs from the real code, so the code is
        // certainly wrong. The direct login that follows returns status 0, showing that no account
        // was created.
        game.type(R.id.checkNum, server.smsCode(B).equals("0000") ? "1111" : "0000");
        game.click(R.id.mBtnRegister);
        assertTrue(game.toast("用户注册失败，请重新注册"));
        assertEquals(0, game.post("user/login?PHPSESSID=check", "username=" + B + "&psw=other1").optInt("status"));

        // Signing up again with an account that already exists fails even with the correct code,
        // and the register screen stays on top.
        game.type(R.id.mEdiTextCount, A);
        game.click(R.id.send);
        assertTrue(game.toast("验证码已发送"));
        game.type(R.id.checkNum, server.smsCode(A));
        game.click(R.id.mBtnRegister);
        assertTrue(game.toast("用户注册失败，请重新注册"));
        assertTrue(game.host.top() instanceof UserRegisterActivity);
    }

    @Test
    public void logInWithoutTheServerClosesTheWaitAndSaysSo() {
        game.register(A, PSW);
        game.toLogin();
        // The server is stopped only after the login screen is up, so the failure hits the login
        // request itself.
        server.stop();
        game.type(R.id.mEdiTextCount, A);
        game.type(R.id.mEdiTextPassword, PSW);
        game.click(R.id.login);
        assertTrue(game.toast("请连接网络"));
        assertTrue(game.host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 2000));
        assertTrue(game.host.top() instanceof UserLoginActivity);
    }

    @Test
    public void logInReachesTheFarmAndRemembersTheAccount() {
        String id = game.register(A, PSW);
        game.toLogin();
        game.type(R.id.mEdiTextCount, A);
        game.type(R.id.mEdiTextPassword, "wrong1");
        // The wrong password gives the error toast first. The remember box is ticked before the
        // correct login, so the stored sid must then equal the id that register returned.
        game.click(R.id.login);
        assertTrue(game.toast("用户名或者密码错误，请重新登陆"));
        ((CheckBox) game.view(R.id.count_jizhu)).setChecked(true);
        game.type(R.id.mEdiTextPassword, PSW);
        game.click(R.id.login);
        assertTrue(game.waitFor(MainActivity.class));
        assertEquals(id, RuntimeEnvironment.getApplication()
                .getSharedPreferences("user_id", Context.MODE_PRIVATE).getString("sid", ""));

        // 下次打开, 记住的账号密码已填好; 取消勾选就忘掉
        game.toLogin();
        assertEquals(A, ((EditText) game.view(R.id.mEdiTextCount)).getText().toString());
        assertEquals(PSW, ((EditText) game.view(R.id.mEdiTextPassword)).getText().toString());
        CheckBox remember = game.view(R.id.count_jizhu);
        // Ticking first makes the following untick a real change whatever state the box was
        // restored in, so the forget path runs and the next visit shows an empty account field.
        remember.setChecked(true);
        remember.setChecked(false);
        game.toLogin();
        assertEquals("", ((EditText) game.view(R.id.mEdiTextCount)).getText().toString());
    }

    @Test
    public void resetPasswordReplacesTheOldOne() {
        game.register(A, PSW);
        game.toLogin();
        game.click(R.id.forgivePwd);
        assertTrue(game.waitFor(ForgivePwdActivity.class));
        game.type(R.id.phoneNum, A);
        game.click(R.id.send);
        // smsCode may still be null right after the click, so the test waits for it before
        // choosing a wrong code the same way as at sign-up.
        assertTrue(game.host.until(() -> game.host.server.smsCode(A) != null, 5000));
        game.type(R.id.checkNum, game.host.server.smsCode(A).equals("0000") ? "1111" : "0000");
        game.click(R.id.next_step);
        assertTrue(game.toast("验证码错误"));
        assertTrue(game.host.top() instanceof ForgivePwdActivity);
        game.type(R.id.checkNum, game.host.server.smsCode(A));
        game.click(R.id.next_step);
        assertTrue(game.waitFor(UpdateCountActivity.class));

        game.type(R.id.mima, "new001");
        game.type(R.id.check_mima, "new002");
        game.click(R.id.commit);
        // With mismatched new passwords, the reset screen is still on top after the 1000 run. A
        // direct login with these credentials still gets status 1, so nothing changed on the
        // server.
        game.host.run(1000);
        assertTrue(game.host.top() instanceof UpdateCountActivity);
        assertEquals(1, game.post("user/login?PHPSESSID=check", "username=13800000001&psw=pass01").optInt("status"));

        // Once both fields match, the reset succeeds: the old password is refused and "new001"
        // reaches the farm.
        game.type(R.id.check_mima, "new001");
        game.click(R.id.commit);
        assertTrue(game.waitFor(UserLoginActivity.class));
        game.type(R.id.mEdiTextCount, A);
        game.type(R.id.mEdiTextPassword, PSW);
        game.click(R.id.login);
        assertTrue(game.toast("用户名或者密码错误，请重新登陆"));
        game.type(R.id.mEdiTextPassword, "new001");
        game.click(R.id.login);
        assertTrue(game.waitFor(MainActivity.class));
    }
}
