/*
 * Drives the borrowing flow against the in-process LenderServer: the home tab's offer, the order
 * confirmation screen with its fee figures, card choice, agreement dialog and order placing, and
 * also binding a credit card and reading an agreement. Each test first sets server state, such as
 * sign-in, certification, extra cards, open orders or flags, then builds the screen and waits for
 * what it loads. openConfirm recreates what the borrow step leaves behind: the saved amount, the
 * location permission and a location fix. The confirmation screen can then be built directly,
 * while openAgreements and openOrders reach the agreement dialog and the server's order list.
 */
package com.quatatec.creditwhitecard.lend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.ServerTest;
import com.quatatec.creditwhitecard.limit.UpLimitActivity;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.ListData;
import com.quatatec.creditwhitecard.models.OrderList;
import com.quatatec.creditwhitecard.order.PayBankCardActivity;
import com.quatatec.creditwhitecard.personal.CertificationActivity;
import com.quatatec.creditwhitecard.utils.SPUtil;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import lender.LenderServer;

public class BorrowTest extends ServerTest {

    /**
     * Before sign-in, each of the three home entries opens its own screen, and borrowing opens
     * login. After sign-in, borrowing stops at certification until the server certifies the phone,
     * and only then reaches the order confirmation, with the shown amount saved.
     */
    @Test
    public void homeTabShowsOfferAndBorrowLeadsToLoginCertificationOrOrder() {
        MainActivity main = start(MainActivity.class);
        // The offer comes from the server, so the test waits for the amount before it reads the
        // 14-day term.
        await(() -> "1000".equals(text(main, R.id.home_amount)));
        assertEquals("借款期限14天", text(main, R.id.home_days));
        click(main, R.id.borrow_bt);
        nextScreen(main, LoginActivity.class);
        click(main, R.id.up_limit_rl);
        nextScreen(main, UpLimitActivity.class);
        click(main, R.id.lend_money_rl);
        nextScreen(main, LendMoneyActivity.class);

        signIn();
        click(main, R.id.borrow_bt);
        awaitScreen(main, CertificationActivity.class);
        LenderServer.certify(PHONE);
        click(main, R.id.borrow_bt);
        awaitScreen(main, OrderConfirmActivity.class);
        // openConfirm saves the same key and value, so the other tests build the confirmation in
        // the state this path leaves.
        assertEquals("1000", SPUtil.getString("amount"));
    }

    /**
     * Checks the figures for a 1000 loan with a 200 fee, that a card picked in PayBankCardActivity
     * replaces the default one, and that the order placed on the server carries the picked card.
     */
    @Test
    public void orderConfirmShowsTermsAndPlacesOrderOnChosenCard() {
        signIn();
        LenderServer.certify(PHONE);
        // a second debit card, which becomes the default
        call(ok -> Protocol.getInstance().addNewBankCard(ok, "6228" + PHONE + "0003", null, null));
        OrderConfirmActivity confirm = openConfirm().get();
        // The card added just before, ending 0003, is the one shown until another is picked.
        await(() -> "中国农业银行（0003）".equals(text(confirm, R.id.order_bank)));
        assertEquals("确认领钱", text(confirm, R.id.bind_or_sell));
        assertEquals("1000.00", text(confirm, R.id.load_money));
        assertEquals("200.00", text(confirm, R.id.service_amount));
        assertEquals("1000", text(confirm, R.id.arrive_amount));
        // 1200.00 is what falls due: the 1000.00 borrowed plus the 200.00 service fee. The full
        // 1000 arrives because the fee is not taken up front here.
        assertEquals("1200.00", text(confirm, R.id.remaining_amount));
        // The 14-day term counts today as day one, so the due date is today plus 13.
        assertEquals(LocalDate.now().plusDays(13).toString(), text(confirm, R.id.expire_date));

        click(confirm, R.id.rl_bank);
        // The bank row is expected to start the card picker for a result, not as a plain screen.
        Intent picker = startedForResult(confirm);
        assertEquals(PayBankCardActivity.class.getName(), picker.getComponent().getClassName());
        // The result carries only the bank name and the last four digits, which the screen joins
        // as name（suffix）.
        shadowOf(confirm).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("bankName", "中国工商银行").putExtra("suffixBankCardNo", "0001"));
        assertEquals("中国工商银行（0001）", text(confirm, R.id.order_bank));

