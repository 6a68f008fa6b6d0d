/*
 * Drives the account detail screen, SmartBookInfoActivity, through the app as a user would. Each
 * test logs a member in with AppTest's helpers and opens the detail from the home tab's figures,
 * from its chart or from the strategies list. It waits on the main looper for the server's
 * replies, then checks the figures, colours, the three tabs, the settings wizard, the profit
 * calendar and what the stored replies show offline. The field home carries the main screen from
 * detailFromHome or mainScreen to the later taps of detailAgain and the live-account choice.
 * Screens are read by walking views, by catching drawText calls and by reading private fields
 * through reflection; expected calendar dates come from tradingDaysAgo and LIVE_RESULTS.
 */
package com.jalneno.baijiacaifu.smartbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalneno.baijiacaifu.smartbook.utils.myLine4;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The account detail screen as the home tab (or the strategies tab) opens it. */
public class DetailTest extends AppTest {
	/**
	 * Text colours the detail uses for a figure above, below and at zero; assertFigure compares
	 * getCurrentTextColor against them.
	 */
	static final int RED = Color.parseColor("#ff5151"), GREEN = Color.parseColor("#00d07e"), GREY = Color.parseColor("#333333");

	/**
	 * The main screen a test opened. detailFromHome fills it unless it is given a null member, and
	 * detailAgain and the live-account choice tap on it, so it must be set before they run.
	 */
	Activity home;

	@Test
	public void homeTapOpensTheDetailWithFiguresChartAndExplanation() throws Exception {
		Activity detail = detailFromHome("10001", false);
		assertEquals("我的智投账户", text(detail, R.id.title_textview));
		assertEquals("286,350.00", text(detail, R.id.tv_market_value));
		assertFigure(detail, R.id.tv_current_profit, "+16,650.00", RED);
		assertFigure(detail, R.id.tv_floating_profit, "+7,250.00", RED);
		assertFigure(detail, R.id.tv_total_profit, "+9,400.00", RED);
		assertFigure(detail, R.id.tv_successrate, "100.00%", RED);
		// The annualised figure is checked only for its format (two decimals and a per cent sign)
		// and for being red.
		assertTrue(text(detail, R.id.tv_annualizedincome).matches("\\d+\\.\\d\\d%"));
		assertEquals(RED, ((TextView) detail.findViewById(R.id.tv_annualizedincome)).getCurrentTextColor());
		assertEquals("500,000.00", text(detail, R.id.tv_principal));
		assertEquals("稳健成长", text(detail, R.id.tv_strategy_name));
		assertEquals("(3/10)", text(detail, R.id.tv_lab11));
		assertEquals("3.33", text(detail, R.id.myline_tv));

		// the cumulative-return chart: dates from the account's start to today, the four axis labels, both curves
		View chart = detail.findViewById(R.id.my_line4);
		List<String> texts = new ArrayList<>();
		for (Object[] d : draw(chart)) texts.add((String) d[0]);
		// The drawn texts must include the chart's first date, 60 trading days back, and today;
		// the failure message lists every drawn text.
		assertTrue(texts.toString(), texts.contains(tradingDaysAgo(60).toString()) && texts.contains(LocalDate.now().toString()));
		// Exactly four drawn texts end in %: the axis labels.
		assertEquals(4, texts.stream().filter(t -> t.endsWith("%")).count());
		List<Float> account = series(chart, "list_pointDate"), index = series(chart, "list_pointDate2");
		assertTrue(account.size() > 1);
		assertEquals(account.size(), index.size());
		// The account curve's last point is the 3.33 shown in myline_tv, and both curves hold one
		// point per date, hence the equal sizes.
		assertEquals(3.33f, account.get(account.size() - 1), 0.001f);

		// an own account: settings, no backtest
		assertEquals(View.VISIBLE, detail.findViewById(R.id.title_right_btn).getVisibility());
		// go_strategy, the backtest entry, shows only for the live account, as
		// liveAccountOffersTheBacktestInsteadOfSettings checks.
		assertEquals(View.GONE, detail.findViewById(R.id.go_strategy).getVisibility());

		View explanation = detail.findViewById(R.id.lin_nhsy_info);
		assertEquals(View.GONE, explanation.getVisibility());
		// tv_nhsy opens the annualised-return explanation and pic_nhsy closes it; the text is in
		// the explanation's first child.
		click(detail, R.id.tv_nhsy);
		assertEquals(View.VISIBLE, explanation.getVisibility());
		assertTrue(((TextView) ((ViewGroup) explanation).getChildAt(0)).getText().toString().contains("年化收益率"));
		click(detail, R.id.pic_nhsy);
		assertEquals(View.GONE, explanation.getVisibility());
	}

