/*
 * Covers the profile screen, nickname change, avatar upload, withdraw, logout, and the invite,
 * bind and gift buttons on the farm screen. Most tests register A, log in through the UI and open
 * the profile with openProfile. Server state is set or read with server.give and game.post.
 * Activities outside the app (camera, album, crop, browser) appear in host.outside and are
 * answered with host.answer, as the answer helper does for both the camera path and the album
 * path.
 */
package com.cn.jaltetia.applefarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.Host;

/** 个人信息, 昵称, 头像, 提现, 退出登录, 农场上的其他按钮 */
public class ProfileTest extends Play {
    private void openProfile() {
        game.register(A, PSW);
        game.login(A, PSW);
        game.click(R.id.touxiang);
        assertTrue(game.waitFor(PersonInfoActivity.class));
    }

    @Test
    public void profileShowsTheAccountAndBackRefreshesTheHeader() {
        game.register(A, PSW);
        // Giving A 12 of thing 1 before login makes the profile's apple count read 12.
        game.host.server.give(A, "1", 12);
        game.login(A, PSW);
        game.click(R.id.touxiang);
        assertTrue(game.waitFor(PersonInfoActivity.class));
        assertTrue(game.shows(R.id.name, "农场主1"));
        assertEquals("1", game.text(R.id.level));
        assertEquals("12", game.text(R.id.apple_num));
        // Money is parsed as a double with a 0.001 tolerance, so both 1000 and 1000.0 pass.
        assertEquals(1000, Double.parseDouble(game.text(R.id.money)), 0.001);

        // The rename goes through a separate signed-in session, so the new name can only appear
        // after the farm screen refreshes on return.
        game.post("user/updateUser?PHPSESSID=" + game.signIn(A, PSW), "nickname=果农");
        game.click(R.id.go_back);
        assertTrue(game.waitFor(MainActivity.class));
        assertTrue(game.shows(R.id.name, "果农"));
    }

    @Test
    public void renamingShowsTheNewNickname() {
        openProfile();
        game.click(R.id.xiugai);
        assertTrue(game.waitFor(UpdateNickNameActivity.class));
        // An empty nickname must first be rejected with a toast before the real rename.
        game.click(R.id.sure);
        assertTrue(game.toast("请输入您的昵称"));
        game.type(R.id.nickName, "果农");
        game.click(R.id.sure);
        assertTrue(game.waitFor(PersonInfoActivity.class));
        assertTrue(game.shows(R.id.name, "果农"));
    }

    /** 代相机或相册, 再代裁剪 app 回答: 裁剪结果写进它要的文件 */
    private byte[] answer(Uri photo) throws Exception {
        // The first outside request must be either the camera capture or the album pick.
        Host.Started asked = game.host.outside.get(0);
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
            Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // On the camera path, the test writes a 640x480 JPEG into the content URI the app gave
            // as EXTRA_OUTPUT, then answers without a data intent.
            try (OutputStream o = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out)) {
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
            game.host.answer(asked, Activity.RESULT_OK, null);
        } else {
            // On the album path, the picked picture's URI goes back as the result data.
            game.host.answer(asked, Activity.RESULT_OK, new Intent().setData(photo));
        }
        // After a step, the crop request is expected at the head of outside.
        game.host.step();
        Host.Started crop = game.host.outside.get(0);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop request must grant read access to its source URI.
        assertTrue((crop.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The EXTRA_OUTPUT URI is used as a plain file path, and the 200x200 PNG written there is
        // what the app should upload.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (OutputStream o = Files.newOutputStream(cropped.toPath())) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        game.host.answer(crop, Activity.RESULT_OK, null);
        // Returns the cropped bytes so the caller can compare them with what the server serves.
        return Files.readAllBytes(cropped.toPath());
    }

    /** 服务器上 getUser 的 headimg 指向的那张图 */
    private byte[] servedAvatar() throws Exception {
        // Reads headimg from the first user entry for A and fetches that file from the Uploads
        // path.
        String headimg = game.post("user/getUser?PHPSESSID=x", "username=" + A).optJSONArray("data")
                .optJSONObject(0).optString("headimg");
        URL url = new URL("http", "127.0.0.1", game.host.server.httpPort(), "/applefarm/Public/Uploads/" + headimg);
        try (InputStream in = ((HttpURLConnection) url.openConnection(Proxy.NO_PROXY)).getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void avatarFromCameraOrAlbumIsCroppedAndUploaded() throws Exception {
        openProfile();
        // 还没有相机和存储权限: 先请求权限
        game.click(R.id.t);
        // Without permissions, the first tap must request CAMERA first.
        assertEquals(Manifest.permission.CAMERA, shadowOf(game.host.top()).getLastRequestedPermission().requestedPermissions[0]);
        // 关掉系统的权限对话框, 在设置里给了权限
        game.host.outside.clear();
        // Both camera and storage are granted, so the next tap opens the chooser dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.click(R.id.t);
        game.click(ShadowDialog.getLatestDialog().findViewById(R.id.camera));
        // The capture target must be a content URI.
        assertEquals("content", ((Uri) game.host.outside.get(0).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        byte[] fromCamera = answer(null);
        assertTrue(game.toast("上传头像成功"));
        // The served avatar must match the cropped file byte for byte.
        assertArrayEquals(fromCamera, servedAvatar());

        game.click(R.id.t);
        game.click(ShadowDialog.getLatestDialog().findViewById(R.id.pictures));
        assertEquals(Intent.ACTION_PICK, game.host.outside.get(0).intent.getAction());
        // For the album path, the picked file in the cache directory holds the camera result
        // bytes.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.write(picked.toPath(), fromCamera);
        byte[] fromAlbum = answer(Uri.fromFile(picked));
        assertTrue(game.toast("上传头像成功"));
        assertArrayEquals(fromAlbum, servedAvatar());
    }

    @Test
    public void withdrawingIsNotAvailableYet() {
        openProfile();
        game.click(R.id.ti_xian);
        assertTrue(game.toast("此功能暂时未开发"));
    }

    @Test
    public void loggingOutReturnsToLoginAndClosesTheFarm() {
        openProfile();
        // The entry just below the profile is the farm screen; it is kept through its reference so
        // its destruction can be checked after logout.
        Activity main = game.host.stack.get(game.host.stack.size() - 2).get();
        game.click(R.id.go_out);
        assertTrue(game.waitFor(UserLoginActivity.class));
        assertTrue(main.isDestroyed());
    }

    @Test
    public void inviteOpensTheTeamPageForThisSession() {
        game.register(A, PSW);
        game.login(A, PSW);
        game.click(R.id.yao);
        Intent browser = game.host.outside.get(0).intent;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser link must carry the app's stored session as PHPSESSID.
        assertEquals("http://203.0.113.10/applefarm/home/index/team?PHPSESSID=" + game.session(), browser.getDataString());
    }

    @Test
    public void bindAndGiftButtonsOpenTheirScreens() {
        game.register(A, PSW);
        game.login(A, PSW);
        game.click(R.id.bang);
        assertTrue(game.waitFor(BangDingActivity.class));
        // Back is pressed directly on the activity, not through a tap, so no debounce wait
        // applies.
        game.host.top().onBackPressed();
        assertTrue(game.waitFor(MainActivity.class));
        game.click(R.id.li);
        assertTrue(game.waitFor(LiWuActivity.class));
    }
}
