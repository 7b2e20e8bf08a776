/*
 * Exercises friends, private chat, gifting, horn broadcasts and messages. A is driven through the
 * UI, while B is either a Peer with a live push connection or a plain account used through direct
 * posts. The helpers friendOfA, openCard and horn set up shared states, and chat and the local
 * visible read what the panels show. Checks wait through host.until with short limits because
 * updates arrive from the server asynchronously.
 */
package com.cn.jaltetia.applefarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.jaltetia.applefarm.utils.SaveAndLoadCaoZuo;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 好友, 私聊, 赠送, 喇叭, 消息 */
public class SocialTest extends Play {
    /** B 加 A 为好友 */
    private Peer friendOfA() throws Exception {
        // A is registered first, and its returned id becomes B's friend_id.
        String a = game.register(A, PSW);
        Peer b = new Peer(game, B, PSW);
        // B adds A through B's own session, so A finds B in the zhan_you list.
        game.post("user/addFriend?PHPSESSID=" + b.session, "friend_id=" + a);
        return b;
    }

    /** A 登录, 打开 B 的名片 */
    private void openCard() {
        game.login(A, PSW);
        game.click(R.id.zhan_you);
        // The list must settle at exactly one entry before the first row is tapped.
        assertTrue(game.host.until(() -> game.friends().getCount() == 1, 2000));
        game.click(game.friends(), 0);
        assertTrue(game.waitFor(OtherPInfoActivity.class));
    }

    /** B 用喇叭喊一句 */
    private void horn(Peer b, String content) {
        // B gets one of thing 7, the item the X counter counts, before posting, and status 1 is
        // required.
        server.give(B, "7", 1);
        assertEquals(1, game.post("horn/addHorn?PHPSESSID=" + b.session, "content=" + content).optInt("status"));
    }

    @Test
    public void friendListsShowRelativesAndPagedFriends() throws InterruptedException {
        String a = game.register(A, PSW);
        // Names follow registration order: A is 农场主1, B (invited by A) is 农场主2, and the eleven
        // others are 农场主3 to 农场主13.
        game.register(B, PSW, A);
        for (int i = 0; i < 11; i++) {
            game.register("1390000000" + i, PSW);
            game.post("user/addFriend?PHPSESSID=" + game.signIn("1390000000" + i, PSW), "friend_id=" + a);
        }
        game.login(A, PSW);
        assertTrue(game.host.until(() -> game.rows(game.friends()).equals(Collections.singletonList("农场主2")), 2000));
        game.click(R.id.zhan_you);
        // Eleven friends give a full first page of 10, and the second page holds only 农场主13.
        assertTrue(game.host.until(() -> game.friends().getCount() == 10, 2000));
        // 第一页上后退还是第一页
        game.click(visible(R.id.hou_tui));
        assertTrue(game.host.until(() -> game.friends().getCount() == 10, 2000));
        // 往后翻时列表先清空: 回答到来 (app 处理它) 前列表大小变了要重新布局, 不出错; 前后各等过 app 的 500 ms 防抖
        ListView list = game.friends();
        // performClick is called directly here, bypassing touch, so the debounce gap is slept by
        // hand.
        Thread.sleep(510);
        visible(R.id.qian_jin).performClick();
        // Shrinking the bounds forces a layout pass while the list is cleared and the reply has
        // not yet been handled.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
        assertTrue(game.host.until(() -> game.rows(game.friends()).equals(Collections.singletonList("农场主13")), 2000));
        Thread.sleep(510);
        // 翻过最后一页: 列表空了, 加载框也关了
        game.click(visible(R.id.qian_jin));
        // On the empty third page, the loading dialog must still close.
        assertTrue(game.host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 2000));
        assertEquals(0, game.friends().getCount());
        // Two back taps go from the third page back to the first.
        game.click(visible(R.id.hou_tui));
        game.click(visible(R.id.hou_tui));
        assertTrue(game.host.until(() -> game.friends().getCount() == 10, 2000));

