/*
 * Base for each test: it holds two accounts and a password, a fresh Game per test instance, and
 * closes the host after every test.
 */
package com.cn.jaltetia.applefarm;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.GameServer;

/** 各个测试的共同部分: 两个玩家的账号, 经宿主运行的 app 和替身服务器 */
@RunWith(RobolectricTestRunner.class)
abstract class Play {
    static final String A = "13800000001", B = "13800000002", PSW = "pass01";
    final Game game = new Game();
    final GameServer server = game.host.server;

    @After
    public void close() {
        game.host.close();
    }
}
