/*
 * Robolectric tests of the official store, backpack, player market and recharge screens. Each test
 * registers A and/or B, seeds items with server.give and market lots with mjgoods/goodsSale posts,
 * then logs in and drives the screens through game. Results are checked on screen and on the
 * server through game.pack and cash. Some tests stop the server before reopening a screen, so its
 * data never arrives.
 */
package com.cn.jaltetia.applefarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;

/** 官方商店, 背包, 交易市场, 充值 */
public class TradeTest extends Play {
    /**
     * The session need not belong to uid id: buyingALotMovesApplesAndCash reads A's cash with B's
     * session. A reply without a data array throws NullPointerException, and a missing cash string
     * (optString gives "") throws NumberFormatException.
     */
    private double cash(String session, String id) {
        return Double.parseDouble(game.post("user/getUser?PHPSESSID=" + session, "uid=" + id)
                .optJSONArray("data").optJSONObject(0).optString("cash"));
    }

    /** 交易市场 (当前页签) 的每一行: 数量和总价 */
    private java.util.List<String> market() {
        // Only the visible ex_list is read, so the rows follow the current tab.
        return game.rows(game.visible(R.id.ex_list));
    }

    @Test
    public void officialStoreSellsEachCategoryAtItsPlace() {
        String a = game.register(A, PSW);
        String s = game.signIn(A, PSW);
        game.login(A, PSW);
        game.click(R.id.store);
        assertTrue(game.waitFor(StoreActivity.class));
        // Waiting for the total 88.0 lets the goods load before num is read; buying this default
        // item then puts 88 of item 2 in the pack.
        assertTrue(game.shows(R.id.money, "88.0"));
        assertEquals("88", game.text(R.id.num));
        game.click(R.id.buy);
        assertTrue(game.toast("购买成功"));
        assertEquals(88, game.pack(s, "2"));

        // Each row holds a category button, the total expected for the quantity then entered, and
        // the expected img_apple drawable; laba is clicked last, so the next buy adds one item 7.
        Object[][] categories = {{R.id.gou_gou, "5.0", "gouliang_da"}, {R.id.dao_ju, "10.0", "huafei_da"},
                {R.id.changeNameCard, "20.0", "gmk_da"}, {R.id.laba, "10.0", "laba_da"}};
        for (Object[] c : categories) {
            game.click((int) c[0]);
            assertEquals(c[1], game.text(R.id.money));
            assertEquals(c[2], game.image(R.id.img_apple));
        }
        game.click(R.id.buy);
        assertTrue(game.toast("购买成功"));
        assertEquals(1, game.pack(s, "7"));
        // The balances imply a starting cash of 1000: 1000 - 88 - 10 for one laba = 902.
        assertEquals(902, cash(s, a), 0.001);

        // 1000 laba at 10.0 would cost 10000 against the 902 left.
        game.type(R.id.num, "1000");
        game.click(R.id.buy);
        assertTrue(game.toast("购买失败，请重新购买"));
        // An empty quantity and one with a leading zero get the same refusal, and item 7 stays at
        // 1.
        for (String quantity : Arrays.asList("", "01")) {
            game.type(R.id.num, quantity);
            game.click(R.id.buy);
            game.host.run(1000);
            assertEquals("请输入购买数量", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        assertEquals(1, game.pack(s, "7"));
        // 数量清空后按的不是完成键: 数量回到原来的
        game.type(R.id.num, "");
        ((EditText) game.view(R.id.num)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("1", game.text(R.id.num));

        // 商品还没加载 (服务器不在) 就按完成: 总价按 0 算
        game.click(R.id.go_back);
        server.stop();
        game.click(R.id.store);
        assertTrue(game.waitFor(StoreActivity.class));
        ((EditText) game.view(R.id.num)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("0.0", game.text(R.id.money));
    }

    @Test
    public void backpackShowsEachItemWithItsCount() {
        game.register(A, PSW);
        String[][] items = {{"1", "10", "pingguo"}, {"4", "2", "gouliang_da"}, {"5", "3", "huafei_da"},
                {"6", "1", "gmk_da"}, {"7", "4", "laba_da"}};
        for (String[] item : items) {
            server.give(A, item[0], Integer.parseInt(item[1]));
        }
        server.give(A, "2", 88);   // 种子不占背包的格子
        game.login(A, PSW);
        game.click(R.id.pack);
        assertTrue(game.waitFor(PackActivity.class));
        // Slots fill in the order of items, from goods_one with 10 of item 1 to goods_five with 4
        // of item 7; the 88 of item 2 take no slot.
        int[][] slots = {{R.id.goods_one, R.id.num_one}, {R.id.goods_two, R.id.num_two},
                {R.id.goods_three, R.id.num_three}, {R.id.goods_four, R.id.num_four}, {R.id.goods_five, R.id.num_five}};
        assertTrue(game.shows(R.id.num_one, "10"));
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i][1], game.text(slots[i][1]));
            assertEquals(items[i][2], game.image(slots[i][0]));
        }
    }

    @Test
    public void buyingALotMovesApplesAndCash() {
        String a = game.register(A, PSW);
        String b = game.register(B, PSW);
        String sb = game.signIn(B, PSW);
        server.give(B, "1", 20);
        // B lists a lot of 5 at 2 each (total 10.0) and ten lots of 1 at 1, 15 of its 20 apples;
        // the 11 lots make a first page of 10 rows with the 5-lot first and a second page of one
        // row.
        game.post("mjgoods/goodsSale?PHPSESSID=" + sb, "things_id=1&price=2&num=5");
        for (int i = 0; i < 10; i++) {
            game.post("mjgoods/goodsSale?PHPSESSID=" + sb, "things_id=1&price=1&num=1");
        }
        game.login(A, PSW);
        game.click(R.id.exchange_store);
        assertTrue(game.waitFor(ExchangeStoreActivity.class));
        assertTrue(game.host.until(() -> market().size() == 10, 2000));
        assertEquals("数量:5总价:10.0", market().get(0));
        game.click(R.id.go);
        assertTrue(game.host.until(() -> market().equals(Collections.singletonList("数量:1总价:1.0")), 2000));
        // 换个页签再回来是第一页, 再往后翻是第二页
        game.click(R.id.others);
        game.click(R.id.mine);
        assertTrue(game.host.until(() -> market().size() == 10, 2000));
        game.click(R.id.go);
        assertTrue(game.host.until(() -> market().equals(Collections.singletonList("数量:1总价:1.0")), 2000));
        game.click(R.id.back);
        assertTrue(game.host.until(() -> market().size() == 10, 2000));

        // A buys the 5-lot: A goes from 1000 to 990 and B to 1010. Ten lots remain, yet 9 rows are
        // expected, so the bought row must be dropped from the page already shown rather than the
        // page being fetched again.
        game.click(((ListView) game.visible(R.id.ex_list)).getChildAt(0).findViewById(R.id.buy));
        assertTrue(game.toast("购买成功"));
        assertTrue(game.host.until(() -> market().size() == 9 && !market().contains("数量:5总价:10.0"), 2000));
        assertEquals(5, game.pack(game.signIn(A, PSW), "1"));
        assertEquals(990, cash(sb, a), 0.001);
        assertEquals(1010, cash(sb, b), 0.001);
    }

    /** 连点两行的按钮: 第一下的回答已到并处理过, 第二下的回答还没到 */
    private void twoQuickTaps(View first, View second) throws InterruptedException {
        // The 500 ms real sleep lets the first reply arrive; the idle after the second click then
        // runs the main-looper work queued so far while the second reply is still pending.
        first.performClick();
        Thread.sleep(500);
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyingTwoLotsInQuickSuccessionTakesThoseTwo() throws Exception {
        game.register(A, PSW);
        game.register(B, PSW);
        String sb = game.signIn(B, PSW);
        // B's 6 apples become lots of 1, 2 and 3 at 1 each, so each total equals its quantity.
        server.give(B, "1", 6);
        for (int n = 1; n <= 3; n++) {
            game.post("mjgoods/goodsSale?PHPSESSID=" + sb, "things_id=1&price=1&num=" + n);
        }
        game.login(A, PSW);
        game.click(R.id.exchange_store);
        assertTrue(game.waitFor(ExchangeStoreActivity.class));
        assertTrue(game.host.until(() -> market().size() == 3, 2000));
        ListView list = game.visible(R.id.ex_list);
        // Rows 0 and 1 are the lots of 1 and 2, so only the 3-lot may remain and A must end with 1
        // + 2 = 3 apples.
        twoQuickTaps(list.getChildAt(0).findViewById(R.id.buy), list.getChildAt(1).findViewById(R.id.buy));
        // 第一件付过款 (从列表移除) 时第二件才下好订单
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.host.until(() -> market().equals(Collections.singletonList("数量:3总价:3.0")), 2000));
        assertEquals(3, game.pack(game.signIn(A, PSW), "1"));
    }

    @Test
    public void sellingApplesListsThemForOthers() {
        game.register(A, PSW);
        server.give(A, "1", 10);
        game.login(A, PSW);
        game.click(R.id.exchange_store);
        assertTrue(game.waitFor(ExchangeStoreActivity.class));
        game.click(R.id.others);
        // Each row is a quantity, a unit price and the expected toast.
        String[][] bad = {{"", "2", "数量个数不能为0"}, {"0", "2", "数量个数不能为0"}, {"3", "", "请设置单价"}, {"3", ".", "请设置单价"}};
        for (String[] input : bad) {
            game.type(R.id.num, input[0]);
            game.type(R.id.price, input[1]);
            game.click(R.id.sale);
            assertTrue(game.toast(input[2]));
        }
        game.type(R.id.num, "3");
        game.type(R.id.price, "2.5");
        // 点了出售就离开, 回答到时照样提示
        game.view(R.id.sale).performClick();
        // The activity is finished and popped right after the click, so the reply is handled while
        // MainActivity is on top.
        game.host.top().finish();
        game.host.step();
        assertTrue(game.waitFor(MainActivity.class));
        assertTrue(game.toast("上架成功"));
        // Listing 3 of the 10 apples leaves 7.
        assertEquals(7, game.pack(game.signIn(A, PSW), "1"));
        game.register(B, PSW);
        JSONArray listed = game.post("mjgoods/getGoods?PHPSESSID=" + game.signIn(B, PSW), "p=1").optJSONArray("data");
        assertEquals(1, listed.length());
        assertEquals("3", listed.optJSONObject(0).optString("num"));
    }

    @Test
    public void withdrawingAListingReturnsTheApples() throws Exception {
        game.register(A, PSW);
        server.give(A, "1", 10);
        String s = game.signIn(A, PSW);
        // Listing lots of 1, 2 and 3 leaves 4 of A's 10 apples in the pack.
        for (int n = 1; n <= 3; n++) {
            game.post("mjgoods/goodsSale?PHPSESSID=" + s, "things_id=1&price=1&num=" + n);
        }
        game.login(A, PSW);
        game.click(R.id.exchange_store);
        assertTrue(game.waitFor(ExchangeStoreActivity.class));
        game.click(R.id.mygoods);
        assertTrue(game.host.until(() -> market().size() == 3, 2000));
        ListView list = game.visible(R.id.ex_list);
        twoQuickTaps(list.getChildAt(0).findViewById(R.id.xiajia), list.getChildAt(1).findViewById(R.id.xiajia));
        assertTrue(game.host.until(() -> market().equals(Collections.singletonList("数量:3总价:3.0")), 2000));
        // Withdrawing the lots of 1 and 2 returns 3 apples (4 + 3 = 7); the last withdraw returns
        // the 3-lot, back to 10.
        assertEquals(7, game.pack(s, "1"));
        game.click(((ListView) game.visible(R.id.ex_list)).getChildAt(0).findViewById(R.id.xiajia));
        assertTrue(game.toast("下架成功"));
        assertTrue(game.host.until(() -> market().isEmpty(), 2000));
        assertEquals(10, game.pack(s, "1"));
    }

    @Test
    public void rechargePaysWithAlipayOnceTheOrderIsBack() {
        game.register(A, PSW);
        game.login(A, PSW);
        game.click(R.id.chong);
        assertTrue(game.waitFor(BuyActivity.class));
        // Alipay starts selected, and choosing either option deselects the other.
        assertTrue(game.view(R.id.zhifubao).isSelected());
        game.click(R.id.weixin);
        assertTrue(game.view(R.id.weixin).isSelected());
        assertFalse(game.view(R.id.zhifubao).isSelected());
        game.click(R.id.zhifubao);
        assertTrue(game.view(R.id.zhifubao).isSelected());
        assertFalse(game.view(R.id.weixin).isSelected());
        // Running 1 s lets the order come back before queding, unlike the case below where the
        // stopped server never returns one.
        game.host.run(1000);
        game.click(R.id.queding);
        assertTrue(game.toast("支付失败"));

        // 订单没回来 (服务器不在) 就确认
        game.click(R.id.go_back);
        server.stop();
        game.click(R.id.chong);
        assertTrue(game.waitFor(BuyActivity.class));
        game.click(R.id.queding);
        assertTrue(game.toast("请重新下订单"));
    }
}
