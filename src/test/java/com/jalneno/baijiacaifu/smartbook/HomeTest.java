/*
 * Drives the logged-in home tab end to end under Robolectric against a local BackendServer. Most
 * tests open MainActivity for a member id and wait on views or stored preferences until the
 * asynchronous replies have landed. They then assert texts, visibility and the saved account
 * state. Server state changed through server (prices, authority, stop) provokes refreshes, socket
 * pushes, cache fallbacks and failed paging mid-test. The private helpers at the end find views
 * inside fragments, click and idle, and force layout so RecyclerView children reflect scrolling.
 * They also read a wheel's drawn text and the chart's point list by reflection.
 */
package com.jalneno.baijiacaifu.smartbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;
import com.jalneno.baijiacaifu.smartbook.utils.myLine2;
import com.yinglan.scrolllayout.ScrollLayout;

import backend.BackendServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home tab of MainActivity, logged in, against the backend stand-in. */
public class HomeTest extends AppTest {

	/**
	 * Expected text of tv_account_info_no, the notice row shown for the member's own account while
	 * it has no entitlement.
	 */
	private static final String EXPIRED = "服务已到期，不再继续买入股票，持仓股票陆续清仓";

	@Test
	public void theFirstAccountIsChosenAndChoosingAnotherReloadsEverythingForIt() throws Exception {
		// Member 10001 has two accounts and the first is chosen without any tap, which is why the
		// preferences already hold 880001 with type 2 before the list is ever opened.
		Activity main = mainScreen("10001");
		SmartBookFragment home = homeOf(main);
		// lin_top is awaited first because it only becomes visible once the account list reply has
		// been handled.
		waitFor("the account list", () -> view(home, R.id.lin_top).getVisibility() == View.VISIBLE);
		assertEquals("我的智投账户", text(home, R.id.top_title));
		assertEquals("880001", prefs().getString("ACCOUNT", ""));
		assertEquals("2", prefs().getString("ACCOUNT_TYPE", ""));
		assertEquals("我的智投账户", prefs().getString("ACCOUNT_NAME", ""));
		assertEquals("880001", prefs().getString("ACCOUNT_ID", ""));
		// the own account without entitlement: the expiry notice
		assertEquals(View.VISIBLE, view(home, R.id.lin_account_info_no).getVisibility());
		assertEquals(EXPIRED, text(home, R.id.tv_account_info_no));
		// The card and the loginLog reply arrive independently, so each gets its own wait before
		// the list is opened.
		waitFor("the card", () -> "(3/10)".equals(text(home, R.id.tv_lab11)));
		waitFor("the loginLog reply", () -> !prefs().getString("account_notice", "").isEmpty());

		click(home, R.id.lin_top);
		RecyclerView accounts = (RecyclerView) view(home, R.id.rv);
		// getChildAt is only meaningful once both rows exist as laid-out children, so the count is
		// awaited rather than asserted.
		waitFor("the list rows", () -> accounts.getChildCount() == 2);
		assertEquals("我的智投账户", text(accounts.getChildAt(0), R.id.account_tv1));
		assertEquals("智投实盘", text(accounts.getChildAt(1), R.id.account_tv1));
		assertEquals(View.VISIBLE, accounts.getChildAt(0).findViewById(R.id.account_pic).getVisibility());

		// Choosing the second row closes the list and switches the title and all four account
		// preferences to 660001 with type 1.
		assertTrue(accounts.getChildAt(1).performClick());
		idle();
		assertEquals(View.GONE, view(home, R.id.rela_accountlist).getVisibility());
		assertEquals("智投实盘（沪深精选）", text(home, R.id.top_title));
		assertEquals("660001", prefs().getString("ACCOUNT", ""));
		assertEquals("1", prefs().getString("ACCOUNT_TYPE", ""));
		assertEquals("智投实盘（沪深精选）", prefs().getString("ACCOUNT_NAME", ""));
		assertEquals("660001", prefs().getString("ACCOUNT_ID", ""));
		// a live account shows the account notice instead
		assertEquals(View.VISIBLE, view(home, R.id.lin_account_info).getVisibility());
		// The expiry notice is made INVISIBLE, not GONE, so it keeps its space; the assertion pins
		// that exact state.
		assertEquals(View.INVISIBLE, view(home, R.id.lin_account_info_no).getVisibility());
		assertEquals("实盘账户数据仅供参考，不构成投资建议", text(home, R.id.tv_account_info));
		// the card and the positions reload for it
		waitFor("the live account's card", () -> "(6/10)".equals(text(home, R.id.tv_lab11)));
		assertEquals("年化收益", text(home, R.id.tv_ccyk));
		assertEquals("成功率", text(home, R.id.tv_ccykl));
		ListView positions = (ListView) view(fragment(main, IntelligentFragment1.class), R.id.news_list);
		// The positions tab reloads for the new account, with 6 rows instead of the own account's
		// 3 and a masked name in the first row.
		waitFor("its positions", () -> positions.getAdapter() != null && positions.getAdapter().getCount() == 6);
		assertEquals("******", text(row(positions, 0), R.id.tv_1));
	}

