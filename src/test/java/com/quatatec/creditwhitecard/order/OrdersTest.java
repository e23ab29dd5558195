/*
 * Checks the orders tab, its processing and history lists, the order detail screen and the delay
 * screen against orders added to LenderServer. Lists are read through their RecyclerView adapters.
 * Rows are found only after a forced measure and layout, because nothing draws them in the test.
 * Paging is driven by synthetic touch events on PullToRefreshScrollView: drag scrolls to the end
 * being pulled and sends the gesture, and pull adds the release and idles the main looper.
 * historyOnPageOne sets up two pages of history, and pagesOnAfterAFailedPull checks that paging
 * goes on after a request fails.
 */
package com.quatatec.creditwhitecard.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quatatec.creditwhitecard.HttpUtils.OkManager;
import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.ServerTest;
import com.quatatec.creditwhitecard.models.ListData;
import com.quatatec.creditwhitecard.pulltorefresh.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;

import lender.LenderServer;

public class OrdersTest extends ServerTest {
    /**
     * Read once when the class loads, and every order date and expected date is counted from it.
     */
    private static final LocalDate TODAY = LocalDate.now();
    // The oldest of the orders of historyOnPageOne, the one on page 2.
    private static final String OLDEST = "申请时间：" + TODAY.minusDays(30 + LenderServer.PAGE_SIZE);

    @Test
    public void ordersTabListsBothKindsAndRowOpensDetail() {
        signIn();
        LenderServer.certify(PHONE);
        // Two orders: a status-20 order of 1000 from today, which the processing list shows, and a
        // status-51 order of 500 from 30 days back, which the history list shows.
        String open = LenderServer.addOrder(PHONE, 20, 1000, TODAY);
        LenderServer.addOrder(PHONE, 51, 500, TODAY.minusDays(30));
        MainActivity main = ordersTab();
        RecyclerView processing = main.findViewById(R.id.processing_rl);
        await(() -> count(processing) == 1);
        // The tab's pages belong to the orders tab, not to the screen.
        assertEquals(fragment(main, OrderFragment.class),
                fragment(main, ProcessingOrderFragment.class).getParentFragment());
        assertEquals("交易中", text(processing, 0, R.id.state));
        // ¥1200.00 is the amount due: the 1000 borrowed plus the 200 fee.
        assertEquals("¥1200.00", text(processing, 0, R.id.amount_tv));
        assertEquals("到期日期：" + TODAY.plusDays(13), text(processing, 0, R.id.last_time));
        row(processing, 0).performClick();
        assertEquals(open, nextScreen(main, OrderDetailActivity.class).getStringExtra("orderNo"));

        RecyclerView history = showHistory(main);
        await(() -> count(history) == 1);
        assertEquals("已完成", text(history, 0, R.id.state));
        // Finished rows are disabled, so they open no detail screen.
        assertFalse(row(history, 0).isEnabled());
    }

    /**
     * With no orders, each list hides its pull view and shows its own empty state.
     */
    @Test
    public void emptyListsShowTheirEmptyState() {
        signIn();
        MainActivity main = ordersTab();
        Fragment processing = fragment(main, ProcessingOrderFragment.class);
        await(() -> processing.getView().findViewById(R.id.empty_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, processing.getView().findViewById(R.id.pulltorefreshview).getVisibility());
        showHistory(main);
        View history = fragment(main, HistoryOrderFragment.class).getView();
        await(() -> history.findViewById(R.id.empty_rl).getVisibility() == View.VISIBLE);
        assertEquals("暂无历史订单", ((TextView) history.findViewById(R.id.empty_tv)).getText().toString());
    }

    /**
     * A fresh 1000 order shows as trading, applied for today and due today plus 13, paid to the
     * first card. More toggles the breakdown, and both buttons pass the order number on, with
     * pay-off type "1" here and "2" in the overdue test.
     */
    @Test
    public void detailShowsOpenOrderAndLeadsToDelayAndPayOff() {
        signIn();
        LenderServer.certify(PHONE);
        String no = LenderServer.addOrder(PHONE, 20, 1000, TODAY);
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("orderNo", no));
        TextView status = detail.findViewById(R.id.order_detail_status);
        await(() -> status.getText().toString().equals("交易中"));
        assertEquals("1000.00", text(detail, R.id.to_book_value));
        assertEquals(TODAY.toString(), text(detail, R.id.date_of_apply));
        assertEquals(TODAY.plusDays(13).toString(), text(detail, R.id.last_send_date));
        assertEquals("中国工商银行（0001)", text(detail, R.id.debit_card));
        View breakdown = detail.findViewById(R.id.default_ll);
        click(detail, R.id.more);
        assertEquals(View.VISIBLE, breakdown.getVisibility());
        click(detail, R.id.more);
        assertEquals(View.GONE, breakdown.getVisibility());

        click(detail, R.id.daley_bt);
        assertEquals(no, nextScreen(detail, DelayApplyActivity.class).getStringExtra("orderNo"));
        click(detail, R.id.cancel_bt);
        Intent payOff = nextScreen(detail, PayLiquidatedDamagesActivity.class);
        assertEquals(no, payOff.getStringExtra("orderNo"));
        assertEquals("1", payOff.getStringExtra("type"));
    }

