package com.cn.jaltetia.applefarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import stub.Host;

public class StartTest extends Play {

    @Test
    public void launcherPlaysBothIntrosThenShowsLogin() {
        game.host.launch();
        assertTrue(game.host.until(() -> game.host.top() instanceof WelcomeActivityt, Host.MEDIA_MS + 500));
        assertEquals(View.GONE, game.view(R.id.tiaoZhuan).getVisibility());
        assertTrue(game.host.until(() -> game.host.top() instanceof UserLoginActivity, Host.MEDIA_MS + 500));
        assertEquals(View.VISIBLE, game.view(R.id.login).getVisibility());
    }
}