	@Test
	public void theCardAndChartShowTheAccountAndTheRefreshButtonReloadsThem() throws Exception {
		Activity main = mainScreen("10001");
		SmartBookFragment home = homeOf(main);
		// All card values share one base: 16,650.00 at +3.33 percent implies 500,000 capital
		// (16,650 / 500,000 = 3.33%), the same base that yields -0.43 and +4.08 later.
		waitFor("the card", () -> "(3/10)".equals(text(home, R.id.tv_lab11)));
		assertEquals(View.GONE, view(home, R.id.rela_nodata).getVisibility());
		assertEquals("+", text(home, R.id.tv_symbol));
		assertEquals("16,650.00", text(home, R.id.tv_profit));
		assertEquals("+3.33", text(home, R.id.tv_current_profit_rate));
		assertEquals("持仓盈亏", text(home, R.id.tv_ccyk));
		assertEquals("+7,250.00", text(home, R.id.tv_fdyk));
		assertEquals("+2.60", text(home, R.id.tv_ljsy));
		// The profit figure must be drawn with the DINM typeface held by ApplicationClass.
		assertEquals(ApplicationClass.DINM, ((TextView) view(home, R.id.tv_profit)).getTypeface());
		// the chart holds the reply's series and shows its last point
		List<Float> points = chartPoints(home);
		// The chart holds eight points; index 7 is the last, and its value is echoed in myline_tv.
		assertEquals(8, points.size());
		assertEquals(3.33f, points.get(7), 0.001f);
		assertEquals("3.33", text(home, R.id.myline_tv));
		// A gain colours the main activity's background red and stores RED_COLOR; the loss below
		// switches both to green.
		assertEquals(app.getColor(R.color.bg_color_red), background(main));
		assertEquals("RED_COLOR", prefs().getString("COLOR", ""));

		// the market falls: a tap on refresh fetches the account again, now at a loss
		server.setPrice("600519", 1500.00);
		assertTrue(view(home, R.id.pic_refresh).performClick());
		// The refresh icon animates while the request runs, and the cleared animation is the
		// signal that the reply has been applied.
		assertNotNull(view(home, R.id.pic_refresh).getAnimation());
		waitFor("the refreshed card", () -> view(home, R.id.pic_refresh).getAnimation() == null);
		assertEquals("-", text(home, R.id.tv_symbol));
		assertEquals("2,150.00", text(home, R.id.tv_profit));
		assertEquals("-0.43", text(home, R.id.tv_current_profit_rate));
		assertEquals(app.getColor(R.color.bg_color_green), background(main));
		assertEquals("GREEN_COLOR", prefs().getString("COLOR", ""));
		assertEquals(-0.43f, chartPoints(home).get(7), 0.001f);
	}