    @Test
    public void pullUpPagesOnAndStopsAfterTheLastPage() {
        // The first pull-up loads page 2, whose only row is OLDEST. The footer is hidden again
        // afterwards.
        MainActivity main = historyOnPageOne();
        RecyclerView history = main.findViewById(R.id.history_rl);
        PullToRefreshScrollView pull = pullView(main, HistoryOrderFragment.class);
        pull(pull, -400);
        await(() -> lastRow(history).equals(OLDEST));
        assertFalse(pull.isFooterShown());

        // More orders on the server: any request now would change the list.
        for (int i = 0; i < LenderServer.PAGE_SIZE + 1; i++) {
            // These are dated 1 to PAGE_SIZE + 1 days back, newer than every row shown, so a fresh
            // request would change page 1 as well.
            LenderServer.addOrder(PHONE, 51, 100, TODAY.minusDays(1 + i));
        }
        int shown = count(history);
        pull(pull, -400);
        assertFalse(pull.isFooterShown());
        // Child 2 is the footer, which says there is no more data. The settle and the unchanged
        // count and last row show that no request went out.
        assertEquals("没有更多数据了", ((TextView) pull.getChildAt(2)).getText().toString());
        settle();
        assertEquals(View.VISIBLE, pull.getVisibility());
        assertEquals(shown, count(history));
        assertEquals(OLDEST, lastRow(history));
    }