        game.click(game.friends(), 0);
        assertTrue(game.waitFor(OtherPInfoActivity.class));
        // The first row of page one is 农场主3, the first of the extra accounts.
        assertEquals("农场主3", game.text(R.id.nickName));
        assertEquals("1", game.text(R.id.level));
        assertNotNull(((ImageView) game.view(R.id.img_tou)).getDrawable());

        // 翻页时服务器不在: 加载框照样关掉
        game.click(R.id.go_back);
        assertTrue(game.waitFor(MainActivity.class));
        // With the server stopped, the next page request fails, yet the dialog must still close.
        server.stop();
        game.click(visible(R.id.qian_jin));
        assertTrue(game.host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 2000));
    }

    /** 好友面板里正显示的列表旁的某个按钮 */
    private View visible(int id) {
        // Searches the parent of the visible list, so the paging buttons come from the same tab.
        return ((ViewGroup) game.friends().getParent()).findViewById(id);
    }

    @Test
    public void searchingAnAccountAddsItAsFriend() {
        game.register(B, PSW);
        game.register(A, PSW);
        game.login(A, PSW);
        game.click(R.id.addFriend);
        assertTrue(game.waitFor(SearchActivity.class));
        game.click(R.id.search);
        assertTrue(game.toast("请输入要添加的好友账号"));
        game.type(R.id.input, "13899999999");
        game.click(R.id.search);
        // An unknown account gets a toast instead of opening a screen.
        assertTrue(game.toast("用户不存在"));
        game.type(R.id.input, B);
        game.click(R.id.search);
        assertTrue(game.waitFor(AddFriendActivity.class));
        assertTrue(game.shows(R.id.nickName, "农场主1"));
        assertEquals("1", game.text(R.id.level));
        game.click(R.id.jiahaoyou);
        assertTrue(game.toast("添加好友成功"));
        game.click(R.id.go_back);
        assertTrue(game.waitFor(MainActivity.class));
        game.click(R.id.zhan_you);
        assertTrue(game.host.until(() -> game.rows(game.friends()).equals(Collections.singletonList("农场主1")), 2000));
    }

    @Test
    public void aHornSenderCanBeAddedFromTheWorldList() throws Exception {
        game.register(A, PSW);
        Peer b = new Peer(game, B, PSW);
        game.login(A, PSW);
        horn(b, "hello");
        // The horn is counted in the static SaveAndLoadCaoZuo.listLaba, which Game clears before
        // each test.
        assertTrue(game.host.until(() -> SaveAndLoadCaoZuo.listLaba.size() == 1, 2000));
        game.click(R.id.info);
        assertTrue(game.waitFor(OtherChatActivity.class));
        game.click((ListView) game.view(R.id.content), 0);
        assertTrue(game.waitFor(AddFriendActivity.class));
        assertTrue(game.shows(R.id.nickName, "农场主2"));
        game.click(R.id.jiahaoyou);
        assertTrue(game.toast("添加好友成功"));
    }

    @Test
    public void privateChatShowsHistoryAndCarriesLinesBothWays() throws Exception {
        Peer b = friendOfA();
        // B writes to uid 1, which is A's id as the later from_uid shows; the sleep lets the line
        // reach the server before A opens the chat, so it must show as history.
        b.say("1", "在吗");
        Thread.sleep(200);
        openCard();
        game.click(R.id.chat);
        assertTrue(game.waitFor(ChatActivity.class));
        ListView list = game.view(R.id.list);
        assertTrue(game.host.until(() -> chat(list).equals(Collections.singletonList("friend:在吗")), 2000));
        game.type(R.id.say, "在的");
        game.click(R.id.commit);
        // B must receive this exact JSON line, with keys in the order type, from_uid, content.
        assertTrue(game.host.until(() -> b.pushed.contains("{\"type\":\"say\",\"from_uid\":\"1\",\"content\":\"在的\"}"), 2000));
        b.say("1", "好的");
        assertTrue(game.host.until(() -> chat(list).equals(Arrays.asList("friend:在吗", "me:在的", "friend:好的")), 2000));
    }

    /** 聊天的每一行: 谁说的 (头像在左是好友) 和说了什么 */
    private java.util.List<String> chat(ListView list) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            TextView content = row.findViewById(R.id.content);
            // A row whose first child is an ImageView is the friend's (avatar on the left); any
            // other row is A's own.
            lines.add((row.getChildAt(0) instanceof ImageView ? "friend:" : "me:") + content.getText());
        }
        return lines;
    }

    @Test
    public void givingApplesMovesThemToTheFriend() throws Exception {
        Peer b = friendOfA();
        openCard();
        // With 10 apples, a gift of 20 must fail, while a gift of 3 leaves A with 10 - 3 = 7 and B
        // with 3.
        server.give(A, "1", 10);
        game.click(R.id.zeng_song);
        assertTrue(game.waitFor(ZengSongApple.class));
        // 数量清空后按完成不出错
        game.type(R.id.zeng_song_apple_num, "");
        ((EditText) game.view(R.id.zeng_song_apple_num)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        game.type(R.id.zeng_song_apple_num, "20");
        game.click(R.id.yes);
        assertTrue(game.toast("赠送失败"));
        game.type(R.id.zeng_song_apple_num, "3");
        game.click(R.id.yes);
        assertTrue(game.toast("赠送成功"));
        assertTrue(game.waitFor(MainActivity.class));
        assertEquals(3, game.pack(b.session, "1"));
        assertEquals(7, game.pack(game.signIn(A, PSW), "1"));
    }

    @Test
    public void sendingAHornNeedsAHornAndText() {
        game.register(A, PSW);
        game.login(A, PSW);
        game.click(R.id.info);
        assertTrue(game.waitFor(OtherChatActivity.class));
        // X0 means A holds no horns.
        assertTrue(game.shows(R.id.msg_num, "X0"));
        game.type(R.id.say, "大家好");
        game.click(R.id.commit);
        assertTrue(game.toast("请到官方商店购买喇叭"));
        game.click(R.id.go_back);
        server.give(A, "7", 1);
        game.click(R.id.info);
        assertTrue(game.waitFor(OtherChatActivity.class));
        assertTrue(game.shows(R.id.msg_num, "X1"));
        // With a horn in hand, empty text is still rejected.
        game.click(R.id.commit);
        assertTrue(game.toast("发送的内容不能为空"));
        game.type(R.id.say, "大家好");
        game.click(R.id.commit);
        assertTrue(game.toast("发送成功"));
        // Each world row reads nickname, colon, text.
        assertEquals(Collections.singletonList("农场主1:大家好"), game.rows(game.view(R.id.content)));
        assertTrue(game.shows(R.id.msg_num, "X0"));
    }

    @Test
    public void hornsAndSystemMessagesReachTheMainScreenAndTheirTabs() throws Exception {
        game.register(A, PSW);
        Peer b = new Peer(game, B, PSW);
        game.login(A, PSW);
        horn(b, "hello");
        assertTrue(game.shows(R.id.laba_content, "hello"));
        assertEquals(View.VISIBLE, game.view(R.id.lalalaba).getVisibility());
        // After server.tick, the first row on the system tab must start with 农场第1天.
        server.tick();
        game.click(R.id.info);
        assertTrue(game.waitFor(OtherChatActivity.class));
        assertEquals(Collections.singletonList("农场主2:hello"), game.rows(game.view(R.id.content)));
        game.click(R.id.system);
        assertTrue(game.rows(game.view(R.id.content)).get(0).startsWith("农场第1天"));

        // 自己再喊一句, 署的还是自己的名字
        server.give(A, "7", 1);
        game.click(R.id.go_back);
        game.click(R.id.info);
        assertTrue(game.shows(R.id.msg_num, "X1"));
        game.type(R.id.say, "我也在");
        game.click(R.id.commit);
        assertTrue(game.toast("发送成功"));
        // Rows keep the order they were sent in, oldest first, each under its sender's own
        // nickname.
        assertEquals(Arrays.asList("农场主2:hello", "农场主1:我也在"), game.rows(game.view(R.id.content)));
    }
}
