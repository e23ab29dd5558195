/*
 * Drives the repayment screens against the test lender server and checks what each screen shows,
 * which payment screen each tap opens with which extras, and what the server has recorded. Every
 * test first creates a 1000 order for a signed-in, certified user through openOrder. The delay and
 * payOff helpers then open the extension or pay-off screen and wait for its amount to load. Card
 * payments are checked twice: as the pending entry that submitted reads back, and on a freshly
 * opened order detail screen. The gateway's result is fed in by hand, either to the notify address
 * or to the card screen's handler.
 */
package com.quatatec.creditwhitecard.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quatatec.creditwhitecard.HttpUtils.API;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.ServerTest;
import com.quatatec.creditwhitecard.alipay.WebALiPayActivity;
import com.quatatec.creditwhitecard.lend.TransactionActivity;
import com.quatatec.creditwhitecard.personal.CommonWebActivity;
import com.quatatec.creditwhitecard.qrcode.SaveQrCodeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import lender.LenderServer;

/**
 * Order dates are built from TODAY, so the same expected strings hold whichever day the suite
 * runs.
 */
public class RepaymentTest extends ServerTest {
    private static final LocalDate TODAY = LocalDate.now();
    // A 1000 order: fee 200 (YIELD), extension 100 (EXTEND_YIELD), due on TODAY + 13.
    private static final String DUE = TODAY.plusDays(LenderServer.LEND_DAYS - 1).toString();

