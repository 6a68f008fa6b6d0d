package com.jalneno.baijiacaifu.smartbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import backend.BackendServer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The news tab (RealInfoFragment) and the news detail (HeadLineInfoActivity). Seed: 8 items, 3 a page, newest first. */
public class NewsTest extends AppTest {
	static final String NEWEST = "08:45   隔夜美股三大指数收涨，A50期指小幅高开。";
	static final String OLDEST = "08:30   央行今日开展500亿元7天期逆回购操作，中标利率持平。";

	@Test
	public void newsTabListsTheNewsUnderADateHeaderPerDay() throws Exception {
		Activity main = newsTab();
		String today = LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE);
		RecyclerView list = main.findViewById(R.id.rv_rtmsg);
		assertEquals(NEWEST, content(list, 0));
		assertEquals("阅  12", ((TextView) row(list, 0).findViewById(R.id.tv_read)).getText().toString());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_headline_header_view).getVisibility());
		assertTrue(header(list, 0).startsWith(today + " 星期"));
		// two items of one day: the first carries the header, the second none
		String day2 = header(list, 1);
		assertTrue(!day2.startsWith(today));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_headline_header_view).getVisibility());
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.tv_headline_header_view).getVisibility());

		// the pinned header shows the day at the top, pushed up by the next day's header, then takes it over
		waitFor("rows to scroll", () -> list.getAdapter().getItemCount() == 6);
		TextView pinned = main.findViewById(R.id.tv_headline_header_view);
		assertEquals(today, pinned.getText().toString());
		scroll(list, row(list, 1).getTop() - pinned.getHeight() / 2);
		assertEquals(today, pinned.getText().toString());
		assertTrue(pinned.getTranslationY() < 0);
		scroll(list, pinned.getHeight());
		assertEquals(day2.split(" ")[0], pinned.getText().toString());
		assertEquals(0f, pinned.getTranslationY(), 0f);
	}

	@Test
	public void scrollingPagesOnUntilAPagePastTheEnd() throws Exception {
		Activity main = newsTab();
		RecyclerView list = main.findViewById(R.id.rv_rtmsg);
		toEnd(list, 8);
		assertEquals(OLDEST, content(list, 7));
		// the page after the oldest item answers "2": paging ends, the list stays
		assertEquals(1, replies("\"result\":\"2\""));
		int asked = requests();
		scroll(list, -100000);
		scroll(list, 100000);
		assertEquals(asked, requests());
		assertEquals(8, list.getAdapter().getItemCount());
	}

	@Test
	public void aFailedLoadMoreKeepsTheListAndAsksAgainLater() throws Exception {
		Activity main = newsTab();
		RecyclerView list = main.findViewById(R.id.rv_rtmsg);
		waitFor("the second page", () -> list.getAdapter().getItemCount() == 6);
		server.stop();
		int asked = requests();
		// the failed page is asked again when the list is scrolled down to its end again
		waitFor("a second try", () -> {
			scroll(list, -100000);
			scroll(list, 100000);
			return requests() >= asked + 2;
		});
		assertEquals(6, list.getAdapter().getItemCount());
		server = BackendServer.start();
		waitFor("the page once the server is back", () -> {
			scroll(list, -100000);
			scroll(list, 100000);
			return list.getAdapter().getItemCount() == 8;
		});
		// the page may have come after the last scroll, below the rows shown
		scroll(list, 100000);
		assertEquals(OLDEST, content(list, 7));
	}

	@Test
	public void tabTapAndPullRefreshTheFirstPage() throws Exception {
		Activity main = newsTab();
		RecyclerView list = main.findViewById(R.id.rv_rtmsg);
		waitFor("the second page", () -> list.getAdapter().getItemCount() == 6);
		readFirst(list);
		// after a page was added, the fresh page 1 replaces the list
		click(main, R.id.layout_home);
		click(main, R.id.layout_real_info);
		waitFor("the fresh first page", () -> list.getAdapter().getItemCount() < 8 && "阅  13".equals(firstRead(list)));
		assertEquals(NEWEST, content(list, 0));
		// after the end, page 1 replaces the list and scrolling pages on again
		toEnd(list, 8);
		click(main, R.id.layout_home);
		click(main, R.id.layout_real_info);
		waitFor("the first page again", () -> list.getAdapter().getItemCount() < 8);
		toEnd(list, 8);

		readFirst(list);
		SwipeRefreshLayout swipe = pull(main.getWindow().getDecorView());
		waitFor("the pulled first page", () -> list.getAdapter().getItemCount() < 8 && "阅  14".equals(firstRead(list)));
		assertTrue(!swipe.isRefreshing());
		toEnd(list, 8);
	}

	@Test
	public void aFailedPullStopsTheSpinnerAndSaysSo() throws Exception {
		Activity main = newsTab();
		RecyclerView list = main.findViewById(R.id.rv_rtmsg);
		toEnd(list, 8);
		server.stop();
		SwipeRefreshLayout swipe = pull(main.getWindow().getDecorView());
		waitFor("the spinner to stop", () -> !swipe.isRefreshing());
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(8, list.getAdapter().getItemCount());
	}

	@Test
	public void offlineTheCachedFirstPageShows() throws Exception {
		Activity main = newsTab();
		RecyclerView list = main.findViewById(R.id.rv_rtmsg);
		waitFor("the second page", () -> list.getAdapter().getItemCount() == 6);
		server.stop();

		launch();
		Activity again = next();
		click(again, R.id.layout_real_info);
		RecyclerView cached = again.findViewById(R.id.rv_rtmsg);
		waitFor("the cached page", () -> cached.getAdapter() != null && cached.getAdapter().getItemCount() == 3);
		assertEquals(NEWEST, content(cached, 0));
	}

	@Test
	public void theCachedFirstPageIsReplacedByTheFreshFirstPage() throws Exception {
		Activity main = newsTab();
		toEnd(main.findViewById(R.id.rv_rtmsg), 8);
		int firstPages = replies("\"data_id\":\"5008\"");

		// the next launch shows the stored first page, then the network's first page replaces it (the tab tap
		// refreshes the earlier screen's list too), and scrolling pages on
		launch();
		Activity again = next();
		click(again, R.id.layout_real_info);
		RecyclerView list = again.findViewById(R.id.rv_rtmsg);
		waitFor("both fresh first pages", () -> replies("\"data_id\":\"5008\"") == firstPages + 2);
		waitFor("all 8 rows", () -> {
			scroll(list, 100000);
			return list.getAdapter().getItemCount() == 8;
		});
		scroll(list, 100000);
		assertEquals(OLDEST, content(list, 7));
		scroll(list, -100000);
		assertEquals(NEWEST, content(list, 0));
	}

	@Test
	public void aFailedDetailClosesTheLoadingAndSaysSo() throws Exception {
		Activity main = newsTab();
		server.stop();
		assertTrue(row(main.findViewById(R.id.rv_rtmsg), 0).performClick());
		HeadLineInfoActivity detail = (HeadLineInfoActivity) next();
		waitFor("the loading to close", () -> !detail.loadingDialog.isShowing());
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, detail.findViewById(R.id.scrollview).getVisibility());
	}

	@Test
	public void aRowOpensTheNewsDetail() throws Exception {
		Activity main = newsTab();
		RecyclerView list = main.findViewById(R.id.rv_rtmsg);
		String date = header(list, 0).split(" ")[0];
		assertTrue(row(list, 0).performClick());
		Activity detail = next();
		assertTrue(detail instanceof HeadLineInfoActivity);
		assertEquals("5008", detail.getIntent().getStringExtra("DATA_ID"));
		waitFor("the detail", () -> detail.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
		assertEquals("头条要闻", text(detail, R.id.title_textview));
		assertEquals("阅  13", text(detail, R.id.tv_number));
		assertEquals(date + "  08:45", text(detail, R.id.tv_time));
		assertEquals("08:45   隔夜美股三大指数收涨，纳指涨逾1%。富时中国A50指数期货小幅高开，市场预期今日A股有望延续震荡走势。",
				text(detail, R.id.tv_content));
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("event News_Details_Open")));
		click(detail, R.id.title_left_btn);
		assertTrue(detail.isFinishing());
	}

	/** Starts the app logged in and taps the news tab until its first page shows. */
	private Activity newsTab() throws Exception {
		Activity main = mainScreen("10001");
		click(main, R.id.layout_real_info);
		RecyclerView list = main.findViewById(R.id.rv_rtmsg);
		waitFor("the first page", () -> list.getAdapter().getItemCount() >= 3 && row(list, 2) != null);
		return main;
	}

	/** Opens the first row's detail and closes it again (the server counts the reading). */
	private void readFirst(RecyclerView list) throws Exception {
		list.scrollToPosition(0);
		idle();
		assertTrue(row(list, 0).performClick());
		Activity detail = next();
		waitFor("the detail", () -> detail.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
		click(detail, R.id.title_left_btn);
	}

	/**
	 * Scrolls to the end until the list holds all rows and the page past them has been answered: paging is over. A
	 * reply still on its way would otherwise be taken by the paging that a following refresh starts.
	 */
	private void toEnd(RecyclerView list, int count) throws Exception {
		int ends = replies("\"result\":\"2\"");
		waitFor(count + " rows and the reply past the end", () -> {
			scroll(list, 100000);
			return list.getAdapter().getItemCount() == count && replies("\"result\":\"2\"") > ends;
		});
	}

	/** Scrolls as a finger would: a touch first stops any running smooth scroll. */
	private void scroll(RecyclerView list, int dy) {
		list.stopScroll();
		list.scrollBy(0, dy);
		idle();
	}

	private View row(RecyclerView list, int position) {
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		return holder == null ? null : holder.itemView;
	}

	private String firstRead(RecyclerView list) {
		View first = row(list, 0);
		return first == null ? null : ((TextView) first.findViewById(R.id.tv_read)).getText().toString();
	}

	private String content(RecyclerView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.tv_1)).getText().toString();
	}

	private String header(RecyclerView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.tv_headline_header_view)).getText().toString();
	}

	/** News list requests the app has built, from its own log. */
	private int requests() {
		return (int) ShadowLog.getLogsForTag("TAG").stream().filter(l -> l.msg.startsWith("资讯请求=")).count();
	}

	private int replies(String part) {
		return (int) ShadowLog.getLogsForTag("TAG").stream().filter(l -> l.msg.startsWith("资讯 json=") && l.msg.contains(part)).count();
	}

}
