/*
 * Tests the main screen and the farm against the test server. Helpers plant through direct posts
 * and age trees with server.tick(); the tests then log in and read each plot's tree as a string
 * through game.tree. The stage order the tests rely on is one tick to flower, two to gain, three
 * and four to gain_event, and five to die. Each helper's tick count therefore fixes the state
 * every plot is expected to show.
 */
package com.cn.jaltetia.applefarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cn.jaltetia.applefarm.fragments.LeftFriendMenuFragment;
import com.cn.jaltetia.applefarm.fragments.SecondFragment;
import com.cn.jaltetia.applefarm.utils.SaveAndLoadCaoZuo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 主界面和农场: 地块, 树, 推送, 好友的农场, 狗 */
public class FarmTest extends Play {
    /** 不经界面在某块地 (从 0 数) 上种一棵树 */
    private void plant(String session, int index) {
        // Takes the index-th entry of the place list, so that plot must already exist, or
        // optJSONObject returns null and the chain throws. Setting place_status to 1 must report
        // status 1.
        String place = game.post("place/getPlace?PHPSESSID=" + session, "").optJSONArray("data")
                .optJSONObject(index).optString("id");
        assertEquals(1, game.post("place/updatePlace?PHPSESSID=" + session,
                "place_id=" + place + "&place_status=1").optInt("status"));
    }

    /** A 的第一块地上种一棵树, 服务器时间再走 ticks 天; 返回 A 的会话 */
    private String treeAfter(int ticks) {
        // Registers A, gives one of item "2", plants the first plot and then ticks. For example,
        // treeAfter(3) leaves a gain_event tree and treeAfter(2) a gain tree.
        game.register(A, PSW);
        String s = game.signIn(A, PSW);
        server.give(A, "2", 1);
        plant(s, 0);
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
        return s;
    }

    /** 五块地: 枯树, 受灾的结果树, 种子, 开花的树, 空地 */
    private void fiveStates(String session) {
        // Adds four plots and gives four of item "2". Planting between ticks gives ages of 6, 3, 0
        // and 1 ticks on plots 0 to 3: plot 0 sees 3+2+1 ticks, plot 1 sees 2+1, plot 3 sees 1 and
        // plot 2 none, while plot 4 stays empty. By the stage order, that gives die, gain_event,
        // seed, flower and empty.
        for (int i = 0; i < 4; i++) {
            game.post("place/addPlace?PHPSESSID=" + session, "");
        }
        server.give(A, "2", 4);
        plant(session, 0);
        server.tick();
        server.tick();
        server.tick();
        plant(session, 1);
        server.tick();
        server.tick();
        plant(session, 3);
        server.tick();
        plant(session, 2);
    }