    @Test
    public void pullDownRefreshesPageOneAndHidesTheHeader() {
        MainActivity main = historyOnPageOne();
        RecyclerView history = main.findViewById(R.id.history_rl);
        PullToRefreshScrollView pull = pullView(main, HistoryOrderFragment.class);
        pull(pull, -400);
        await(() -> lastRow(history).equals(OLDEST));

        // Dragging 400 px down from the top shows the header with its release text. Releasing
        // reloads page 1, which holds PAGE_SIZE rows and no longer ends at OLDEST.
        drag(pull, 400);
        assertTrue(pull.isHeaderShown());
        assertEquals("松开刷新", ((TextView) pull.getChildAt(0)).getText().toString());
        pull.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 500));
        await(() -> count(history) == LenderServer.PAGE_SIZE && !lastRow(history).equals(OLDEST));
        assertFalse(pull.isHeaderShown());
    }

    @Test
    public void historyPagesOnAfterAFailedPullAndFromPageOneWhenShownAgain() {
        // Tab index 1 is history, and its page 2 holds only OLDEST.
        pagesOnAfterAFailedPull(historyOnPageOne(), HistoryOrderFragment.class, R.id.history_rl, 1, OLDEST);
    }

    @Test
    public void processingPagesOnAfterAFailedPullAndFromPageOneWhenShownAgain() {
        signIn();
        LenderServer.certify(PHONE);
        // PAGE_SIZE + 1 orders dated from today back to today − PAGE_SIZE, so page 2 holds only
        // the oldest.
        for (int i = 0; i <= LenderServer.PAGE_SIZE; i++) {
            LenderServer.addOrder(PHONE, 20, 100, TODAY.minusDays(i));
        }
        MainActivity main = ordersTab();
        RecyclerView processing = main.findViewById(R.id.processing_rl);
        await(() -> count(processing) == LenderServer.PAGE_SIZE);
        pagesOnAfterAFailedPull(main, ProcessingOrderFragment.class, R.id.processing_rl, 0,
                "申请时间：" + TODAY.minusDays(LenderServer.PAGE_SIZE));
    }

    @Test
    public void reusedRowTakesItsOwnOrdersState() {
        // A holder first bound to a status-51 order, the kind the history list disables, is
        // rebound to status 22 and must come back enabled at full alpha.
        OrderListAdapter adapter = new OrderListAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(order(51), order(22)));
        OrderListAdapter.OrderListViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertTrue(holder.itemView.isEnabled());
        assertEquals(1f, holder.itemView.getAlpha(), 0);
    }

    @Test
    public void overdueOrderShowsDaysAndFeeAndDelayCountsFromToday() {
        signIn();
        LenderServer.certify(PHONE);
        String no = LenderServer.addOrder(PHONE, 20, 1000, TODAY);
        // Due on day 14 (TODAY + 13); 20 days on it is 7 days overdue.
        LenderServer.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(20)));
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("orderNo", no));
        TextView status = detail.findViewById(R.id.order_detail_status);
        await(() -> status.getText().toString().startsWith("已逾期"));
        assertEquals("已逾期7天", status.getText().toString());
        // The fee is 70.00 for 7 days, which is 10.00 a day on 1000. 1270.00 is 1000 + 200 + 70.
        assertEquals("70.00", ((TextView) detail.findViewById(R.id.abandoned_amount)).getText().toString());
        assertEquals("1270.00元", ((TextView) detail.findViewById(R.id.pay_amount)).getText().toString());
        click(detail, R.id.cancel_bt);
        assertEquals("2", nextScreen(detail, PayLiquidatedDamagesActivity.class).getStringExtra("type"));

        click(detail, R.id.daley_bt);
        DelayApplyActivity delay = start(DelayApplyActivity.class, nextScreen(detail, DelayApplyActivity.class));
        TextView date = delay.findViewById(R.id.last_delay_date);
        await(() -> date.getText().length() > 0);
        // The new due date counts EXTEND_DAYS from the device's today, not from the server clock
        // moved 20 days ahead.
        assertEquals(LocalDate.now().plusDays(LenderServer.EXTEND_DAYS).toString(), date.getText().toString());
        assertEquals("70.00", ((TextView) delay.findViewById(R.id.abandoned_amount)).getText().toString());
        // 170.00 is the 70.00 overdue fee plus 100.00.
        assertEquals("170.00", ((TextView) delay.findViewById(R.id.amount_reimburse)).getText().toString());
    }

    /** Two pages of finished orders, the history tab showing page 1. */
    private static MainActivity historyOnPageOne() {
        signIn();
        LenderServer.certify(PHONE);
        // PAGE_SIZE + 1 status-51 orders dated 30 to 30 + PAGE_SIZE days back. Page 1 shows the
        // newest PAGE_SIZE, which leaves OLDEST for page 2.
        for (int i = 0; i < LenderServer.PAGE_SIZE + 1; i++) {
            LenderServer.addOrder(PHONE, 51, 100, TODAY.minusDays(30 + i));
        }
        MainActivity main = ordersTab();
        RecyclerView history = showHistory(main);
        await(() -> count(history) == LenderServer.PAGE_SIZE);
        return main;
    }

    /**
     * A pull-up that finds no server ends the pull, the next one appends page 2, and showing the
     * tab again starts from page 1.
     */
    private static void pagesOnAfterAFailedPull(MainActivity main, Class<? extends Fragment> type, int listId,
                                                int tab, String oldest) {
        RecyclerView list = main.findViewById(listId);
        PullToRefreshScrollView pull = pullView(main, type);
        // The server address is saved so it can be restored. Pointing at port 1 makes the pull-up
        // request fail.
        String server = System.getProperty(OkManager.SERVER_SETTING);
        System.setProperty(OkManager.SERVER_SETTING, "http://127.0.0.1:1"); // nothing listens there
        pull(pull, -400);
        settle();
        // Restored before the next pull, so that pull reaches the server again.
        System.setProperty(OkManager.SERVER_SETTING, server);
        // The failed request must still end the pull and hide the footer, and it must not use up
        // page 2.
        assertFalse(pull.isFooterShown());
        pull(pull, -400);
        // The retry appends page 2, giving PAGE_SIZE + 1 rows with the oldest last.
        await(() -> count(list) == LenderServer.PAGE_SIZE + 1);
        assertEquals(oldest, lastRow(list));

        TabLayout tabs = main.findViewById(R.id.toolbar_tab);
        // 1 − tab selects the other tab, swapping 0 and 1. Selecting the original tab again must
        // reload the list from page 1.
        tabs.getTabAt(1 - tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        tabs.getTabAt(tab).select();
        await(() -> count(list) == LenderServer.PAGE_SIZE);
    }

    /**
     * Gives the adapter just what it binds: the status and the two dates as ISO text.
     */
    private static ListData order(int status) {
        ListData order = new ListData();
        order.orderStatus = status;
        order.orderTime = order.scheduleRefundDate = TODAY.toString();
        return order;
    }

    private static String lastRow(RecyclerView list) {
        return text(list, count(list) - 1, R.id.apply_time);
    }

    private static MainActivity ordersTab() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_tab2);
        return main;
    }

    private static RecyclerView showHistory(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.toolbar_tab);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.history_rl);
    }

    private static PullToRefreshScrollView pullView(MainActivity main, Class<? extends Fragment> type) {
        return fragment(main, type).getView().findViewById(R.id.pulltorefreshview);
    }

    /**
     * The arguments are downTime, eventTime, action, x, y and metaState, and only the action and y
     * vary here.
     */
    private static MotionEvent event(int action, float y) {
        return MotionEvent.obtain(0, 0, action, 0, y, 0);
    }

    /** Scrolls to the end the pull starts from and drags dy pixels from y=100. */
    private static void drag(PullToRefreshScrollView view, int dy) {
        // A negative dy pulls up, so the scroll view goes to its bottom. A positive dy pulls down
        // from its top.
        view.getChildAt(1).scrollTo(0, dy < 0 ? 100000 : 0); // header, scroll view, footer
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100));
        // The first move is taken from the scroll view, the second one pulls.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100 + dy));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100 + dy));
    }

    /**
     * Releases where the drag ended, then idles the main looper so the pull's handling runs.
     */
    private static void pull(PullToRefreshScrollView view, int dy) {
        drag(view, dy);
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100 + dy));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(RecyclerView list) {
        // The list has no adapter until the first reply arrives, so that counts as zero rows and
        // awaits can poll from the start.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // Nothing lays the list out in the test, so it is measured and laid out at 1080 by 4000
        // px. Without this, findViewByPosition finds no row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