        // The button, which now reads 确认领钱, opens a dialog that lists the agreements sent by the
        // server, with the loan agreement first.
        LinearLayout titles = openAgreements(confirm).findViewById(R.id.agree_protocol);
        assertEquals(3, titles.getChildCount());
        assertEquals("《借款协议》", ((TextView) titles.getChildAt(0)).getText().toString());
        // Paying in the dialog places the order and returns to the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_order).performClick();
        awaitScreen(confirm, MainActivity.class);
        // The order is read back from the server, so the 0001 suffix shows that the picked card
        // was sent and not the 0003 default.
        ListData order = openOrders().get(0);
        assertEquals(1000, order.getAmount());
        assertEquals("0001", order.creditSuffixBankCardNo);
    }

    /**
     * With the server flag set to "1", the 200.00 fee comes off the payout. So 1000 − 200 = 800.00
     * arrives, and only the 1000.00 principal is due instead of 1200.00.
     */
    @Test
    public void feeTakenUpFrontLowersWhatArrivesNotWhatIsDue() {
        LenderServer.setIsKan("1");
        signIn();
        LenderServer.certify(PHONE);
        OrderConfirmActivity confirm = openConfirm().get();
        // The fee appearing shows that the server's figures are on screen.
        await(() -> !text(confirm, R.id.service_amount).isEmpty());
        assertEquals("800.00", text(confirm, R.id.arrive_amount));
        assertEquals("1000.00", text(confirm, R.id.remaining_amount));
    }

    /**
     * An uncertified user has no credit card, so the button leads to binding one. After the screen
     * is destroyed and three seconds pass, nothing may be left scheduled on the main looper.
     */
    @Test
    public void withoutCreditCardTheButtonBindsOne() {
        signIn();
        ActivityController<OrderConfirmActivity> controller = openConfirm();
        OrderConfirmActivity confirm = controller.get();
        await(() -> !text(confirm, R.id.service_amount).isEmpty());
        assertEquals("绑定信用卡", text(confirm, R.id.bind_or_sell));
        click(confirm, R.id.bind_or_sell);
        nextScreen(confirm, BindCreditCardActivity.class);
        // Taking the screen through pause, stop and destroy is what must end any location work it
        // started.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // no client locates on
    }

    /**
     * Location is not granted here, so building the screen starts the permission screen, and the
     * denial is fed to that screen directly.
     */
    @Test
    public void locationDeniedWhileTheButtonStillBindsKeepsTheOrderClosed() {
        signIn();
        LenderServer.certify(PHONE);
        SPUtil.saveString("amount", "1000");
        OrderConfirmActivity confirm;
        synchronized (LenderServer.class) { // the server answers nothing until the block ends
            confirm = Robolectric.buildActivity(OrderConfirmActivity.class).setup().get();
            // Without the permission, setup starts PermissionActivity as the next activity, and it
            // is built from that same intent.
            Activity ask = Robolectric.buildActivity(PermissionActivity.class,
                    shadowOf(confirm).getNextStartedActivity()).setup().get();
            // The permission screen receives request code 1 with coarse location denied.
            ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    new int[]{PackageManager.PERMISSION_DENIED});
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(confirm.findViewById(R.id.bind_or_sell).isEnabled()); // binding needs no location
        }
        // Once the lock is released, the server's reply turns the button into the order button.
        // With location denied, that button must stay disabled.
        await(() -> "确认领钱".equals(text(confirm, R.id.bind_or_sell)));
        assertFalse(confirm.findViewById(R.id.bind_or_sell).isEnabled());
    }

    @Test
    public void orderRefusedWhileAnotherIsOpenToastsAndStays() {
        signIn();
        LenderServer.certify(PHONE);
        // An open 500 order created today makes the server refuse a second order.
        LenderServer.addOrder(PHONE, 20, 500, LocalDate.now());
        OrderConfirmActivity confirm = openConfirm().get();
        await(() -> text(confirm, R.id.order_bank).contains("0001"));
        // The pay button is pressed on the dialog returned by openAgreements.
        openAgreements(confirm).findViewById(R.id.pay_order).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您有未完成的订单", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog is closed
        // A refusal keeps the user on the confirmation screen and leaves the server with one
        // order.
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertEquals(1, openOrders().size());
    }

    /**
     * Typing 16 digits groups them in fours, so "6258123456789012" becomes "6258 1234 5678 9012".
     * The next button stays disabled until a bank is chosen.
     */
    @Test
    public void bindCreditCardFormatsNumberPicksBankAndBinds() {
        signIn();
        BindCreditCardActivity bind = start(BindCreditCardActivity.class);
        EditText number = bind.findViewById(R.id.card_no);
        number.setText("6258123456789012");
        assertEquals("6258 1234 5678 9012", number.getText().toString());
        assertFalse(bind.findViewById(R.id.next).isEnabled());

        click(bind, R.id.select_card);
        Intent pick = startedForResult(bind);
        // The bank list is built from the intent the bind screen started, as the system would
        // build it.
        TheCardBankActivity banks = start(TheCardBankActivity.class, pick);
        ListView list = banks.findViewById(R.id.bank_list);
        await(() -> list.getAdapter() != null);
        int row = 6; // the bank list from the server: 6258 招商银行 (credit) is the seventh row
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Tapping a row finishes the list screen. Its result code and intent are then handed to
        // the bind screen by hand.
        assertTrue(banks.isFinishing());
        shadowOf(bind).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("招商银行", text(bind, R.id.card_name));
        assertTrue(bind.findViewById(R.id.next).isEnabled());

        click(bind, R.id.next);
        // A successful bind finishes the screen and shows a toast.
        await(bind::isFinishing);
        assertEquals("绑定信用卡成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedAgreementListLeavesTheDialogWithoutTitles() {
        // With the agreement list endpoint taken down, the dialog has no titles, yet paying still
        // places the order and returns to the main screen.
        LenderServer.takeDown("agreement/list");
        signIn();
        LenderServer.certify(PHONE);
        OrderConfirmActivity confirm = openConfirm().get();
        await(() -> text(confirm, R.id.order_bank).contains("0001"));
        Dialog dialog = openAgreements(confirm);
        assertEquals(0, ((LinearLayout) dialog.findViewById(R.id.agree_protocol)).getChildCount());
        dialog.findViewById(R.id.pay_order).performClick();
        awaitScreen(confirm, MainActivity.class);
    }

    @Test
    public void agreementTitleOpensItsText() {
        signIn();
        LenderServer.certify(PHONE);
        OrderConfirmActivity confirm = openConfirm().get();
        await(() -> text(confirm, R.id.order_bank).contains("0001"));
        LinearLayout titles = openAgreements(confirm).findViewById(R.id.agree_protocol);
        // The second title is the extension agreement. Its screen puts the text into the WebView
        // through loadDataWithBaseURL, which the shadow records.
        titles.getChildAt(1).performClick();
        AgreementActivity agreement = start(AgreementActivity.class, nextScreen(confirm, AgreementActivity.class));
        WebView web = agreement.findViewById(R.id.webView);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("展期服务协议", text(agreement, R.id.title_bar_title));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("每次展期7天"));
    }

    /** Builds the order confirmation as borrowing does: the amount saved, location allowed and fixed. */
    private static ActivityController<OrderConfirmActivity> openConfirm() {
        // This is the amount the first test shows borrowing saves from the home screen.
        SPUtil.saveString("amount", "1000");
        // With coarse location already granted, the screen does not start the permission screen,
        // unlike the location-denied test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // A last known network fix gives the screen a location without any location updates.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // setup takes the screen through create, start and resume before it is returned.
        return Robolectric.buildActivity(OrderConfirmActivity.class).setup();
    }

    /**
     * The dialog is whichever one was shown last, so the click must show it before this returns.
     */
    private static Dialog openAgreements(OrderConfirmActivity confirm) {
        click(confirm, R.id.bind_or_sell);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the orders from the server through the app's own client, so the check does not depend
     * on how the lists render.
     */
    private static List<ListData> openOrders() {
        return ((OrderList) call(ok -> Protocol.getInstance().getOrderList(ok, 1, 1))).getListData();
    }
}