	@Test
	public void theThreeTabsLoadAndPageToTheEnd() throws Exception {
		Activity detail = detailFromHome("10001", false);
		View positions = tab(detail, InfoIntelligentFragment1.class);
		// The list fills only after the positions reply reaches the main looper, so the test waits
		// for the rows instead of reading them at once.
		waitFor("the positions", () -> column(positions, R.id.tv_1).size() == 3);
		assertEquals(List.of("贵州茅台", "恒瑞医药", "五粮液"), column(positions, R.id.tv_1));
		assertEquals(List.of("100", "1000", "500"), column(positions, R.id.tv_4));

		// trade records: 4 stocks on two pages of 3; page 3 is past the end
		click(detail, R.id.lin_tab2);
		View trades = tab(detail, InfoIntelligentFragment2.class);
		// Waiting for the stored reply to page 3 of segment "2" makes sure paging has gone past
		// the last page, so every row of pages 1 and 2 is in the list before it is read.
		waitFor("page 3 of the trade records", () -> "2".equals(cachedResult("2", 3)));
		assertEquals(List.of("五粮液", "恒瑞医药", "比亚迪", "贵州茅台"), column(trades, R.id.tv_1));
		// column gives "" for a hidden cell, so the third row shows no status.
		assertEquals(List.of("持仓中", "持仓中", "", "持仓中"), column(trades, R.id.tv_3));
		assertEquals(View.GONE, trades.findViewById(R.id.tv_no_data).getVisibility());
		// The trade-records tab label is #333333 while that tab is selected.
		assertEquals(Color.parseColor("#333333"), ((TextView) detail.findViewById(R.id.tv_lab2)).getCurrentTextColor());

		// orders: 7 on three pages, then page 4 is past the end
		click(detail, R.id.lin_tab3);
		View orders = tab(detail, InfoIntelligentFragment3.class);
		// Seven orders at three a page fill pages 1 to 3, so page 4 is the first page past the
		// end.
		waitFor("page 4 of the orders", () -> "2".equals(cachedResult("3", 4)));
		assertEquals(7, column(orders, R.id.tv_1).size());
		assertEquals("五粮液", column(orders, R.id.tv_1).get(0));
		assertTrue(column(orders, R.id.tv_8).contains("已撤单"));
		assertEquals(View.GONE, orders.findViewById(R.id.tv_no_data).getVisibility());
		// Opening the orders tab hides the trade-records tab's view.
		assertEquals(View.GONE, trades.getVisibility());
	}

	@Test
	public void livePricesReachTheFiguresAndThePositionsTab() throws Exception {
		Activity detail = detailFromHome("10001", false);
		View positions = tab(detail, InfoIntelligentFragment1.class);
		waitFor("the positions", () -> column(positions, R.id.tv_1).size() == 3);
		// Before any push, the first row's market value is 168,800.00 for its 100 shares.
		assertEquals("168,800.00", column(positions, R.id.tv_3).get(0));

		// Setting one stock's price makes the server push it. With 100 shares, the first row's
		// value and both account figures rise by 1,200: 168,800 to 170,000, 286,350 to 287,550,
		// and 16,650 to 17,850.
		server.setPrice("600519", 1700.00);
		waitFor("the pushed figures", () -> "287,550.00".equals(text(detail, R.id.tv_market_value)));
		assertEquals("+17,850.00", text(detail, R.id.tv_current_profit));
		waitFor("the pushed positions", () -> "170,000.00".equals(column(positions, R.id.tv_3).get(0)));
		// The push changes values in place and leaves the row order as it was.
		assertEquals(List.of("贵州茅台", "恒瑞医药", "五粮液"), column(positions, R.id.tv_1));
		assertEquals("5,000.00", column(positions, R.id.tv_7).get(0));
	}