    /**
     * The agreement checkbox gates every payment route. The first tap is refused with a toast and
     * starts no screen; after the box is checked, each route carries the extension amount. Card
     * and WeChat are marked with type or refundType "1".
     */
    @Test
    public void delayShowsFeeAndNewDateAndOffersEachPayment() {
        String no = openOrder();
        DelayApplyActivity delay = delay(no);
        assertEquals("100.00", text(delay, R.id.delay_fee_amount));
        // The new due date is the current due date pushed on by EXTEND_DAYS, so it is TODAY +
        // LEND_DAYS - 1 + EXTEND_DAYS.
        assertEquals(TODAY.plusDays(LenderServer.LEND_DAYS - 1 + LenderServer.EXTEND_DAYS).toString(),
                text(delay, R.id.last_delay_date));
        click(delay, R.id.bank_card_rl);
        assertEquals("请勾选同意平台协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(delay).getNextStartedActivity());

        ((CheckBox) delay.findViewById(R.id.check_rb)).setChecked(true);
        click(delay, R.id.bank_card_rl);
        Intent card = nextScreen(delay, PayBankCardActivity.class);
        assertEquals("100.00", card.getStringExtra("alsoMoney"));
        assertEquals("1", card.getStringExtra("type"));
        // The Alipay extra is formatted as "100.0", not the card screen's two-decimal "100.00".
        click(delay, R.id.zhifubao_rl);
        assertEquals("100.0", nextScreen(delay, WebALiPayActivity.class).getStringExtra("amount"));
        click(delay, R.id.weixin_rl);
        assertEquals("1", nextScreen(delay, SaveQrCodeActivity.class).getStringExtra("refundType"));
        click(delay, R.id.delay_protocol);
        assertEquals("延期服务协议", nextScreen(delay, CommonWebActivity.class).getStringExtra("title"));
    }

    /**
     * The pay-off total is the 1000 principal plus the 200 fee. The card screen gets it with type
     * "0", which marks a pay-off, where the extension uses "1".
     */
    @Test
    public void payOffShowsAmountAndOffersEachPayment() {
        String no = openOrder();
        PayLiquidatedDamagesActivity pay = payOff(no);
        assertEquals("交易中", text(pay, R.id.order_status));
        assertEquals("200.00", text(pay, R.id.liquidated_damages));
        click(pay, R.id.bank_card_rl);
        Intent card = nextScreen(pay, PayBankCardActivity.class);
        assertEquals("1200.00", card.getStringExtra("alsoMoney"));
        assertEquals("0", card.getStringExtra("type"));
        // 1200 plus the 0.6% fee, whole yuan.
        click(pay, R.id.zhifubao_rl);
        // 1200 × 0.006 = 7.2, so the Alipay and WeChat screens both receive 1207.0.
        assertEquals("1207.0", nextScreen(pay, WebALiPayActivity.class).getStringExtra("amount"));
        click(pay, R.id.weixin_rl);
        assertEquals("1207.0", nextScreen(pay, SaveQrCodeActivity.class).getStringExtra("amount"));
    }

    /**
     * Choosing a card only submits the payment, so the server holds one pending entry and the
     * order stays in trade until a paid result arrives.
     */
    @Test
    public void cardPayOffIsSubmittedAndStaysUnpaid() {
        String no = openOrder();
        PayLiquidatedDamagesActivity pay = payOff(no);
        click(pay, R.id.bank_card_rl);
        // The card screen is started with the very intent the pay-off screen fired, so it sees the
        // same extras.
        PayBankCardActivity cards = start(PayBankCardActivity.class, nextScreen(pay, PayBankCardActivity.class));
        tapFirstCard(cards, R.id.pay_bank_recyclerView);
        awaitScreen(cards, TransactionActivity.class);
        assertEquals(no + " 0 1200.00", submitted());
        assertEquals("交易中", text(detail(no), R.id.order_detail_status));
    }

    /**
     * The due date is unchanged while the extension payment is pending. It moves only once the
     * notify address receives a paid result for that payment.
     */
    @Test
    public void cardExtensionMovesTheDueDateOncePaid() throws Exception {
        String no = openOrder();
        DelayApplyActivity delay = delay(no);
        ((CheckBox) delay.findViewById(R.id.check_rb)).setChecked(true);
        click(delay, R.id.bank_card_rl);
        PayBankCardActivity cards = start(PayBankCardActivity.class, nextScreen(delay, PayBankCardActivity.class));
        tapFirstCard(cards, R.id.pay_bank_recyclerView);
        awaitScreen(cards, TransactionActivity.class);
        assertEquals(no + " 1 100.00", submitted());
        assertEquals(DUE, text(detail(no), R.id.last_send_date));

        // The gateway's paid result (test only) at the notify address applies the extension.
        String noOrder = LenderServer.pendingPayments().get(0).split(" ")[0];
        String paid = new JSONObject().put("ret_code", "0000").put("no_order", noOrder).toString();
        // The paid JSON is posted to the notify address the way the gateway would post it, and
        // call waits for the reply before the detail screen is reopened.
        call(ok -> Protocol.getInstance().payCard(ok, API.BASE_URL + "balance/notify", paid));
        assertEquals(TODAY.plusDays(LenderServer.LEND_DAYS - 1 + LenderServer.EXTEND_DAYS).toString(),
                text(detail(no), R.id.last_send_date));
    }

    /**
     * With isOrder set, the card list picks a card instead of paying: it returns RESULT_OK with
     * the bank name and the last four digits. Here that is the certified user's ICBC card ending
     * 0001.
     */
    @Test
    public void cardPickedForAnOrderIsReturned() {
        openOrder();
        PayBankCardActivity cards = start(PayBankCardActivity.class, new Intent().putExtra("isOrder", true));
        tapFirstCard(cards, R.id.pay_bank_recyclerView);
        assertEquals(Activity.RESULT_OK, shadowOf(cards).getResultCode());
        assertEquals("中国工商银行", shadowOf(cards).getResultIntent().getStringExtra("bankName"));
        assertEquals("0001", shadowOf(cards).getResultIntent().getStringExtra("suffixBankCardNo"));
    }

    /**
     * Pay source 20 sends pay-off through OtherPayBankCardActivity. The phone-state permission is
     * granted up front, so tapping a card goes straight to the recharge instead of asking for
     * permission.
     */
    @Test
    public void paySource20UnpaidShowsResultAndPostsIt() throws Exception {
        LenderServer.setZhifuPaySource(20);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String no = openOrder();
        PayLiquidatedDamagesActivity pay = payOff(no);
        click(pay, R.id.bank_card_rl);
        OtherPayBankCardActivity cards = start(OtherPayBankCardActivity.class,
                nextScreen(pay, OtherPayBankCardActivity.class));
        tapFirstCard(cards, R.id.bank_card_recyclerView);
        // The gateway's unpaid answer is shown in a dialog, so the test waits for a dialog to be
        // showing before reading its message.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("支付通道不可用，订单未支付", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The unpaid result is taken by the notify address without an error and changes nothing.
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("交易中", text(detail(no), R.id.order_detail_status));

        // The paid result (test only) through the same handler pays the order off.
        JSONObject sign = new JSONObject(ShadowLog.getLogsForTag("json").get(0).msg);
        JSONObject paid = new JSONObject().put("ret_code", "0000").put("result_pay", "SUCCESS")
                .put("no_order", sign.getString("no_order")).put("money_order", sign.getString("money_order"));
        // The handler field is read by reflection so the paid result can be posted as message 1,
        // the same way the gateway's answer reaches the screen.
        java.lang.reflect.Field field = OtherPayBankCardActivity.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        ((Handler) field.get(cards)).obtainMessage(1, paid.toString()).sendToTarget();
        // Idling the main looper runs the posted message before the test checks which screen was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        nextScreen(cards, TransactionActivity.class);
        settle();
        assertFinished();
    }

    /**
     * Without the permission, the first tap only asks for READ_PHONE_STATE. The grant is delivered
     * to onRequestPermissionsResult by hand and starts the recharge; a second tap while that
     * recharge is pending must leave exactly one payment on the server.
     */
    @Test
    public void tapWhileTheRechargeAfterTheGrantIsPendingSendsNoOther() {
        LenderServer.setZhifuPaySource(20);
        PayLiquidatedDamagesActivity pay = payOff(openOrder());
        click(pay, R.id.bank_card_rl);
        OtherPayBankCardActivity cards = start(OtherPayBankCardActivity.class,
                nextScreen(pay, OtherPayBankCardActivity.class));
        tapFirstCard(cards, R.id.bank_card_recyclerView);
        String[] permission = {Manifest.permission.READ_PHONE_STATE};
        assertEquals(permission[0], shadowOf(cards).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        cards.onRequestPermissionsResult(OtherPayBankCardActivity.READ_PHONE_STATE, permission,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ((RecyclerView) cards.findViewById(R.id.bank_card_recyclerView)).getChildAt(0).performClick();
        settle();
        assertEquals(1, LenderServer.pendingPayments().size());
    }

    @Test
    public void alipayPageLoadsAmountWithTheSessionCookie() {
        String no = openOrder();
        WebALiPayActivity page = start(WebALiPayActivity.class, new Intent().putExtra("amount", "1207.0")
                .putExtra("refundType", "0").putExtra("orderNo", no));
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("https://www.app-host.example/xjhsH5/#/repayment?amount=1207.0&refundType=0&orderNo="
                + no + "&canOpen=0", url);
        assertTrue(CookieManager.getInstance().getCookie(url).contains("SESSION="));
    }

    /**
     * The page's WebViewClient handles three kinds of link itself, returning true for each. A copy
     * link puts the text after "content=" on the clipboard. An alipays: link is opened with
     * ACTION_VIEW. A goback link returns to MainActivity and finishes the page.
     */
    @Test
    public void alipayPageLinks() {
        WebALiPayActivity page = start(WebALiPayActivity.class, new Intent().putExtra("amount", "1.0"));
        WebView web = page.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String base = "https://www.app-host.example/xjhsH5/#";

        assertTrue(client.shouldOverrideUrlLoading(web, base + "/type=copy?content=6222000011112222"));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("6222000011112222", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String alipays = "alipays://platformapi/startapp?appId=20000067";
        assertTrue(client.shouldOverrideUrlLoading(web, alipays));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(alipays, view.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, base + "/type=goback"));
        nextScreen(page, MainActivity.class);
        assertTrue(page.isFinishing());
    }

    /**
     * Unlike the Alipay page, the WeChat page URL gets no canOpen parameter.
     */
    @Test
    public void weChatPageLoadsAmountWithTheSessionCookie() {
        String no = openOrder();
        SaveQrCodeActivity page = start(SaveQrCodeActivity.class, new Intent().putExtra("amount", "1207.0")
                .putExtra("refundType", "0").putExtra("orderNo", no));
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(API.WeChatPay + "?amount=1207.0&refundType=0&orderNo=" + no, url);
        assertTrue(CookieManager.getInstance().getCookie(url).contains("SESSION="));
    }

    /** The one payment submitted and not paid, as "orderNo type amount". */
    private static String submitted() {
        assertEquals(1, LenderServer.pendingPayments().size());
        return LenderServer.pendingPayments().get(0).split(" ", 2)[1];
    }

    /** A signed-in, certified user with a 1000 order paid out today. */
    private static String openOrder() {
        signIn();
        LenderServer.certify(PHONE);
        return LenderServer.addOrder(PHONE, 20, 1000, TODAY);
    }

    /**
     * The wait ends once the amount field has text, so the assertion that follows checks the
     * loaded value and not an empty field.
     */
    private static DelayApplyActivity delay(String no) {
        DelayApplyActivity delay = start(DelayApplyActivity.class, new Intent().putExtra("orderNo", no));
        await(() -> text(delay, R.id.amount_reimburse).length() > 0);
        assertEquals("100.00", text(delay, R.id.amount_reimburse));
        return delay;
    }

    /**
     * The pay-off screen is opened with type "1" and checked to show the full 1200.00 before it is
     * returned.
     */
    private static PayLiquidatedDamagesActivity payOff(String no) {
        PayLiquidatedDamagesActivity pay = start(PayLiquidatedDamagesActivity.class,
                new Intent().putExtra("orderNo", no).putExtra("type", "1"));
        await(() -> text(pay, R.id.amount_reimburse).length() > 0);
        assertEquals("1200.00", text(pay, R.id.amount_reimburse));
        return pay;
    }

    /**
     * The wait ends once the order number field ends with this order's number, so the fields read
     * afterwards belong to the loaded order.
     */
    private static OrderDetailActivity detail(String no) {
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("orderNo", no));
        await(() -> text(detail, R.id.order_detail_number).endsWith(no));
        return detail;
    }

    /**
     * The test waits until the list has an adapter and at least one row. After the first row is
     * clicked, idling the main looper runs whatever the click posted.
     */
    private static void tapFirstCard(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The in-progress tab is empty and the history tab shows the order as finished. */
    private static void assertFinished() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_tab2);
        View processing = fragment(main, ProcessingOrderFragment.class).getView();
        await(() -> processing.findViewById(R.id.empty_rl).getVisibility() == View.VISIBLE);
        ((TabLayout) main.findViewById(R.id.toolbar_tab)).getTabAt(1).select();
        RecyclerView history = fragment(main, HistoryOrderFragment.class).getView().findViewById(R.id.history_rl);
        await(() -> history.getChildCount() == 1);
        assertEquals("已完成", ((TextView) history.getChildAt(0).findViewById(R.id.state)).getText().toString());
    }
}