	@Test
	public void theSetupWizardTakesAPackageAPoolAndCapitalThenLoadsTheAccount() throws Exception {
		// Member 10003 has no account set up, so the home tab opens the three-step wizard instead
		// of the card.
		Activity main = mainScreen("10003");
		SmartBookFragment home = homeOf(main);
		waitFor("the wizard", () -> view(home, R.id.rela_account_set).getVisibility() == View.VISIBLE);
		assertEquals("请选择策略包", text(home, R.id.set_title));
		WheelPicker wheel = (WheelPicker) view(home, R.id.wp);
		// The entries are read from what the wheel actually draws, so the assertion covers
		// rendering as well as data.
		assertEquals(Arrays.asList("稳健成长", "价值精选", "趋势动量"), drawnText(wheel));
		// back is blocked while the wizard is open
		assertFalse(SmartBookFragment.settingEnabled);
		// While settingEnabled is false the back key must do nothing. An unchanged toast count
		// shows that not even the exit prompt appeared.
		int toasts = ShadowToast.shownToastCount();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(toasts, ShadowToast.shownToastCount());

		// From the first entry, one turn selects the second package and two turns the third pool,
		// as the summary texts below confirm.
		turn(wheel); // the second package
		click(home, R.id.set_next);
		assertEquals("请选择股票池", text(home, R.id.set_title));
		assertEquals(Arrays.asList("沪深300成分股", "中证500成分股", "创业板精选"), drawnText(wheel));
		turn(wheel);
		turn(wheel); // the third pool
		click(home, R.id.set_next);
		assertEquals("请输入资金量", text(home, R.id.set_title));
		// The capital step hides the wheel and takes typed input; 500000 is then shown with
		// thousands separators as 500,000.
		assertEquals(View.GONE, wheel.getVisibility());
		((EditText) view(home, R.id.edit_money)).setText("500000");
		click(home, R.id.set_next);
		assertEquals(View.VISIBLE, view(home, R.id.lin_4).getVisibility());
		assertEquals("价值精选", text(home, R.id.tv_strategy));
		assertEquals("创业板精选", text(home, R.id.tv_pool));
		assertEquals("500,000", text(home, R.id.tv_money));

		// The wizard closes asynchronously, so its closing is awaited; the chosen package and pool
		// names are then kept in preferences.
		click(home, R.id.tv_finish);
		waitFor("the wizard to close", () -> view(home, R.id.rela_account_set).getVisibility() == View.GONE);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("价值精选", prefs().getString("STRATEGY_NAME", ""));
		assertEquals("创业板精选", prefs().getString("POOL_NAME", ""));
		// then the account loads, with the capital given
		waitFor("the account", () -> "880003".equals(prefs().getString("ACCOUNT", "")));
		assertEquals("我的智投账户", text(home, R.id.top_title));
		waitFor("its card", () -> "(0/10)".equals(text(home, R.id.tv_lab11)));
		// and back works again
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With the wizard done the back key shows the exit prompt again, the opposite of the
		// earlier check.
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newTradesAreAlertedOnceAndOkOpensTheTrades() throws Exception {
		Activity main = mainScreen("10001");
		SmartBookFragment home = homeOf(main);
		waitFor("the alerts", () -> view(home, R.id.rela_tradingalerts).getVisibility() == View.VISIBLE);
		RecyclerView alerts = (RecyclerView) view(home, R.id.rv_tradingalerts);
		// Rows are checked by position: the buy of 000858 in row 0 and the sell in row 1.
		waitFor("the alert rows", () -> alerts.getChildCount() == 2);
		View latest = alerts.getChildAt(0), earlier = alerts.getChildAt(1);
		assertEquals("五粮液", text(latest, R.id.tv1));
		assertEquals("买入", text(latest, R.id.tv2));
		assertEquals("000858", text(latest, R.id.tv3));
		// Only the end of tv4 is compared, so whatever precedes the time does not matter.
		assertTrue(text(latest, R.id.tv4).endsWith("13:05"));
		assertEquals("恒瑞医药", text(earlier, R.id.tv1));
		assertEquals("卖出", text(earlier, R.id.tv2));

		// OK closes the alerts and switches to the trades tab: its label turns #333333, its
		// underline shows and IntelligentFragment2 exists.
		click(home, R.id.tradingalerts_ok);
		waitFor("the alerts to close", () -> view(home, R.id.rela_tradingalerts).getVisibility() == View.GONE);
		assertEquals(Color.parseColor("#333333"), ((TextView) view(home, R.id.tv_lab2)).getCurrentTextColor());
		assertEquals(View.VISIBLE, view(home, R.id.line2).getVisibility());
		assertNotNull(fragment(main, IntelligentFragment2.class));

		// the next start shows them no more
		Activity again = mainScreen("10001");
		SmartBookFragment home2 = homeOf(again);
		waitFor("the card", () -> "(3/10)".equals(text(home2, R.id.tv_lab11)));
		assertEquals(View.GONE, view(home2, R.id.rela_tradingalerts).getVisibility());
	}

	@Test
	public void theListsShowPositionsTradesAndOrdersPageByPage() throws Exception {
		Activity main = mainScreen("10001");
		SmartBookFragment home = homeOf(main);
		// The positions list belongs to the first tab and is filled without any tap.
		ListView positions = (ListView) view(fragment(main, IntelligentFragment1.class), R.id.news_list);
		waitFor("the positions", () -> positions.getAdapter() != null && positions.getAdapter().getCount() == 3);
		View first = row(positions, 0);
		assertEquals("贵州茅台", text(first, R.id.tv_1));
		assertEquals("600519", text(first, R.id.tv_2));
		// 168,800.00 is the market value, 100 shares × 1688.00.
		assertEquals("168,800.00", text(first, R.id.tv_3));
		assertEquals("100", text(first, R.id.tv_4));
		assertEquals("1688.00", text(first, R.id.tv_5));
		assertEquals("2.30%", text(first, R.id.tv_8));

		// trades: 4 stocks, 3 a page
		click(home, R.id.lin_tab2);
		IntelligentFragment2 trades = fragment(main, IntelligentFragment2.class);
		// Four trades at three a page need more than one page, so the helper keeps scrolling until
		// all four rows are there.
		RecyclerView tradeList = scrolledToEnd(trades, 4);
		assertEquals(3, trades.page); // page 3 answered "2": no more asked
		// Scrolling to the end again must not ask for another page, so page stays at 3.
		scrolledToEnd(trades, 4);
		assertEquals(3, trades.page);
		assertEquals(View.GONE, view(trades, R.id.tv_no_data).getVisibility());
		// Going back to the top and laying out again makes getChildAt(0) the first stock rather
		// than the last one on screen.
		tradeList.scrollToPosition(0);
		layout(tradeList);
		assertEquals("五粮液", text(tradeList.getChildAt(0), R.id.tv_1));
		assertEquals("持仓中", text(tradeList.getChildAt(0), R.id.tv_3));
		assertEquals(View.VISIBLE, tradeList.getChildAt(0).findViewById(R.id.tv_3).getVisibility());
		// Tapping a stock row's header expands it. After layout, its lin_bottom shows that stock's
		// individual trades in an inner ListView.
		assertTrue(tradeList.getChildAt(0).findViewById(R.id.lin_top).performClick());
		layout(tradeList);
		View stock = tradeList.getChildAt(0);
		assertEquals(View.VISIBLE, stock.findViewById(R.id.lin_bottom).getVisibility());
		ListView details = stock.findViewById(R.id.lv);
		assertEquals("买入", text(row(details, 0), R.id.tv_5));
		assertEquals("70,100.00", text(row(details, 0), R.id.tv_6));

		// orders: 6 trades and 1 order, 3 a page
		click(home, R.id.lin_tab3);
		IntelligentFragment3 orders = fragment(main, IntelligentFragment3.class);
		RecyclerView orderList = scrolledToEnd(orders, 7);
		// In both lists page ends one past the last page that returned rows: 2 + 1 for four
		// trades, and 3 + 1 for seven rows split 3 + 3 + 1.
		assertEquals(4, orders.page);
		orderList.scrollToPosition(0);
		layout(orderList);
		assertEquals("五粮液", text(orderList.getChildAt(0), R.id.tv_1));
		assertEquals("140.20", text(orderList.getChildAt(0), R.id.tv_3));
	}

	@Test
	public void aSocketPushUpdatesTheCardChartAndPositions() throws Exception {
		Activity main = mainScreen("10001");
		SmartBookFragment home = homeOf(main);
		ListView positions = (ListView) view(fragment(main, IntelligentFragment1.class), R.id.news_list);
		waitFor("the positions", () -> positions.getAdapter() != null && positions.getAdapter().getCount() == 3);
		waitFor("the card", () -> "(3/10)".equals(text(home, R.id.tv_lab11)));
		// The subscription reply stored under local_line1 is awaited, so the price change below is
		// pushed to an open subscription.
		waitFor("the subscription's reply", () -> prefs().getString("local_line1", "").contains("3.33"));

		// Worked numbers: row 2 ends at 75,000.00 for 150.00, i.e. 500 shares. Profit rises by
		// 3,750 to 20,400, which is 7.50 a share, and 20,400 / 500,000 = 4.08%.
		server.setPrice("000858", 150.00);
		waitFor("the pushed card", () -> "20,400.00".equals(text(home, R.id.tv_profit)));
		assertEquals("+4.08", text(home, R.id.tv_current_profit_rate));
		assertEquals("4.08", text(home, R.id.myline_tv));
		// The push replaces the chart's last point and its label without any refresh tap.
		assertEquals(4.08f, chartPoints(home).get(7), 0.001f);
		View wuliangye = row(positions, 2);
		assertEquals("五粮液", text(wuliangye, R.id.tv_1));
		assertEquals("150.00", text(wuliangye, R.id.tv_5));
		assertEquals("75,000.00", text(wuliangye, R.id.tv_3));
	}

	@Test
	public void theCardOpensTheAccountDetail() throws Exception {
		Activity main = mainScreen("10001");
		SmartBookFragment home = homeOf(main);
		// The account must be chosen first, since the started intent carries its id, type and
		// name.
		waitFor("the account list", () -> "880001".equals(prefs().getString("ACCOUNT", "")));
		for (int zone : new int[] {R.id.lin_jrsy, R.id.lin_yk, R.id.rela_chart}) {
			click(home, zone);
			// getNextStartedActivity removes the intent it returns, so each zone is checked
			// against its own launch.
			Intent detail = shadowOf(app).getNextStartedActivity();
			assertEquals(SmartBookInfoActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals("2", detail.getStringExtra("account_type"));
			assertEquals("880001", detail.getStringExtra("user_id"));
			assertEquals("我的智投账户", detail.getStringExtra("name"));
		}
	}

	@Test
	public void theChooseTwoLinkOpensTheTradesTab() throws Exception {
		loggedIn("10001");
		// The launcher activity is resolved through the package manager, so the CHOOSE_TWO extra
		// reaches the app's real entry point rather than going through mainScreen.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		intent.setClassName(app, app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
		open(intent.putExtra("CHOOSE_TWO", true));
		Activity main = next();
		SmartBookFragment home = homeOf(main);
		assertEquals(Color.parseColor("#333333"), ((TextView) view(home, R.id.tv_lab2)).getCurrentTextColor());
		assertEquals(View.INVISIBLE, view(home, R.id.line1).getVisibility());
		IntelligentFragment2 trades = fragment(main, IntelligentFragment2.class);
		assertFalse(trades.isHidden());
		assertTrue(fragment(main, IntelligentFragment1.class).isHidden());
		// the panel is pulled up over the card
		ScrollLayout panel = (ScrollLayout) view(home, R.id.scroll_down_layout);
		waitFor("the panel to open", () -> {
			// Each poll advances the main looper by 50 ms so the ScrollLayout animation
			// progresses; scrollY 0 means the panel is fully up.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return panel.getScrollY() == 0;
		});
	}

	@Test
	public void capitalOutsideOneHundredThousandToThreeMillionIsRefused() throws Exception {
		Activity main = mainScreen("10003");
		SmartBookFragment home = atCapitalStep(main);
		// Empty input gets the same minimum message as 99999. The bounds are inclusive: 3000001 is
		// refused and 3000000 accepted.
		click(home, R.id.set_next); // left empty
		assertEquals("资金量最低为100000", ShadowToast.getTextOfLatestToast());
		// lin_4 is the summary step, so its staying GONE shows the wizard did not advance.
		assertEquals(View.GONE, view(home, R.id.lin_4).getVisibility());
		EditText money = (EditText) view(home, R.id.edit_money);
		money.setText("99999");
		click(home, R.id.set_next);
		assertEquals("资金量最低为100000", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view(home, R.id.lin_4).getVisibility());
		money.setText("3000001");
		click(home, R.id.set_next);
		assertEquals("资金量最高为3000000", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view(home, R.id.lin_4).getVisibility());
		money.setText("3000000");
		click(home, R.id.set_next);
		assertEquals(View.VISIBLE, view(home, R.id.lin_4).getVisibility());
		assertEquals("3,000,000", text(home, R.id.tv_money));
	}

	@Test
	public void finishTappedTwiceListsEachAccountOnce() throws Exception {
		Activity main = mainScreen("10003");
		SmartBookFragment home = atCapitalStep(main);
		((EditText) view(home, R.id.edit_money)).setText("300000");
		click(home, R.id.set_next);
		// Finish is tapped twice in a row, and the account list must still hold each account
		// exactly once.
		click(home, R.id.tv_finish);
		click(home, R.id.tv_finish);
		RecyclerView accounts = (RecyclerView) view(home, R.id.rv);
		waitFor("both account lists", () -> accounts.getAdapter() != null && accounts.getAdapter().getItemCount() >= 2);
		// After two rows appear, a further second passes, so a late second reply would have time
		// to add duplicates before the count is checked.
		long settled = System.currentTimeMillis() + 1000;
		waitFor("the second reply", () -> System.currentTimeMillis() > settled);
		assertEquals(2, accounts.getAdapter().getItemCount());
	}

	@Test
	public void anAccountWithoutTradesShowsTheNoDataViews() throws Exception {
		Activity main = mainScreen("10003");
		SmartBookFragment home = atCapitalStep(main);
		((EditText) view(home, R.id.edit_money)).setText("300000");
		click(home, R.id.set_next);
		click(home, R.id.tv_finish);
		// The freshly set-up account has nothing yet, so each of the three tabs must show its
		// no-data view.
		IntelligentFragment1 positions = fragment(main, IntelligentFragment1.class);
		waitFor("no positions", () -> view(positions, R.id.tv_no_data).getVisibility() == View.VISIBLE);
		click(home, R.id.lin_tab2);
		IntelligentFragment2 trades = fragment(main, IntelligentFragment2.class);
		waitFor("no trades", () -> view(trades, R.id.tv_no_data).getVisibility() == View.VISIBLE);
		click(home, R.id.lin_tab3);
		IntelligentFragment3 orders = fragment(main, IntelligentFragment3.class);
		waitFor("no orders", () -> view(orders, R.id.tv_no_data).getVisibility() == View.VISIBLE);
	}

	@Test
	public void withTheServerDownTheCachedRepliesAreShown() throws Exception {
		Activity main = mainScreen("10001");
		SmartBookFragment home = homeOf(main);
		ListView positions = (ListView) view(fragment(main, IntelligentFragment1.class), R.id.news_list);
		waitFor("the positions", () -> positions.getAdapter() != null && positions.getAdapter().getCount() == 3);
		// These waits fill the local cache with the card, the positions and the first trades page
		// while the server is still up.
		waitFor("the card", () -> "16,650.00".equals(text(home, R.id.tv_profit)));
		click(home, R.id.lin_tab2);
		IntelligentFragment2 trades = fragment(main, IntelligentFragment2.class);
		waitFor("the trades", () -> trades.recyclerView.getAdapter() != null && trades.recyclerView.getAdapter().getItemCount() >= 3);

		// With the server stopped, the next activity must show the cached values at once; nothing
		// here is awaited.
		server.stop();
		Activity offline = mainScreen("10001");
		SmartBookFragment home2 = homeOf(offline);
		assertEquals("16,650.00", text(home2, R.id.tv_profit));
		assertEquals("(3/10)", text(home2, R.id.tv_lab11));
		click(home2, R.id.lin_tab1);
		ListView positions2 = (ListView) view(fragment(offline, IntelligentFragment1.class), R.id.news_list);
		assertEquals(3, positions2.getAdapter().getCount());
		assertEquals("贵州茅台", text(row(positions2, 0), R.id.tv_1));
		click(home2, R.id.lin_tab2);
		IntelligentFragment2 trades2 = fragment(offline, IntelligentFragment2.class);
		// Only the cached first page is expected, three rows, with the no-data view still hidden.
		assertEquals(3, trades2.recyclerView.getAdapter().getItemCount());
		assertEquals(View.GONE, view(trades2, R.id.tv_no_data).getVisibility());
	}

	@Test
	public void aCachedFirstPageWithoutRowsStillFetchesTheTradesAndOrders() throws Exception {
		Activity main = mainScreen("10001");
		SmartBookFragment home = homeOf(main);
		waitFor("the account", () -> "880001".equals(prefs().getString("ACCOUNT", "")));
		click(home, R.id.lin_tab2);
		scrolledToEnd(fragment(main, IntelligentFragment2.class), 4);
		click(home, R.id.lin_tab3);
		scrolledToEnd(fragment(main, IntelligentFragment3.class), 7);
		// as if the server had answered these lists with no rows
		LocalDataDao dao = fragment(main, IntelligentFragment2.class).getLocalDataDao();
		for (LocalData row : dao.loadAll()) {
			if (row.getRequest().contains("\"segment_type\":\"2\"") || row.getRequest().contains("\"segment_type\":\"3\"")) {
				row.setResult("{\"result\":\"0\",\"data\":[],\"msg\":\"\"}");
				dao.update(row);
			}
		}

		// On this start those empty cached first pages must not stop a fetch, so at least three
		// rows have to arrive from the server.
		Activity again = mainScreen("10001");
		SmartBookFragment home2 = homeOf(again);
		click(home2, R.id.lin_tab2);
		IntelligentFragment2 trades = fragment(again, IntelligentFragment2.class);
		waitFor("the trades", () -> trades.recyclerView.getAdapter() != null && trades.recyclerView.getAdapter().getItemCount() >= 3);
		click(home2, R.id.lin_tab3);
		IntelligentFragment3 orders = fragment(again, IntelligentFragment3.class);
		waitFor("the orders", () -> orders.recyclerView.getAdapter() != null && orders.recyclerView.getAdapter().getItemCount() >= 3);
	}

	@Test
	public void aSocketServerThatDoesNotAnswerDoesNotHoldTheScreen() throws Exception {
		loggedIn("10001");
		launch();
		// MainActivity is built from the launched intent and kept in the controller field main, so
		// it can be paused and resumed later.
		main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
		SmartBookFragment home = homeOf(main.get());
		waitFor("the card", () -> "(3/10)".equals(text(home, R.id.tv_lab11)));
		// Stopping the server frees the socket port, which the silent ServerSocket below then
		// binds on 127.0.0.1.
		server.stop();
		// takes the connection and never answers the handshake; gone after 5 s
		try (ServerSocket silent = new ServerSocket(URI.create(app.getString(R.string.socket_new_url2)).getPort(), 50,
				InetAddress.getByName("127.0.0.1"))) {
			// A background thread closes the socket after 5 s; try-with-resources closes it as
			// well when the test ends first.
			new Thread(() -> {
				try {
					Thread.sleep(5000);
					silent.close();
				} catch (InterruptedException | IOException ignored) {
				}
			}).start();
			long start = System.currentTimeMillis();
			main.pause().resume();
			// The 2 s bound is well under the 5 s the socket stays silent, so the resume must
			// return without waiting on a handshake that never completes.
			assertTrue(System.currentTimeMillis() - start < 2000);
		}
	}

	@Test
	public void aFailedLoadMoreGivesItsPageBackAndSaysSo() throws Exception {
		Activity main = mainScreen("10001");
		waitFor("the account", () -> "880001".equals(prefs().getString("ACCOUNT", "")));
		int toasts = ShadowToast.shownToastCount();
		// The helper stops the server right after the first page, so the next page request fails.
		IntelligentFragment2 trades = firstPageThenOffline(main, R.id.lin_tab2, IntelligentFragment2.class);
		waitFor("the failed second page", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		// After that failure the page counter is back at 1 and the network error toast is shown.
		assertEquals(1, trades.page);

		// The restarted server is assigned to the field because the next helper call stops
		// whatever server currently holds.
		server = BackendServer.start();
		int toasts2 = ShadowToast.shownToastCount();
		IntelligentFragment3 orders = firstPageThenOffline(main, R.id.lin_tab3, IntelligentFragment3.class);
		waitFor("the failed second page", () -> ShadowToast.shownToastCount() > toasts2);
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(1, orders.page);
	}

	@Test
	public void aFlatProfitSeriesIsStillDrawn() throws Exception {
		myLine2 chart = new myLine2(app);
		// Three equal values give the chart a value range of zero; the measured curve must still
		// have positive length.
		chart.setData2(chartData("2", "2", "2"), "", "2026-01-05", "2026-01-01", "#20b57d", false);
		assertTrue(curveLength(chart, "mPathMeasure") > 0);
	}

	@Test
	public void anEntitledOwnAccountShowsNoNoticeAndTheNoticeOpensInFull() throws Exception {
		// Member 10001 is entitled before start, and the loginLog reply then stores is_authority
		// as 1.
		server.setAuthority("10001", true);
		Activity main = mainScreen("10001");
		SmartBookFragment home = homeOf(main);
		waitFor("the loginLog reply", () -> "1".equals(prefs().getString("is_authority", "")));
		waitFor("the account list", () -> view(home, R.id.lin_top).getVisibility() == View.VISIBLE);
		click(home, R.id.lin_top);
		RecyclerView accounts = (RecyclerView) view(home, R.id.rv);
		waitFor("the list rows", () -> accounts.getChildCount() == 2);
		assertTrue(accounts.getChildAt(0).performClick());
		idle();
		// With the entitlement, the own account shows neither notice row.
		assertEquals(View.INVISIBLE, view(home, R.id.lin_account_info).getVisibility());
		assertEquals(View.INVISIBLE, view(home, R.id.lin_account_info_no).getVisibility());

		click(home, R.id.lin_top);
		assertTrue(accounts.getChildAt(1).performClick());
		idle();
		assertEquals(View.VISIBLE, view(home, R.id.lin_account_info).getVisibility());
		// Tapping the live account's notice opens its full text, indented by leading spaces, in
		// rela_account_info; OK hides it again.
		click(home, R.id.lin_account_info);
		assertEquals(View.VISIBLE, view(home, R.id.rela_account_info).getVisibility());
		assertEquals("       实盘账户数据仅供参考，不构成投资建议", text(home, R.id.account_info_tv));
		click(home, R.id.account_info_ok);
		assertEquals(View.GONE, view(home, R.id.rela_account_info).getVisibility());
	}

	// ---- helpers ----

	private SmartBookFragment homeOf(Activity main) {
		return fragment(main, SmartBookFragment.class);
	}

	private View view(Fragment f, int id) {
		// getView is null before the fragment's view is created or after it is destroyed, and the
		// lookup throws then.
		return f.getView().findViewById(id);
	}

	private String text(Fragment f, int id) {
		return text(f.getView(), id);
	}

	private void click(Fragment f, int id) {
		// Asserts that the view handled the click, then idles so the click's posted work runs
		// before the next assertion.
		assertTrue(view(f, id).performClick());
		idle();
	}

	/** The row a list shows at this position. */
	private View row(ListView list, int position) {
		// Passing no convertView makes the adapter build a fresh row, independent of which rows
		// the ListView has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private void layout(View v) {
		// Re-measures at the current size and lays out at the current bounds, so children reflect
		// a scroll or an expansion before getChildAt reads them.
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	/** The setup wizard of a member whose account is not set up, moved on to its capital step. */
	private SmartBookFragment atCapitalStep(Activity main) throws Exception {
		SmartBookFragment home = homeOf(main);
		waitFor("the wizard", () -> view(home, R.id.rela_account_set).getVisibility() == View.VISIBLE);
		// The two taps accept the preselected package and pool unchanged.
		click(home, R.id.set_next);
		click(home, R.id.set_next);
		return home;
	}

	/** Opens a list tab and stops the server once its first page is shown, before the list asks for the next. */
	private <T extends Fragment> T firstPageThenOffline(Activity main, int tab, Class<T> type) throws Exception {
		assertTrue(view(homeOf(main), tab).performClick());
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// 8 s deadline. Running main-looper tasks one at a time lets the loop stop the moment the
		// adapter is set, before any scroll can request page two.
		long end = System.currentTimeMillis() + 8000;
		while (fragment(main, type) == null || ((RecyclerView) view(fragment(main, type), R.id.news_list)).getAdapter() == null) {
			assertTrue("timed out waiting for the first page", System.currentTimeMillis() < end);
			if (looper.isIdle()) {
				// When no task is queued, a 5 ms sleep gives background replies time to post
				// theirs.
				Thread.sleep(5);
			} else {
				looper.runOneTask();
			}
		}
		server.stop();
		return fragment(main, type);
	}

	/** Scrolls a tab's list to its end until it holds the expected rows. */
	private RecyclerView scrolledToEnd(Fragment tab, int rows) throws Exception {
		RecyclerView list = (RecyclerView) view(tab, R.id.news_list);
		// Each poll scrolls to the last item and lays out, letting the list reach its end and ask
		// for more. The wait ends only when the count equals rows exactly.
		waitFor(rows + " rows", () -> {
			if (list.getAdapter() == null) {
				return false;
			}
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			layout(list);
			return list.getAdapter().getItemCount() == rows;
		});
		idle();
		return list;
	}

	/** Drags the wheel up by one item. */
	private void turn(WheelPicker wheel) {
		// Down, move and up share down time t, 10 ms apart; the trailing idle lets the wheel
		// settle before it is read.
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 50, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y - 50, 0));
		idle();
	}

	/** The texts a view draws, in drawing order. */
	private List<String> drawnText(View v) {
		// Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
		// out; the shadow canvas records each text draw in order.
		Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	private int background(Activity main) {
		// The cast assumes the root layout's background is a ColorDrawable holding a plain colour.
		return ((ColorDrawable) main.findViewById(R.id.lin_activity_main).getBackground()).getColor();
	}

	/** The points the profit chart draws (myLine2 keeps them in a package-private field). */
	@SuppressWarnings("unchecked")
	private List<Float> chartPoints(SmartBookFragment home) throws Exception {
		// setAccessible is needed because this test lives in a different package from myLine2. The
		// unchecked cast relies on the field holding Float values.
		Field points = myLine2.class.getDeclaredField("list_pointDate2");
		points.setAccessible(true);
		return (List<Float>) points.get(view(home, R.id.my_line2));
	}
}