	@Test
	public void changingStrategyAndPoolThroughTheWheel() throws Exception {
		Activity detail = detailFromHome("10001", false);
		click(detail, R.id.title_right_btn);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rela_account_set).getVisibility());
		assertEquals("稳健成长", text(detail, R.id.tv_strategy));
		assertEquals("沪深300成分股", text(detail, R.id.tv_pool));
		assertEquals("500,000", text(detail, R.id.tv_money));
		// lin_time, the lock countdown, stays hidden while no lock runs.
		assertEquals(View.GONE, detail.findViewById(R.id.lin_time).getVisibility());

		// Turns the strategy wheel one step and the pool wheel two steps from their current items.
		chooseOnTheWheel(detail, 1, 2);
		assertEquals("价值精选", text(detail, R.id.tv_strategy));
		assertEquals("创业板精选", text(detail, R.id.tv_pool));
		click(detail, R.id.tv_finish);
		waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, detail.findViewById(R.id.rela_account_set).getVisibility());
		// A successful change is stored in the "data" preferences as well as shown on the panel
		// and on the figures' labels.
		assertEquals("价值精选", prefs().getString("STRATEGY_NAME", ""));
		assertEquals("创业板精选", prefs().getString("POOL_NAME", ""));
		assertEquals("价值精选", text(detail, R.id.tv_strategy_name));
		assertEquals("创业板精选", text(detail, R.id.tv_pool_name));
		// the reload brings the server's new time lock
		waitFor("the reload", () -> detail.findViewById(R.id.lin_time).getVisibility() == View.VISIBLE);
		// The message is the text itself. The regex accepts 6 or 7 days plus any number of hours,
		// so the way the remaining time is rounded doesn't matter.
		assertTrue(text(detail, R.id.tv_time1), text(detail, R.id.tv_time1).matches("[67]天\\d+小时后"));
		// tv_reset is hidden while the lock runs, so no re-selection is offered.
		assertEquals(View.GONE, detail.findViewById(R.id.tv_reset).getVisibility());
	}

	@Test
	public void profitAndLossCalendarByMonth() throws Exception {
		Activity detail = detailFromHome("10001", true);
		click(detail, R.id.title_right_btn2);
		// The calendar opens in a popup window, so its content view is searched instead of the
		// activity's.
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		LocalDate month = LocalDate.now().withDayOfMonth(1);
		// The popup opens on the current month.
		assertEquals(title(month), text(popup, R.id.tv_result));

		// back to the month of the loss, once the results have arrived
		LocalDate lossMonth = tradingDaysAgo(60).withDayOfMonth(1);
		// Steps back one month per tap until it reaches the month of the loss, 60 trading days
		// ago.
		while (month.isAfter(lossMonth)) {
			click(popup, R.id.lastMonth);
			month = month.minusMonths(1);
		}
		// A final copy of month for the lambda below.
		LocalDate shown = month;
		// A month's results arrive by reply, so the drawn day texts are awaited until they match
		// what LIVE_RESULTS expects.
		waitFor("the month's results", () -> dayTexts(popup, shown).equals(expectedTexts(shown)));
		// forward to the current month, and to the next, which has no results yet
		while (month.isBefore(LocalDate.now().withDayOfMonth(1).plusMonths(1))) {
			click(popup, R.id.nextMonth);
			month = month.plusMonths(1);
			assertMonth(popup, month);
		}
		// The month after the current one has no results: a zero total and no day texts.
		assertEquals("0.00", text(popup, R.id.tv_byyk));
		assertTrue(dayTexts(popup, month).isEmpty());
		// Going back again must show the same results; assertMonth reads them at once, without
		// waiting.
		while (month.isAfter(lossMonth)) {
			click(popup, R.id.lastMonth);
			month = month.minusMonths(1);
		}
		assertMonth(popup, month);
		// The loss day shows -11,100 in #57b979. Integer.toHexString gives the colour with its ff
		// alpha byte, the same form dayTexts produces.
		assertTrue(dayTexts(popup, month).contains(tradingDaysAgo(60).getDayOfMonth() + " -11,100 " + Integer.toHexString(Color.parseColor("#57b979"))));
	}

	@Test
	public void liveAccountOffersTheBacktestInsteadOfSettings() throws Exception {
		// The second argument picks the shared live account before the detail is opened.
		Activity detail = detailFromHome("10001", true);
		assertEquals("智投实盘（沪深精选）", text(detail, R.id.title_textview));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.go_strategy).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.title_right_btn).getVisibility());
		// The live account's pool row is disabled, and the backtest entry takes the place of
		// settings; it opens StrategyBacktestingActivity.
		assertFalse(detail.findViewById(R.id.lin_my_pool).isEnabled());

		click(detail, R.id.go_strategy);
		Activity backtest = next();
		assertTrue(backtest instanceof StrategyBacktestingActivity);
	}

	@Test
	public void aStrategyFromTheStrategiesTabShowsLossesGreenAndZeroGrey() throws Exception {
		home = mainScreen("10001");
		// layout_strategy switches the home screen to the strategies list.
		click(home, R.id.layout_strategy);
		final View[] row = new View[1];
		RecyclerView strategies = home.findViewById(R.id.rv_rtmsg);
		// A RecyclerView holds views only for the rows on screen, so each attempt that misses the
		// row scrolls 100 px down and tries again on the next pass.
		waitFor("the strategy in the list", () -> {
			row[0] = rowWith(strategies, "趋势动量先锋");
			if (row[0] == null) strategies.scrollBy(0, 100);
			return row[0] != null;
		});
		assertTrue(row[0].performClick());
		Activity detail = next();
		waitFor("the figures", () -> !"".equals(text(detail, R.id.tv_market_value)));
		assertEquals("趋势动量先锋", text(detail, R.id.title_textview));
		// A loss is green, and a zero floating profit and a zero success rate are grey.
		assertFigure(detail, R.id.tv_current_profit, "-15,000.00", GREEN);
		assertFigure(detail, R.id.tv_total_profit, "-15,000.00", GREEN);
		assertFigure(detail, R.id.tv_floating_profit, "0.00", GREY);
		assertFigure(detail, R.id.tv_successrate, "0.00%", GREY);
		// A negative annualised figure starts with a minus sign and is green.
		assertTrue(text(detail, R.id.tv_annualizedincome).startsWith("-"));
		assertEquals(GREEN, ((TextView) detail.findViewById(R.id.tv_annualizedincome)).getCurrentTextColor());
	}

	@Test
	public void settingsRefusedByTheTimeLock() throws Exception {
		// a running lock: no re-selection, "done" only closes
		Activity locked = detailFromHome("10002", false);
		// Member 10002's account already has a lock running.
		click(locked, R.id.title_right_btn);
		assertEquals(View.GONE, locked.findViewById(R.id.tv_reset).getVisibility());
		assertEquals(View.VISIBLE, locked.findViewById(R.id.lin_time).getVisibility());
		// That lock shows 2 or 3 days plus hours left.
		assertTrue(text(locked, R.id.tv_time1), text(locked, R.id.tv_time1).matches("[23]天\\d+小时后"));
		click(locked, R.id.tv_finish);
		assertEquals(View.GONE, locked.findViewById(R.id.rela_account_set).getVisibility());
		// While a lock runs, "done" closes the panel without a request, so no toast appears at all
		// in this test.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsChangedMeanwhileAreRefusedByTheServer() throws Exception {
		Activity first = detailFromHome("10001", false);
		// A second detail screen of the same account, opened before either screen changes
		// anything.
		Activity second = detailAgain();
		// nothing changed: "done" sends nothing
		click(second, R.id.title_right_btn);
		// With the settings unchanged, "done" closes the panel and sends nothing.
		click(second, R.id.tv_finish);
		assertEquals(View.GONE, second.findViewById(R.id.rela_account_set).getVisibility());
		// the first screen changes the setting, which starts the lock
		click(first, R.id.title_right_btn);
		chooseOnTheWheel(first, 1, 1);
		click(first, R.id.tv_finish);
		waitFor("the change", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// the second screen still offers a change; the server refuses it
		click(second, R.id.title_right_btn);
		chooseOnTheWheel(second, 2, 2);
		click(second, R.id.tv_finish);
		waitFor("the refusal", () -> "修改时间未到，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal leaves the second screen's strategy label unchanged and its settings panel
		// open.
		assertEquals("稳健成长", text(second, R.id.tv_strategy_name));
		assertEquals(View.VISIBLE, second.findViewById(R.id.rela_account_set).getVisibility());
	}

	@Test
	public void anEmptyAccountShowsTheNoDataViewOnEachTab() throws Exception {
		// a member whose account is set up on the home tab now: no trades yet
		home = mainScreen("10003");
		// Member 10003 has no account yet, so the home tab opens its setup wizard.
		waitFor("the setup wizard", () -> home.findViewById(R.id.rela_account_set).getVisibility() == View.VISIBLE);
		// Two "next" taps accept the wheels' current strategy and pool; the amount is typed before
		// the last "next" and "finish".
		click(home, R.id.set_next);
		click(home, R.id.set_next);
		((EditText) home.findViewById(R.id.edit_money)).setText("200000");
		click(home, R.id.set_next);
		click(home, R.id.tv_finish);
		// A null member reuses the home screen this test already opened instead of logging in
		// again.
		Activity detail = detailFromHome(null, false);
		View positions = tab(detail, InfoIntelligentFragment1.class);
		// Each tab shows tv_no_data and no rows once its empty reply has arrived.
		waitFor("the empty positions", () -> positions.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		click(detail, R.id.lin_tab2);
		View trades = tab(detail, InfoIntelligentFragment2.class);
		waitFor("the empty trade records", () -> trades.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		click(detail, R.id.lin_tab3);
		View orders = tab(detail, InfoIntelligentFragment3.class);
		waitFor("the empty orders", () -> orders.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		assertTrue(column(positions, R.id.tv_1).isEmpty() && column(trades, R.id.tv_1).isEmpty() && column(orders, R.id.tv_1).isEmpty());
	}

	@Test
	public void offlineTheCachedRepliesAreShown() throws Exception {
		// Visiting all three tabs while the server runs stores their replies before it stops.
		Activity detail = detailFromHome("10001", false);
		waitFor("the positions", () -> column(tab(detail, InfoIntelligentFragment1.class), R.id.tv_1).size() == 3);
		click(detail, R.id.lin_tab2);
		waitFor("the trade records", () -> column(tab(detail, InfoIntelligentFragment2.class), R.id.tv_1).size() == 4);
		click(detail, R.id.lin_tab3);
		waitFor("the orders", () -> column(tab(detail, InfoIntelligentFragment3.class), R.id.tv_1).size() == 7);
		click(detail, R.id.title_left_btn);
		// The back button finishes the detail, so the next tap opens a new one.
		assertTrue(detail.isFinishing());

		server.stop();
		// With the server stopped, the new detail's figures and lists come only from the stored
		// replies.
		Activity offline = detailAgain();
		assertEquals("286,350.00", text(offline, R.id.tv_market_value));
		assertFigure(offline, R.id.tv_current_profit, "+16,650.00", RED);
		View positions = tab(offline, InfoIntelligentFragment1.class);
		waitFor("the cached positions", () -> column(positions, R.id.tv_1).size() == 3);
		click(offline, R.id.lin_tab2);
		View trades = tab(offline, InfoIntelligentFragment2.class);
		// Offline, each tab shows three rows, one page's worth, and not the four trades and seven
		// orders seen online.
		waitFor("the cached trade records", () -> column(trades, R.id.tv_1).size() == 3);
		click(offline, R.id.lin_tab3);
		View orders = tab(offline, InfoIntelligentFragment3.class);
		waitFor("the cached orders", () -> column(orders, R.id.tv_1).size() == 3);
		assertEquals("五粮液", column(orders, R.id.tv_1).get(0));
	}

	@Test
	public void offlineWithNothingCachedTheDetailClosesItsLoadingDialogAndSaysSo() throws Exception {
		home = mainScreen("10001");
		// Waits for the home reply to store ACCOUNT while the server still runs; the detail itself
		// was never opened, so none of its replies are stored.
		waitFor("the home account", () -> !"".equals(prefs().getString("ACCOUNT", "")));
		server.stop();
		click(home, R.id.lin_jrsy);
		SmartBookInfoActivity detail = (SmartBookInfoActivity) next();
		// loadingDialog is read directly from the activity. It must close on the failure, after
		// which the network-error toast is the latest one.
		waitFor("the loading dialog to close", () -> !detail.loadingDialog.isShowing());
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tradeRecordsThatFailToLoadSaySo() throws Exception {
		Activity detail = detailFromHome("10001", false);
		waitFor("the positions", () -> column(tab(detail, InfoIntelligentFragment1.class), R.id.tv_1).size() == 3);
		server.stop();
		// The positions loaded while the server ran, but the trade records are asked for only when
		// their tab opens, after the server has stopped.
		click(detail, R.id.lin_tab2);
		waitFor("the failure", () -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void offlineReSelectingTheSettingsDoesNothingWithoutTheStrategies() throws Exception {
		// Opening the detail once while the server runs stores its replies, and back closes it.
		click(detailFromHome("10001", false), R.id.title_left_btn);
		server.stop();
		Activity offline = detailAgain();
		click(offline, R.id.title_right_btn);
		// Offline the re-select link still shows, but tapping it opens no wheel and leaves the
		// panel as it was.
		assertEquals(View.VISIBLE, offline.findViewById(R.id.tv_reset).getVisibility());
		click(offline, R.id.tv_reset);
		assertEquals(View.VISIBLE, offline.findViewById(R.id.rela_account_set).getVisibility());
	}

	@Test
	public void aDetailReplyThatFailsToDecryptIsNotKeptForLaterVisits() throws Exception {
		home = mainScreen("10001");
		waitFor("the home account", () -> !"".equals(prefs().getString("ACCOUNT", "")));
		// a backend with another key: the app can't decrypt its replies
		server.stop();
		// A copy of the backend's strings file with the key's text replaced; a server started from
		// it sends replies the app cannot decrypt. deleteOnExit removes the copy when the JVM
		// ends.
		Path strings = Files.createTempFile("strings", ".xml");
		strings.toFile().deleteOnExit();
		// The regex keeps the opening tag through $1 and replaces everything up to the next '<',
		// which is the key's value.
		Files.write(strings, new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_STRINGS)), StandardCharsets.UTF_8)
				.replaceAll("(<string name=\"key\">)[^<]*", "$1another16charKey").getBytes(StandardCharsets.UTF_8));
		server = BackendServer.start(strings.toString());
		click(home, R.id.lin_jrsy);
		SmartBookInfoActivity garbled = (SmartBookInfoActivity) next();
		// The detail's loading dialog closes once the undecryptable reply has been handled.
		waitFor("the reply", () -> !garbled.loadingDialog.isShowing());
		click(garbled, R.id.title_left_btn);
		server.stop();
		// With the usual key back, a new detail shows the account's figures as before.
		server = BackendServer.start();
		assertEquals("286,350.00", text(detailAgain(), R.id.tv_market_value));
	}

	@Test
	public void aLateReplyForPage2DoesNotReplacePage1AfterARefresh() throws Exception {
		Activity detail = detailFromHome("10001", false);
		click(detail, R.id.lin_tab2);
		InfoIntelligentFragment2 trades = fragment(detail, InfoIntelligentFragment2.class);
		// the backend answers nothing while the test holds it: page 2 is asked for, its answer not yet shown
		for (long end = System.currentTimeMillis() + 8000; ; Thread.sleep(20)) {
			synchronized (server) {
				idle();
				if (trades.page == 2) break;
			}
			assertTrue("timed out waiting for page 2", System.currentTimeMillis() < end);
		}
		// Loops while the main looper is idle and stops once something is posted, taken to be page
		// 2's answer, which then waits unprocessed.
		for (long end = System.currentTimeMillis() + 8000; shadowOf(Looper.getMainLooper()).isIdle(); Thread.sleep(5)) {
			assertTrue("timed out waiting for page 2's answer", System.currentTimeMillis() < end);
		}
		// page 2's answer waits on the main thread; the refresh shows the cached page 1, and its request fails
		server.stop();
		// The refresh runs with the server stopped, so it shows the stored page 1 and its own
		// request fails. waitFor's idling also runs the late page-2 answer, which must not replace
		// those three rows.
		InfoIntelligentFragment2.refreshListener.onRefresh();
		waitFor("page 1", () -> List.of("五粮液", "恒瑞医药", "比亚迪").equals(column(trades.getView(), R.id.tv_1)));
	}

	@Test
	public void aNewDataSetReplacesTheChartsCurves() throws Exception {
		// A chart given a short series and then a longer one must draw the same curves as a chart
		// given only the longer one. Drawing the first set with curveLength builds its curves
		// before the second setData2 call.
		myLine4 chart = new myLine4(app);
		chart.setData2(chartData("1", "3", "2"), chartData("0", "1", "1"), "2026-01-05", "2026-01-01");
		curveLength(chart, "mPathMeasure");
		chart.setData2(chartData("1", "3", "2", "5", "4"), chartData("0", "1", "1", "2", "2"), "2026-02-05", "2026-01-01");
		myLine4 fresh = new myLine4(app);
		fresh.setData2(chartData("1", "3", "2", "5", "4"), chartData("0", "1", "1", "2", "2"), "2026-02-05", "2026-01-01");
		// Both curves are compared, within 0.01 px.
		assertEquals(curveLength(fresh, "mPathMeasure"), curveLength(chart, "mPathMeasure"), 0.01f);
		assertEquals(curveLength(fresh, "mPathMeasure2"), curveLength(chart, "mPathMeasure2"), 0.01f);
	}

	// ---- helpers ----

	/** Logged in (unless the home tab is open already), the home tab's figures tapped (after choosing the shared live account if asked): the detail screen. */
	private Activity detailFromHome(String memberId, boolean liveAccount) throws Exception {
		// A null memberId keeps the home screen that is already open.
		if (memberId != null) {
			home = mainScreen(memberId);
		}
		// ACCOUNT in the preferences is set once the home screen's account reply arrives, and the
		// detail is opened only after that.
		waitFor("the home account", () -> !"".equals(prefs().getString("ACCOUNT", "")));
		if (liveAccount) {
			// lin_top opens the account list, and the live account's row is chosen there; choosing
			// it stores its id, 660001, in ACCOUNT.
			click(home, R.id.lin_top);
			final View[] row = new View[1];
			waitFor("the account list", () -> (row[0] = rowWith(home.findViewById(R.id.rv), "智投实盘")) != null);
			assertTrue(row[0].performClick());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("660001", prefs().getString("ACCOUNT", ""));
		}
		// lin_jrsy opens the detail. Its market value starts empty, so the figures are awaited
		// before the detail is returned.
		click(home, R.id.lin_jrsy);
		Activity detail = next();
		assertTrue(detail instanceof SmartBookInfoActivity);
		waitFor("the figures", () -> !"".equals(text(detail, R.id.tv_market_value)));
		return detail;
	}

	/** The home tab's chart tapped again, after the tap throttle has passed. */
	private Activity detailAgain() throws Exception {
		// Moves the main looper's clock on by 600 ms before the tap, so a second tap on the home
		// screen isn't throttled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		click(home, R.id.rela_chart);
		Activity detail = next();
		waitFor("the figures", () -> !"".equals(text(detail, R.id.tv_market_value)));
		return detail;
	}

	/** In the open settings panel: re-select, turn the wheel for the strategy and for the pool, each time "next". */
	private void chooseOnTheWheel(Activity detail, int strategySteps, int poolSteps) throws Exception {
		// re-select does nothing until the account settings reply has brought the strategies
		waitFor("the account settings", () -> detail.findViewById(R.id.tv_reset).performClick()
				&& detail.findViewById(R.id.lin_123).getVisibility() == View.VISIBLE);
		// The wizard shows the strategy step first, then the pool step, then lin_4.
		assertEquals("请选择策略包", text(detail, R.id.set_title));
		turnWheel(detail, strategySteps);
		click(detail, R.id.set_next);
		assertEquals("请选择股票池", text(detail, R.id.set_title));
		turnWheel(detail, poolSteps);
		click(detail, R.id.set_next);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_4).getVisibility());
	}

	/** Drags the wheel up by the given number of items. */
	private void turnWheel(Activity activity, int steps) {
		View wheel = activity.findViewById(R.id.wp);
		// The item height is taken as 16 sp times 2.2. At a scale of 1 that is 35.2 px, so 2 steps
		// drag from y 300 to 300 − 2.3 × 35.2 = 219.04. The extra 0.3 of an item is under half an
		// item, so the wheel settles on the intended one.
		float item = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, wheel.getResources().getDisplayMetrics()) * 2.2f;
		float y = 300, to = y - (steps + 0.3f) * item;
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one time and one x, and the single move carries the whole drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertFigure(Activity activity, int id, String value, int colour) {
		assertEquals(value, text(activity, id));
		// The expected value doubles as the failure message, naming the figure whose colour is
		// wrong.
		assertEquals(value, colour, ((TextView) activity.findViewById(id)).getCurrentTextColor());
	}

	/** The view of the detail's tab fragment of that class. */
	private static View tab(Activity detail, Class<? extends Fragment> type) {
		return fragment(detail, type).getView();
	}

	/** The text of one cell of each row of the tab's list ("" where the cell is hidden). */
	private static List<String> column(View tab, int id) {
		// Reads only the rows the list has views for; rows without a cell of that id add nothing.
		ViewGroup list = tab.findViewById(R.id.news_list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView cell = list.getChildAt(i).findViewById(id);
			if (cell != null) out.add(cell.getVisibility() == View.VISIBLE ? cell.getText().toString() : "");
		}
		return out;
	}

	/** The row of a list that shows the text. */
	private static View rowWith(ViewGroup list, String text) {
		// A null list, as before the account list exists, gives null, so waitFor keeps trying.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (contains(list.getChildAt(i), text)) return list.getChildAt(i);
		}
		return null;
	}

	private static boolean contains(View v, String text) {
		// Searches the view tree depth first for a TextView whose whole text equals the given
		// text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	/** The result code of the reply stored for a page of a detail tab's list (null if none stored). */
	private String cachedResult(String segment, int page) throws Exception {
		// Opens the app's notes-db through DaoMaster and scans every stored reply. The request's
		// line_type "1", its segment_type and its page pick the row, and the reply's result field
		// is returned.
		LocalDataDao dao = new DaoMaster(DaoMaster.DevOpenHelper.getInstance(app, "notes-db", null).getWritableDatabase())
				.newSession().getLocalDataDao();
		for (LocalData row : dao.loadAll()) {
			org.json.JSONObject request = new org.json.JSONObject(row.getRequest());
			if ("1".equals(request.optString("line_type")) && segment.equals(request.optString("segment_type")) && page == request.optInt("page")) {
				return new org.json.JSONObject(row.getResult()).optString("result");
			}
		}
		return null;
	}

	/** The texts the view draws: {text, colour, x, y} for each. */
	private static List<Object[]> draw(View view) {
		final List<Object[]> drawn = new ArrayList<>();
		// Only drawText(String, float, float, Paint) is recorded. The bitmap takes the view's
		// size, so the view must be laid out, since a zero width or height makes createBitmap
		// throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(new Object[]{text, paint.getColor(), x, y});
			}
		};
		view.draw(canvas);
		// The first pass is dropped; only the second pass's texts are returned.
		drawn.clear();
		view.draw(canvas);
		return drawn;
	}

	/** The points of one curve the chart was given (myLine4 keeps them in package-private fields). */
	@SuppressWarnings("unchecked")
	private static List<Float> series(View chart, String field) throws Exception {
		// The field is looked up on myLine4 by name, so a renamed field fails here with
		// NoSuchFieldException.
		Field f = myLine4.class.getDeclaredField(field);
		f.setAccessible(true);
		return (List<Float>) f.get(chart);
	}

	/** "day text colour" for each day of the shown month that has a text under its number (not the checked day's colour). */
	private static List<String> dayTexts(View popup, LocalDate month) {
		List<Object[]> drawn = draw(popup.findViewById(R.id.monthCalendar));
		List<String> out = new ArrayList<>();
		// The calendar also draws days of the neighbouring months: the first "1" starts the shown
		// month and the next "1" ends it.
		boolean inMonth = false;
		for (int i = 0; i < drawn.size(); i++) {
			String number = (String) drawn.get(i)[0];
			if (number.equals("1")) {
				if (inMonth) break;
				inMonth = true;
			}
			// A text drawn right after a day number at the same x (index 2) is the text under that
			// number; numbers without one are skipped.
			boolean under = i + 1 < drawn.size() && drawn.get(i + 1)[2].equals(drawn.get(i)[2]);
			if (!under) continue;
			Object[] u = drawn.get(++i);
			int day = Integer.parseInt(number);
			// Today, and the 1st of any month other than the current one, count as checked, and
			// their colour is left out. Example: a loss of 11,100 on an unchecked day 15 reads "15
			// -11,100 ff57b979".
			boolean checked = month.withDayOfMonth(day).equals(LocalDate.now()) || (day == 1 && !month.equals(LocalDate.now().withDayOfMonth(1)));
			if (inMonth) out.add(day + " " + u[0] + (checked ? "" : " " + Integer.toHexString((Integer) u[1])));
		}
		return out;
	}

	/** The shared live account's realised result per trade day ("d" trading days ago), as seeded. */
	static final int[][] LIVE_RESULTS = {{100, 0}, {95, 0}, {80, 0}, {60, -11100}, {55, 0}, {40, 0}, {30, 7800}, {20, 0}, {12, 11200}, {8, 0}, {3, 5800}, {1, 0}};

	private static List<String> expectedTexts(LocalDate month) {
		List<String> out = new ArrayList<>();
		for (int day = 1; day <= month.lengthOfMonth(); day++) {
			for (int[] r : LIVE_RESULTS) {
				if (!tradingDaysAgo(r[0]).equals(month.withDayOfMonth(day))) continue;
				boolean checked = month.withDayOfMonth(day).equals(LocalDate.now()) || (day == 1 && !month.equals(LocalDate.now().withDayOfMonth(1)));
				// Red above zero, green below, grey at zero; the added "ff" matches the alpha byte
				// that toHexString gives in dayTexts.
				String colour = r[1] > 0 ? "ff5151" : r[1] < 0 ? "57b979" : "666666";
				// Locale.US fixes the separator: -11100 becomes "-11,100".
				out.add(day + " " + String.format(Locale.US, "%,d", r[1]) + (checked ? "" : " ff" + colour));
			}
		}
		return out;
	}

	/** The popup's title, month total and day texts for the month shown. */
	private static void assertMonth(View popup, LocalDate month) {
		int total = 0;
		for (int[] r : LIVE_RESULTS) {
			// Sums every result that falls in the month; a month holding 7,800 and 0 totals
			// "7,800.00" and shows red.
			if (tradingDaysAgo(r[0]).withDayOfMonth(1).equals(month)) total += r[1];
		}
		assertEquals(title(month), text(popup, R.id.tv_result));
		assertEquals(String.format(Locale.US, "%,d.00", total), text(popup, R.id.tv_byyk));
		assertEquals(Color.parseColor(total > 0 ? "#ff5151" : total < 0 ? "#57b979" : "#666666"),
				((TextView) popup.findViewById(R.id.tv_byyk)).getCurrentTextColor());
		assertEquals(expectedTexts(month), dayTexts(popup, month));
	}

	private static String title(LocalDate month) {
		// The month number has no leading zero, so a January title ends in "1月".
		return month.getYear() + "年" + month.getMonthValue() + "月";
	}

	/** The seed counts trade days in trading days (Mon-Fri) back from the day the server starts. */
	static LocalDate tradingDaysAgo(int n) {
		// Skips weekends but no holidays, and an n of 0 returns today even on a weekend. Example:
		// on a Monday, tradingDaysAgo(1) is the Friday before.
		LocalDate d = LocalDate.now();
		while (n > 0) {
			d = d.minusDays(1);
			if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) n--;
		}
		return d;
	}
}
