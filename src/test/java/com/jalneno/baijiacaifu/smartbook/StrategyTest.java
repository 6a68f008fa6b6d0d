/*
 * Drives the strategies tab of the main screen and the backtest screen against the test backend
 * held in server; stopping that server stands in for a lost network. Small helpers find each tab's
 * view, count adapter items, scroll rows into view, read text colours and read the chart's point
 * count by reflection. Other helpers count the list replies logged under the "策略首页 json=" tag and
 * read the reply the backtest screen stored for each page. Replies arrive asynchronously, so each
 * test polls with waitFor before checking rows, colours, filters, navigation, paging, the offline
 * cache and failure toasts.
 */
package com.jalneno.baijiacaifu.smartbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StrategyTest extends AppTest {

	/** Opens the strategies tab of the main screen; returns the tab's view. */
	private View strategiesTab(Activity main) {
		// The strategies fragment's view is only looked up after clicking layout_strategy switches
		// the main screen to that tab.
		click(main, R.id.layout_strategy);
		return tabView(main, StrategyFragment.class);
	}

	private View strategiesTab() throws Exception {
		return strategiesTab(mainScreen("10001"));
	}

	private static View tabView(Activity main, Class<? extends Fragment> type) {
		return fragment(main, type).getView();
	}

	private RecyclerView list(View tab, int id) {
		return (RecyclerView) tab.findViewById(id);
	}

	private int count(RecyclerView rv) {
		// Before the first reply no adapter is set, so this returns 0 instead of throwing, and
		// waitFor can poll from the start.
		return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
	}

	/** The row at pos, scrolled into view. */
	private View row(RecyclerView rv, int pos) {
		// scrollToPosition only requests a layout. Idling the main looper runs that layout, so a
		// holder exists for pos; for an off-screen position findViewHolderForAdapterPosition would
		// return null.
		rv.scrollToPosition(pos);
		shadowOf(Looper.getMainLooper()).idle();
		return rv.findViewHolderForAdapterPosition(pos).itemView;
	}

	private static int color(View view, int id) {
		return ((TextView) view.findViewById(id)).getCurrentTextColor();
	}

	@SuppressWarnings("unchecked")
	private static int points(View chart) throws Exception {
		// The chart keeps its data in the private field list_pointDate, so the field is read
		// reflectively and its size gives the number of points.
		Field f = chart.getClass().getDeclaredField("list_pointDate");
		f.setAccessible(true);
		return ((List<Float>) f.get(chart)).size();
	}

	@Test
	public void strategiesTabListsTheStrategiesAndRefreshes() throws Exception {
		View tab = strategiesTab();
		RecyclerView rv = list(tab, R.id.rv_rtmsg);
		// The seeded backend returns 5 strategies; the checks below need that first reply to have
		// arrived.
		waitFor("the strategy list", () -> count(rv) == 5);

		View first = row(rv, 0);
		assertEquals("稳健成长1号", text(first, R.id.strategy_name));
		assertEquals("18.62", text(first, R.id.annualized_yield));
		// Colour follows the sign of the figure: a positive yield is red #ff5151, a loss is green
		// #57b979 (row 2, in annualized_yield_b), and a zero such as row 4's "0.00" is grey
		// #333333.
		assertEquals(Color.parseColor("#ff5151"), color(first, R.id.annualized_yield));
		assertEquals(Color.parseColor("#ff5151"), color(first, R.id.successful_rate));
		assertEquals(12, points(first.findViewById(R.id.my_line5)));
		View losing = row(rv, 2);
		assertEquals("趋势动量先锋", text(losing, R.id.strategy_name));
		assertEquals(Color.parseColor("#57b979"), color(losing, R.id.annualized_yield_b));
		View flat = row(rv, 4);
		assertEquals("0.00", text(flat, R.id.annualized_yield));
		assertEquals(Color.parseColor("#333333"), color(flat, R.id.annualized_yield));

		// pull to refresh: the list is loaded again and the spinner stops
		RecyclerView.Adapter<?> before = rv.getAdapter();
		SwipeRefreshLayout refresh = pull(tab);
		waitFor("the refreshed list", () -> !refresh.isRefreshing());
		assertNotSame(before, rv.getAdapter());
		assertEquals(5, count(rv));
	}

	@Test
	public void aFailedRefreshStopsTheSpinnerAndSaysSo() throws Exception {
		Activity main = mainScreen("10001");
		View tab = strategiesTab(main);
		waitFor("the strategy list", () -> count(list(tab, R.id.rv_rtmsg)) == 5);
		// With the server stopped the pull fails. The test checks that the spinner and the loading
		// dialog both close, a network toast appears, and the 5 rows already shown remain.
		server.stop();
		SwipeRefreshLayout refresh = pull(tab);
		waitFor("the spinner to stop", () -> !refresh.isRefreshing());
		assertFalse(fragment(main, StrategyFragment.class).loadingDialog.isShowing());
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(5, count(list(tab, R.id.rv_rtmsg)));
	}

	@Test
	public void filterChipsReloadTheListAndPickingAgainClears() throws Exception {
		View tab = strategiesTab();
		RecyclerView rv = list(tab, R.id.rv_rtmsg);
		waitFor("the strategy list", () -> count(rv) == 5);

		// The date chip opens a pop-up of 3 dates. Picking the third, 2020.06, narrows the list to
		// 2 strategies, writes the date into the chip label and closes the pop-up.
		click(tab, R.id.lin_createtime);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.pop_createtime).getVisibility());
		RecyclerView dates = list(tab, R.id.rv_createtime);
		assertEquals(3, count(dates));
		assertEquals("2020.06", text(row(dates, 2), R.id.tv));
		row(dates, 2).performClick();
		waitFor("the 2020.06 strategies", () -> count(rv) == 2);
		assertEquals("稳健成长2号", text(row(rv, 0), R.id.strategy_name));
		assertEquals("2020.06", text(tab, R.id.tv_createtime));
		assertEquals(View.GONE, tab.findViewById(R.id.pop_createtime).getVisibility());

		// Filters combine: keeping the date 2020.06 and adding the package 价值精选 leaves 1 strategy.
		click(tab, R.id.lin_strategy);
		RecyclerView packages = list(tab, R.id.rv_strategy);
		assertEquals("价值精选", text(row(packages, 1), R.id.tv));
		row(packages, 1).performClick();
		waitFor("the 2020.06 价值精选 strategies", () -> count(rv) == 1);
		assertEquals("价值红利", text(row(rv, 0), R.id.strategy_name));
		assertEquals("价值精选", text(tab, R.id.tv_strategy));

		// the date chip is still picked; picking it again clears the date filter
		click(tab, R.id.lin_createtime);
		// A picked chip is drawn with white text. Clicking it again removes the date filter, so
		// only the package filter remains (2 strategies) and the label goes back to 创建时间.
		assertEquals(Color.WHITE, color(row(dates, 2), R.id.tv));
		row(dates, 2).performClick();
		waitFor("the 价值精选 strategies", () -> count(rv) == 2);
		assertEquals("价值精选A", text(row(rv, 0), R.id.strategy_name));
		assertEquals("创建时间", text(tab, R.id.tv_createtime));
	}

	@Test
	public void aDateChipPickedWhileTheListReloadsStaysPicked() throws Exception {
		View tab = strategiesTab();
		waitFor("the strategy list", () -> count(list(tab, R.id.rv_rtmsg)) == 5);
		click(tab, R.id.lin_createtime);
		View chip = row(list(tab, R.id.rv_createtime), 2);
		// The reply count is taken before two requests are sent, the pull and the chip pick, so
		// the wait below can tell when both replies have been read.
		int replies = replies();
		// the date is picked before the reply to the pull arrives, and that reply brings the chips again
		pull(tab);
		chip.performClick();
		waitFor("both replies", () -> replies() == replies + 2);
		click(tab, R.id.lin_createtime);
		// The pull's reply rebuilds the date chips, so the chip is looked up again. Its white text
		// shows the pick made before that reply survived the rebuild.
		chip = row(list(tab, R.id.rv_createtime), 2);
		assertEquals(Color.WHITE, color(chip, R.id.tv));
		chip.performClick();
		// Clearing that pick restores the label at once, and the full list of 5 then comes back
		// from the network.
		assertEquals("创建时间", text(tab, R.id.tv_createtime));
		waitFor("the whole list", () -> count(list(tab, R.id.rv_rtmsg)) == 5);
	}

	@Test
	public void aStrategyRowOpensItsDetail() throws Exception {
		View tab = strategiesTab();
		RecyclerView rv = list(tab, R.id.rv_rtmsg);
		waitFor("the strategy list", () -> count(rv) == 5);
		// Row 1 opens the detail screen with extras account_type "2" and user_id "770002", and the
		// screen's title is the strategy's name.
		row(rv, 1).performClick();
		Activity detail = next();
		assertTrue(detail instanceof SmartBookInfoActivity);
		assertEquals("2", detail.getIntent().getStringExtra("account_type"));
		assertEquals("770002", detail.getIntent().getStringExtra("user_id"));
		assertEquals("价值精选A", text(detail, R.id.title_textview));
	}

	@Test
	public void backtestShowsFiguresChartAndPagedRecords() throws Exception {
		// on the home tab the member picks the shared live account (type "1"), whose detail offers the backtest
		Activity main = mainScreen("10001");
		View home = tabView(main, SmartBookFragment.class);
		RecyclerView accounts = list(home, R.id.rv);
		waitFor("the account list", () -> count(accounts) == 2);
		click(home, R.id.lin_top);
		row(accounts, 1).performClick();
		assertEquals("1", prefs().getString("ACCOUNT_TYPE", ""));

		View tab = strategiesTab(main);
		RecyclerView rv = list(tab, R.id.rv_rtmsg);
		waitFor("the strategy list", () -> count(rv) == 5);
		row(rv, 0).performClick();
		Activity detail = next();
		// The backtest is reached from the strategy detail through go_strategy, after the shared
		// account (type "1") was chosen on the home tab.
		click(detail, R.id.go_strategy);
		Activity backtest = next();
		assertTrue(backtest instanceof StrategyBacktestingActivity);
		// The title is filled in from the backtest reply, so it is used as the sign that the
		// figures have loaded.
		waitFor("the backtest figures", () -> text(backtest, R.id.title_textview).equals("稳健成长回测"));
		assertEquals("20.04", text(backtest, R.id.tv_total_ratio));
		// The colour helper searches a View, so the activity's decor view is passed in to reach
		// tv_total_ratio.
		assertEquals(Color.parseColor("#ff5151"), color(backtest.getWindow().getDecorView(), R.id.tv_total_ratio));
		assertEquals("回测时间2019-01-02至2020-06-30", text(backtest, R.id.tv_strategy_name));
		assertEquals("1,000,000.00", text(backtest, R.id.tv_principal));
		assertEquals("0.1%", text(backtest, R.id.tv_stamp_duty));
		assertEquals("20.04", text(backtest, R.id.myline_tv));
		assertEquals(12, points(backtest.findViewById(R.id.my_line4)));

		RecyclerView records = (RecyclerView) backtest.findViewById(R.id.news_list);
		waitFor("page 1", () -> count(records) >= 3);
		View first = row(records, 0);
		assertEquals("600276", text(first, R.id.tv_2));
		assertEquals("43,350.00", text(first, R.id.tv_4));
		assertEquals(Color.parseColor("#ff5151"), color(first, R.id.tv_4));
		assertEquals(View.GONE, first.findViewById(R.id.lin_bottom).getVisibility());
		// Clicking a record's top bar expands lin_bottom. The row is fetched again after the click
		// and then shows its 2 trades, the first being a green sell.
		first.findViewById(R.id.lin_top).performClick();
		first = row(records, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.lin_bottom).getVisibility());
		ListView trades = (ListView) first.findViewById(R.id.lv);
		assertEquals(2, trades.getAdapter().getCount());
		// Passing no convertView makes the ListView adapter build a fresh row for each trade that
		// is read.
		View sell = trades.getAdapter().getView(0, null, trades);
		assertEquals("2020-05-26", text(sell, R.id.tv_1));
		assertEquals("卖出", text(sell, R.id.tv_5));
		assertEquals(Color.parseColor("#57b979"), color(sell, R.id.tv_5));
		assertEquals("买入", text(trades.getAdapter().getView(1, null, trades), R.id.tv_5));
		assertEquals("持仓中", text(row(records, 2), R.id.tv_3));

		// scrolling on loads the later pages
		waitFor("all 7 records", () -> {
			// Each poll scrolls to the current last row, which triggers loading the next page;
			// this repeats until all 7 records from the later pages are present.
			row(records, count(records) - 1);
			return count(records) == 7;
		});
		assertEquals("000333", text(row(records, 6), R.id.tv_2));
	}

	@Test
	public void aFilterWithNoMatchingStrategyShowsTheNoDataView() throws Exception {
		View tab = strategiesTab();
		RecyclerView rv = list(tab, R.id.rv_rtmsg);
		waitFor("the strategy list", () -> count(rv) == 5);
		click(tab, R.id.lin_createtime);
		row(list(tab, R.id.rv_createtime), 1).performClick();
		// The date 2020.03 leaves 1 strategy. Adding the package 稳健成长 then matches none, so the
		// no-data view appears and the refresh layout is hidden.
		waitFor("the 2020.03 strategy", () -> count(rv) == 1);
		click(tab, R.id.lin_strategy);
		View noData = tab.findViewById(R.id.pic_nodata);
		row(list(tab, R.id.rv_strategy), 0).performClick();
		waitFor("the no-data view", () -> noData.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab.findViewById(R.id.sr_refresh_rtmsg).getVisibility());
		assertEquals("稳健成长", text(tab, R.id.tv_strategy));

		// clearing the package filter brings the list back
		click(tab, R.id.lin_strategy);
		// Picking the same package again clears the package filter, and the 2020.03 strategy
		// reappears.
		row(list(tab, R.id.rv_strategy), 0).performClick();
		waitFor("the list again", () -> tab.findViewById(R.id.sr_refresh_rtmsg).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, noData.getVisibility());
		assertEquals("趋势动量先锋", text(row(rv, 0), R.id.strategy_name));
	}

	@Test
	public void offlineTheCachedListShows() throws Exception {
		// The first opening, made while the server is up, stores the list. After the server stops,
		// a new opening of the tab shows those 5 cached rows.
		View online = strategiesTab();
		waitFor("the strategy list", () -> count(list(online, R.id.rv_rtmsg)) == 5);
		server.stop();
		View tab = strategiesTab();
		RecyclerView rv = list(tab, R.id.rv_rtmsg);
		waitFor("the cached list", () -> count(rv) == 5);
		assertEquals("稳健成长1号", text(row(rv, 0), R.id.strategy_name));
	}

	@Test
	public void backtestPagePastTheEndStopsLoading() throws Exception {
		// The backtest screen is opened directly with only a TITLE extra, so its requests carry an
		// empty strategy_id, which matches the keys that stored() looks up.
		StrategyBacktestingActivity backtest = (StrategyBacktestingActivity) open(new Intent(app, StrategyBacktestingActivity.class).putExtra("TITLE", "中周期策略回测"));
		RecyclerView records = (RecyclerView) backtest.findViewById(R.id.news_list);
		// Scrolling to the end is repeated until the reply for page 4 has been stored. That reply
		// carries result "2" and adds no rows, so the count stays at 7.
		waitFor("the reply to page 4", () -> {
			if (count(records) > 0) {
				row(records, count(records) - 1);
			}
			return stored(backtest, 4) != null;
		});
		assertEquals("2", new JSONObject(stored(backtest, 4)).getString("result"));
		assertEquals(7, count(records));
		// the last row shown again asks for no page 5
		records.getAdapter().notifyDataSetChanged();
		row(records, 6);
		assertTrue(backtest.requestJson.endsWith("\"page\":4}"));
		assertEquals(7, count(records));
	}

	@Test
	public void aCachedFirstPageWithoutRecordsStillLoadsTheRecords() throws Exception {
		Intent intent = new Intent(app, StrategyBacktestingActivity.class).putExtra("TITLE", "中周期策略回测");
		StrategyBacktestingActivity first = (StrategyBacktestingActivity) open(intent);
		waitFor("the stored page 1", () -> stored(first, 1) != null);
		// The stored reply for page 1 is rewritten with an empty record_list under the same
		// request key. A second opening then finds a cached first page with no records, and it
		// must still fetch the records over the network and close its loading dialog.
		JSONObject empty = new JSONObject(stored(first, 1));
		empty.getJSONObject("data").put("record_list", new JSONArray());
		first.saveLocalData("{\"action\":\"getBackTestDetail\",\"strategy_id\":\"\",\"page\":1}", empty.toString());

		StrategyBacktestingActivity backtest = (StrategyBacktestingActivity) open(intent);
		RecyclerView records = (RecyclerView) backtest.findViewById(R.id.news_list);
		waitFor("the records from the network", () -> count(records) >= 3);
		assertFalse(backtest.loadingDialog.isShowing());
	}

	@Test
	public void aFailedBacktestClosesTheLoadingAndSaysSo() throws Exception {
		// Because the server is stopped before the screen opens, the very first backtest request
		// fails.
		server.stop();
		StrategyBacktestingActivity backtest = (StrategyBacktestingActivity) open(new Intent(app, StrategyBacktestingActivity.class).putExtra("TITLE", "中周期策略回测"));
		waitFor("the loading to close", () -> !backtest.loadingDialog.isShowing());
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	/** Strategy list replies the app has read, from its own log (long replies are logged in parts). */
	private static int replies() {
		// Long replies are logged in several parts, and only a reply's first part starts with
		// {"result", so counting those entries counts each reply once.
		return (int) ShadowLog.getLogsForTag("策略首页 json=").stream().filter(l -> l.msg.startsWith("{\"result\"")).count();
	}

	/** The reply the backtest screen stored for a page, or null. */
	private static String stored(BaseActivity activity, int page) {
		// Stored rows are keyed by the exact request JSON, so the string built here must match the
		// app's request byte for byte. The first match's result is returned, or null if the page
		// was never stored.
		List<LocalData> rows = activity.getLocalDataDao().queryBuilder()
				.where(LocalDataDao.Properties.REQUEST.eq("{\"action\":\"getBackTestDetail\",\"strategy_id\":\"\",\"page\":" + page + "}"))
				.build().list();
		return rows.isEmpty() ? null : rows.get(0).getResult();
	}

}
