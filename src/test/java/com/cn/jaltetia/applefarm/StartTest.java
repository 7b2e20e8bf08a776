package com.cn.jaltetia.applefarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void launcherPlaysBothIntrosThenShowsLogin() {
        host.launch();
        assertTrue(host.until(() -> host.top() instanceof WelcomeActivityt, Host.MEDIA_MS + 500));
        assertEquals(View.GONE, host.top().findViewById(R.id.tiaoZhuan).getVisibility());
        assertTrue(host.until(() -> host.top() instanceof UserLoginActivity, Host.MEDIA_MS + 500));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.login).getVisibility());
    }
}
