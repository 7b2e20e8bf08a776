/*
 * Robolectric tests of app start: after launch the top activity must become WelcomeActivityt, with
 * tiaoZhuan gone, within MEDIA_MS + 500 device ms, and then UserLoginActivity, with login visible,
 * within the same bound again. When both intro videos fail, login must appear within 500 ms.
 */
package com.cn.jaltetia.applefarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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

    @Test
    public void introsThatCannotBePreparedAreSkipped() {
        for (int video : new int[] {R.raw.intro_one, R.raw.intro_two}) {
            // The URI uses the android.resource form that Host registers media under, so
            // addException makes the media player throw this IOException for either intro instead
            // of playing it.
            Uri uri = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + video);
            ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    new IOException("坏的视频"));
        }
        game.host.launch();
        assertTrue(game.host.until(() -> game.host.top() instanceof UserLoginActivity, 500));
    }
}