    @Test
    public void mainScreenShowsHeaderFarmFriendsAndSystemMessages() {
        game.register(A, PSW);
        // One tick before login makes the operations log start with day 1.
        server.tick();
        MainActivity main = game.login(A, PSW);
        assertTrue(game.toast("土地健康"));
        assertTrue(game.shows(R.id.name, "农场主1"));
        assertEquals("1", game.text(R.id.level));
        // 还没上传头像: 加载失败后头像仍在, 它是打开个人信息的按钮
        ImageView avatar = game.view(R.id.touxiang);
        assertTrue(avatar.getDrawable() != null || avatar.getBackground() != null);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.second) instanceof SecondFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.right_friend_wi) instanceof LeftFriendMenuFragment);
        assertTrue(SaveAndLoadCaoZuo.list.get(0).startsWith("农场第1天"));

        // Each row holds an arrow, the view that scrolls and the panel whose width sets the
        // scroll. One click moves the view to minus that width and a second click brings it back
        // to 0. The width is checked to be non-zero first, because a zero width would make that
        // check pass trivially.
        int[][] arrows = {{R.id.store_arrow, R.id.right_btm, R.id.right_wi}, {R.id.friends_arrow, R.id.right, R.id.right_friend_wi}};
        for (int[] a : arrows) {
            int width = game.view(a[2]).getWidth();
            assertNotEquals(0, width);
            game.click(a[0]);
            assertEquals(-width, game.view(a[1]).getScrollX());
            game.click(a[0]);
            assertEquals(0, game.view(a[1]).getScrollX());
        }
    }

    @Test
    public void ownFarmShowsEachTreeStateAndItsDisaster() {
        game.register(A, PSW);
        fiveStates(game.signIn(A, PSW));
        game.login(A, PSW);
        assertTrue(game.toast("受灾"));
        assertEquals("die kushu", game.tree(R.id.tree_one));
        assertEquals("gain_event pgs_jg_sz", game.tree(R.id.tree_two));
        assertEquals("zhongzi zhongzitu", game.tree(R.id.tree_three));
        assertEquals("flower pgs_kh", game.tree(R.id.tree_four));
        assertEquals("none gone", game.tree(R.id.tree_five));
        // With five plots owned, these assertions and the later ones after each purchase show that
        // suo_n locks plot n+1. So suo_four is hidden and suo_five, the sixth plot's lock, still
        // shows.
        assertEquals(View.GONE, game.view(R.id.suo_four).getVisibility());
        assertEquals(View.VISIBLE, game.view(R.id.suo_five).getVisibility());
    }

    @Test
    public void plotActionsFollowTheTreeState() {
        game.register(A, PSW);
        String s = game.signIn(A, PSW);
        fiveStates(s);
        game.login(A, PSW);
        // Harvesting the flowering tree gives no toast and no item "1". Harvesting the disaster
        // tree succeeds and leaves flower_event, so the disaster survives the harvest.
        game.pop(R.id.tu_four, R.id.get);
        game.host.run(1000);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(0, game.pack(s, "1"));
        game.pop(R.id.tu_two, R.id.get);
        assertTrue(game.toast("恭喜您摘取成功"));
        assertTrue(game.host.until(() -> "flower_event pgs_kh_sz".equals(game.tree(R.id.tree_two)), 2000));
        game.pop(R.id.tu_one, R.id.clear_chong);
        assertTrue(game.host.until(() -> "none gone".equals(game.tree(R.id.tree_one)), 2000));
    }

    @Test
    public void tappingTheNextLockedPlotBuysIt() {
        game.register(A, PSW);
        server.give(A, "2", 1);
        game.login(A, PSW);
        // Tapping the locked second plot buys it and hides suo_one.
        game.click(R.id.tu_two);
        assertTrue(game.toast("解锁成功"));
        assertEquals(View.GONE, game.view(R.id.suo_one).getVisibility());
        game.pop(R.id.tu_two, R.id.zhong_shu);
        assertTrue(game.toast("恭喜您种植成功"));
        // 点远处的第十块地, 买到的是下一块 (第三块)
        game.click(R.id.tu_ten);
        assertTrue(game.toast("解锁成功"));
        assertEquals(View.GONE, game.view(R.id.suo_two).getVisibility());
        assertEquals(View.VISIBLE, game.view(R.id.suo_nine).getVisibility());
    }

    @Test
    public void plantingAnEmptyPlotGrowsASeedling() {
        game.register(A, PSW);
        server.give(A, "2", 1);
        game.login(A, PSW);
        game.pop(R.id.tu_one, R.id.zhong_shu);
        assertTrue(game.toast("恭喜您种植成功"));
        assertEquals("zhongzi zhongzitu", game.tree(R.id.tree_one));
        // A second planting on the same plot is refused with the waiting toast.
        game.pop(R.id.tu_one, R.id.zhong_shu);
        assertTrue(game.toast("已经种了,等待它的生长哟"));
    }

    @Test
    public void pushesFromTheServerChangeTheTree() {
        treeAfter(0);
        game.login(A, PSW);
        // Each tick moves the single tree one stage on. The stage string also serves as the
        // assertion message, so a failure names the stage that did not arrive.
        String[] stages = {"flower pgs_kh", "gain pgs_jg", "gain_event pgs_jg_sz", "gain_event pgs_jg_sz", "die kushu"};
        for (String stage : stages) {
            server.tick();
            assertTrue(stage, game.host.until(() -> stage.equals(game.tree(R.id.tree_one)), 2000));
        }
    }

    @Test
    public void fertiliserCuresADisaster() {
        treeAfter(3);
        game.login(A, PSW);
        // After three ticks the tree has a disaster. Fertilising fails without item "5"; with one
        // it succeeds and the tree returns to gain.
        game.pop(R.id.tu_one, R.id.clear_cao);
        assertTrue(game.toast("化肥数量不足"));
        server.give(A, "5", 1);
        game.pop(R.id.tu_one, R.id.clear_cao);
        assertTrue(game.toast("施肥成功"));
        assertTrue(game.host.until(() -> "gain pgs_jg".equals(game.tree(R.id.tree_one)), 2000));
    }

    @Test
    public void harvestingPutsApplesInThePack() {
        // Two ticks give a gain tree; harvesting resets it to flower and puts 10 of item "1" in
        // the pack.
        String s = treeAfter(2);
        game.login(A, PSW);
        game.pop(R.id.tu_one, R.id.get);
        assertTrue(game.toast("恭喜您摘取成功"));
        assertTrue(game.host.until(() -> "flower pgs_kh".equals(game.tree(R.id.tree_one)), 2000));
        assertEquals(10, game.pack(s, "1"));
    }

    @Test
    public void diggingOutLeavesAnEmptyPlot() {
        treeAfter(0);
        game.login(A, PSW);
        // On a seedling with no ticks, clear_chong empties the plot. The check that follows uses
        // showedToast, which searches every toast shown so far, not only the latest.
        game.pop(R.id.tu_one, R.id.clear_chong);
        // 前四块地在 "铲除成功" 之后还会弹出 "挖除枯树"
        assertTrue(game.host.until(() -> ShadowToast.showedToast("铲除成功"), 2000));
        assertTrue(game.host.until(() -> "none gone".equals(game.tree(R.id.tree_one)), 2000));
    }

    /** B 是 A 的好友, B 的地里有一棵开花的树; A 自己的树受了灾 */
    private void visitFriend() {
        // B posts friend_id with A's id through B's own session. A's plot is planted three ticks
        // before B's and one more tick follows. At login, A's tree is therefore 4 ticks old
        // (gain_event) and B's is 1 tick old (flower). The single friend in the list is opened,
        // and zhuye returns to MainActivity showing B's farm.
        String a = game.register(A, PSW);
        game.register(B, PSW);
        String sa = game.signIn(A, PSW), sb = game.signIn(B, PSW);
        game.post("user/addFriend?PHPSESSID=" + sb, "friend_id=" + a);
        server.give(A, "2", 1);
        server.give(B, "2", 1);
        plant(sa, 0);
        server.tick();
        server.tick();
        server.tick();
        plant(sb, 0);
        server.tick();
        game.login(A, PSW);
        assertTrue(game.host.until(() -> "gain_event pgs_jg_sz".equals(game.tree(R.id.tree_one)), 2000));
        game.click(R.id.zhan_you);
        ListView list = game.friends();
        assertTrue(game.host.until(() -> list.getCount() == 1, 2000));
        game.click(list, 0);
        assertTrue(game.waitFor(OtherPInfoActivity.class));
        game.click(R.id.zhuye);
        assertTrue(game.waitFor(MainActivity.class));
    }

    @Test
    public void visitingAFriendShowsTheirFarmUntilGoingHome() {
        visitFriend();
        assertTrue(game.host.until(() -> "flower pgs_kh".equals(game.tree(R.id.tree_one)), 2000));
        assertEquals(View.VISIBLE, game.view(R.id.goHome).getVisibility());
        assertEquals(View.VISIBLE, game.view(R.id.steal).getVisibility());
        // 自己的树这时枯死, 推送不改朋友农场上的树; 回家才看到
        server.tick();
        game.host.run(1000);
        // The 1000 run gives any push time to arrive, so an unchanged flower shows that the friend
        // view ignored it.
        assertEquals("flower pgs_kh", game.tree(R.id.tree_one));
        game.click(R.id.goHome);
        assertTrue(game.host.until(() -> "die kushu".equals(game.tree(R.id.tree_one)), 2000));
        assertEquals(View.GONE, game.view(R.id.steal).getVisibility());

        // 再去时服务器不在: 加载框照样关掉
        server.stop();
        // The same friend is opened again with the server down; the visit must still reach
        // MainActivity and close the loading dialog within 2000.
        game.click(game.friends(), 0);
        assertTrue(game.waitFor(OtherPInfoActivity.class));
        game.click(R.id.zhuye);
        assertTrue(game.waitFor(MainActivity.class));
        assertTrue(game.host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 2000));
    }

    /** 偷苹果的结果对话框: 它的字, 以及成功 (绿底) 还是失败 (红底) */
    private String steal() {
        game.click(R.id.steal);
        assertTrue(game.host.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 2000));
        Dialog d = ShadowDialog.getLatestDialog();
        View info = d.findViewById(R.id.info);
        // The cast requires a ColorDrawable background. Exactly 0xFFE8F5E9 counts as ok, and any
        // other colour counts as failed. Clicking sure must close the dialog so the next steal()
        // starts with a fresh one.
        int color = ((ColorDrawable) ((View) info.getParent()).getBackground()).getColor();
        String result = ((android.widget.TextView) info).getText() + (color == 0xFFE8F5E9 ? " ok" : " failed");
        game.click(d.findViewById(R.id.sure));
        assertFalse(d.isShowing());
        return result;
    }

    @Test
    public void stealingShowsTheServersVerdict() {
        visitFriend();
        // B's tree is still at flower, so nothing is ripe. One more tick makes it 2 ticks old, a
        // gain tree. The first steal then gets 2 apples, the second is refused, and the success is
        // written to the operations log.
        assertEquals("没有成熟的苹果 failed", steal());
        server.tick();
        game.host.run(500);
        assertEquals("偷到2个苹果 ok", steal());
        assertEquals("已经偷过了 failed", steal());
        assertTrue(SaveAndLoadCaoZuo.list.contains("偷到2个苹果"));
    }

    @Test
    public void feedingTheDogRaisesItsHunger() {
        game.register(A, PSW);
        game.login(A, PSW);
        game.click(R.id.dog);
        assertTrue(game.waitFor(DogActivity.class));
        assertTrue(game.shows(R.id.dogName, "旺财"));
        // Hunger starts at 50; feeding fails without item "4" and, with one, raises it to 60.
        assertEquals("50", game.text(R.id.hung_status));
        game.click(R.id.weiDog);
        assertTrue(game.toast("狗粮不足"));
        server.give(A, "4", 1);
        game.click(R.id.weiDog);
        assertTrue(game.toast("喂食成功"));
        assertEquals("60", game.text(R.id.hung_status));
    }
}
