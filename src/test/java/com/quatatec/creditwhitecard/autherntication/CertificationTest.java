/*
 * Walks the certification flow against the lender server. It starts with the overview screen,
 * whose rows follow usersInfo/authInfo and block later steps until earlier ones are done. It then
 * covers each step: ID card scan and OCR, binding a receiving card with an SMS code, the face
 * photo, the operator check through a WebView with a contacts upload, and Zhima credit through its
 * callback. Tests set up server state with signIn, addCard, call, ocr and the server's switches,
 * and drive screens by clicks and hand-fed activity results. Most steps then read authInfo back to
 * see what the server recorded.
 */
package com.quatatec.creditwhitecard.autherntication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.megvii.idcardlib.IDCardScanActivity;
import com.quatatec.creditwhitecard.HttpUtils.API;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.ServerTest;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.AuthInfo;
import com.quatatec.creditwhitecard.models.OcrIdCard;
import com.quatatec.creditwhitecard.order.OtherPayBankCardActivity;
import com.quatatec.creditwhitecard.order.PayBankCardActivity;
import com.quatatec.creditwhitecard.personal.CertificationActivity;
import com.quatatec.creditwhitecard.personal.MyBankCardActivity;
import com.quatatec.creditwhitecard.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import lender.LenderServer;
import okhttp3.HttpUrl;

public class CertificationTest extends ServerTest {
    /**
     * The card number is "6222" followed by the 11-digit phone and "0001", 19 digits in all; the
     * server accepts this prefix, unlike the "9999" one used later.
     */
    private static final String CARD = "6222" + PHONE + "0001";

    @Test
    public void overviewShowsEachStepFromAuthInfo() {
        signIn();
        addCard(CARD);
        // addCard supplies the bank-card step and this callback with task T1 supplies the operator
        // step, leaving the face and Zhima steps undone.
        call(ok -> Protocol.getInstance().tongdunCallback(ok, API.BASE_URL + "tongdun/callback?task_id=T1"));
        CertificationActivity overview = start(CertificationActivity.class);
        // Row texts change only once the authInfo reply has arrived, so the test waits on one of
        // the finished rows.
        await(() -> "已认证".equals(text(overview, R.id.go_certification4)));
        assertEquals("已认证", text(overview, R.id.go_certification3));
        assertEquals("去认证", text(overview, R.id.go_certification1));
        assertEquals("去认证", text(overview, R.id.go_certification2));
        assertEquals(overview.getResources().getColor(R.color.complete),
                ((TextView) overview.findViewById(R.id.go_certification4)).getCurrentTextColor());
        assertEquals(overview.getResources().getColor(R.color.common_color),
                ((TextView) overview.findViewById(R.id.go_certification1)).getCurrentTextColor());
        // Rows for finished steps are disabled, so a click cannot reopen them.
        assertFalse(overview.findViewById(R.id.bind_card_rl).isEnabled());
        assertFalse(overview.findViewById(R.id.operator_rl).isEnabled());

        click(overview, R.id.certification_rl);
        // The overview passes its auth flags on to the face screen as extras.
        Intent face = nextScreen(overview, FaceRecognitionActivity.class);
        assertTrue(face.getBooleanExtra("isHasOperAuth", false));
        assertFalse(face.getBooleanExtra("isHasZhimaAuth", true));
    }

    @Test
    public void laterStepFirstToastsTheMissingEarlierStep() {
        signIn();
        // The controller is kept so that later pause().resume() calls make the screen ask for the
        // status again; the awaits after them depend on that refresh.
        ActivityController<CertificationActivity> controller =
                Robolectric.buildActivity(CertificationActivity.class).setup();
        CertificationActivity overview = controller.get();
        // Waits for the first replies, so the clicks below meet a loaded status and not an empty
        // one.
        settle();
        // With no card bound, all three later rows show the same toast. The gates run in order:
        // card, then face, then operator.
        for (int row : new int[]{R.id.certification_rl, R.id.operator_rl, R.id.zhima_rl}) {
            click(overview, row);
            assertEquals("请先绑定收款卡", ShadowToast.getTextOfLatestToast());
        }
        click(overview, R.id.bind_card_rl);
        nextScreen(overview, VerifiedCertificationActivity.class);

        // The card is bound straight through Protocol, not through the screen, and the resume then
        // picks up the new status.
        addCard(CARD);
        controller.pause().resume();
        await(() -> "已认证".equals(text(overview, R.id.go_certification4)));
        for (int row : new int[]{R.id.operator_rl, R.id.zhima_rl}) {
            click(overview, row);
            assertEquals("请先进行人脸识别", ShadowToast.getTextOfLatestToast());
        }

        // ocr gives the user an identity that verifyIdCard needs; the face test below shows a
        // photo check failing without one.
        ocr();
        call(ok -> Protocol.getInstance().verifyIdCard(ok, Base64.encodeToString(image(Color.GRAY), Base64.DEFAULT)));
        controller.pause().resume();
        await(() -> "已认证".equals(text(overview, R.id.go_certification1)));
        click(overview, R.id.zhima_rl);
        assertEquals("请先进行运营商认证", ShadowToast.getTextOfLatestToast());
        click(overview, R.id.operator_rl);
        nextScreen(overview, OperatorCertificationActivity.class);
    }

    @Test
    public void failedRepliesLeaveRowsIdleAndTheBackDialogWithoutAmount() {
        // Taking both paths down makes their requests fail. The overview gets no status, so no row
        // click opens a screen.
        LenderServer.takeDown("usersInfo/authInfo");
        LenderServer.takeDown("overview/globalInfo");
        signIn();
        CertificationActivity overview = start(CertificationActivity.class);
        settle();
        for (int row : new int[]{R.id.certification_rl, R.id.bind_card_rl, R.id.operator_rl, R.id.zhima_rl}) {
            click(overview, row);
        }
        assertNull(shadowOf(overview).getNextStartedActivity());

        // globalInfo is also down here, so the back dialog's warning carries no amount.
        VerifiedCertificationActivity id = start(VerifiedCertificationActivity.class);
        settle();
        click(id, R.id.title_bar_iv1);
        assertEquals("您的预付款额度，需认证领取，退出认证领取失败",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv1)).getText().toString());
    }

    @Test
    public void unauthorizedReplyClearsLoginAndOpensLogin() {
        // The server has no session for this flag. Its unauthorized reply makes the app clear
        // "Login" and open LoginActivity.
        SPUtil.saveboolean("Login", true); // flag left over, but no server session
        CertificationActivity overview = start(CertificationActivity.class);
        awaitScreen(overview, LoginActivity.class);
        assertFalse(SPUtil.getBooleanOrFalse("Login"));
    }

    @Test
    public void idCardScanOcrConfirmAndOnToCardBinding() {
        signIn();
        // With the camera permission already granted, clicking a card side starts the scanner
        // straight away instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        VerifiedCertificationActivity id = start(VerifiedCertificationActivity.class);
        click(id, R.id.idcard_front);
        Intent front = startedForResult(id);
        assertEquals(IDCardScanActivity.class.getName(), front.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(IDCardScanActivity.class, front).setup().get();
        // Because the scanner ends at once, both scan results below are fed to the screen by hand.
        assertTrue(scanner.isFinishing()); // the licence is refused
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());

        // The front result (side 0) carries both the card image and the portrait. The back result
        // (side 1) below carries only the card image. Once both are in, the screen's OCR request
        // fills in the name and ID number.
        shadowOf(id).receiveResult(front, Activity.RESULT_OK, new Intent().putExtra("side", 0)
                .putExtra("idcardImg", image(Color.BLUE)).putExtra("portraitImg", image(Color.RED)));
        click(id, R.id.idcard_opposite);
        Intent back = startedForResult(id);
        assertEquals(1, back.getIntExtra("side", 0));
        shadowOf(id).receiveResult(back, Activity.RESULT_OK,
                new Intent().putExtra("side", 1).putExtra("idcardImg", image(Color.GREEN)));
        await(() -> !text(id, R.id.et_name).isEmpty());
        // An 18-character ID number: 17 digits, then a digit or X.
        assertTrue(text(id, R.id.et_idcard).matches("\\d{17}[\\dX]"));

        // Next opens a confirm dialog that repeats the recognised name; its jump button goes on to
        // card binding.
        click(id, R.id.next);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(text(id, R.id.et_name), ((TextView) confirm.findViewById(R.id.tv1)).getText().toString());
        confirm.findViewById(R.id.jump).performClick();
        nextScreen(id, BindReceiptCardActivity.class);
    }

    @Test
    public void bindReceivingCardWithSmsCodeAndResend() {
        signIn();
        OcrIdCard identity = ocr();
        BindReceiptCardActivity bind = start(BindReceiptCardActivity.class);
        await(() -> identity.getName().equals(text(bind, R.id.name)));
        assertEquals(identity.getId_card_number(), text(bind, R.id.idcard));
        assertEquals(PHONE + "@163.com", text(bind, R.id.et_email));

        EditText number = bind.findViewById(R.id.bind_card_number);
        number.setText("9999" + PHONE + "0001"); // unknown bank prefix: 10047
        // The code request checks the card first, so the unknown prefix ends in a toast instead of
        // an SMS.
        click(bind, R.id.getCode);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该银行卡暂不支持", ShadowToast.getTextOfLatestToast());

        number.setText(CARD);
        click(bind, R.id.getCode);
        View getCode = bind.findViewById(R.id.getCode);
        // The code button stays disabled while its countdown runs, which shows the code request
        // went through.
        await(() -> !getCode.isEnabled());
        String first = LenderServer.lastSmsCode(PHONE);
        // 61 seconds of looper time carry the countdown past its end, so the button comes back
        // with the resend label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重发验证码", text(bind, R.id.getCode));
        click(bind, R.id.getCode);
        await(() -> !getCode.isEnabled());
        assertNotEquals(first, LenderServer.lastSmsCode(PHONE)); // a new code was sent

        ((EditText) bind.findViewById(R.id.phone_code)).setText(LenderServer.lastSmsCode(PHONE));
        // Bind becomes enabled only once both the card number and the code are filled in.
        assertTrue(bind.findViewById(R.id.bind).isEnabled());
        click(bind, R.id.bind);
        // A successful bind leads on to the face step.
        awaitScreen(bind, FaceRecognitionActivity.class);
        assertEquals("绑收款卡成功", ShadowToast.getTextOfLatestToast());
        assertTrue(authInfo().isHasBankAuth());
    }

    @Test
    public void paySourceDecidesBindingAndWhereAnAddedCardLeads() {
        signIn();
        ocr();
        // Pay source 20 lets the bind go through without an SMS code. Pay source 30, set below,
        // changes where an order's new card leads.
        LenderServer.setZhifuPaySource(20);
        BindReceiptCardActivity bind = addCard(new Intent(), CARD);
        assertEquals(View.GONE, bind.findViewById(R.id.bind_rl).getVisibility()); // no SMS code
        awaitScreen(bind, FaceRecognitionActivity.class);
        assertEquals("绑收款卡成功", ShadowToast.getTextOfLatestToast());

        // These extras mark the bind as part of order LD1; under source 20 it leads to
        // OtherPayBankCardActivity with the order number.
        Intent forOrder = new Intent().putExtra("chooseAdd", true).putExtra("orderNo", "LD1").putExtra("isOrder", true);
        bind = addCard(forOrder, "6228" + PHONE + "0002");
        assertEquals("LD1", awaitScreen(bind, OtherPayBankCardActivity.class).getStringExtra("orderNo"));

        LenderServer.setZhifuPaySource(30);
        // Under source 30 the same order extras lead to PayBankCardActivity with "other" set to
        // "1" instead.
        bind = addCard(forOrder, "6217" + PHONE + "0003");
        assertEquals("1", awaitScreen(bind, PayBankCardActivity.class).getStringExtra("other"));
        // isAdd turns the screen into plain card adding: it gets its own title, and the bind
        // returns to MyBankCardActivity.
        bind = addCard(new Intent().putExtra("isAdd", true), "6225" + PHONE + "0004");
        assertEquals("添加银行卡", text(bind, R.id.title_bar_title));
        awaitScreen(bind, MyBankCardActivity.class);
    }

    @Test
    public void facePhotoCheckedThenOperatorStep() {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FaceRecognitionActivity face = start(FaceRecognitionActivity.class);
        // No OCR has happened yet, so the server has no identity to compare the photo with, and no
        // screen opens.
        takePhoto(face);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先完成身份证识别", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(face).getNextStartedActivity());

        ocr();
        takePhoto(face);
        Intent operator = awaitScreen(face, OperatorCertificationActivity.class);
        assertEquals("人脸识别成功", ShadowToast.getTextOfLatestToast());
        // The operator screen learns through an extra that the Zhima step is still open.
        assertFalse(operator.getBooleanExtra("isHasZhimaAuth", true));
        assertTrue(authInfo().isHasFaceAuth());
    }

    @Test
    public void operatorUploadsContactsAndPostsCallbackThenZhima() {
        signIn();
        // READ_CONTACTS is not granted, so the screen shows a dialog, and its i_see button sends
        // the user back home.
        OperatorCertificationActivity denied = start(OperatorCertificationActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.i_see).performClick();
        nextScreen(denied, MainActivity.class); // no contacts permission: back home

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        OperatorCertificationActivity operator = start(OperatorCertificationActivity.class);
        WebView web = operator.findViewById(R.id.webView);
        assertEquals(API.SHUJUMOHE, shadowOf(web).getLastLoadedUrl());
        // Navigating to the tongdun callback is caught by the client, which returns true and then
        // opens the Zhima step.
        assertTrue(shadowOf(web).getWebViewClient()
                .shouldOverrideUrlLoading(web, API.BASE_URL + "tongdun/callback?task_id=T1"));
        awaitScreen(operator, ZhiMaCertificationActivity.class);
        assertEquals("运营商认证完成", ShadowToast.getTextOfLatestToast());
        AuthInfo info = authInfo();
        // The server recorded both the operator step and the contacts upload.
        assertTrue(info.isHasOperAuth() && info.isHasUserAddressBook());
    }

    @Test
    public void zhimaLoadsAuthAddressAndPostsItsCallback() {
        signIn();
        ZhiMaCertificationActivity zhima = start(ZhiMaCertificationActivity.class);
        WebView web = zhima.findViewById(R.id.webView);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The Zhima page address carries its callback address as the "callback" query parameter.
        // Passing that address to the client triggers the same catch and post.
        String callback = HttpUrl.parse(shadowOf(web).getLastLoadedUrl()).queryParameter("callback");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        awaitScreen(zhima, MainActivity.class);
        assertEquals("芝麻信用认证完成", ShadowToast.getTextOfLatestToast());
        assertTrue(authInfo().isHasZhimaAuth());
    }

    /** Opens the bind screen with extras once its server data is in, enters the card and binds. */
    private static BindReceiptCardActivity addCard(Intent extras, String cardNo) {
        BindReceiptCardActivity bind = start(BindReceiptCardActivity.class, extras);
        // The name field fills only after the server reply arrives, so the card number is typed
        // into a loaded screen.
        await(() -> !text(bind, R.id.name).isEmpty());
        ((EditText) bind.findViewById(R.id.bind_card_number)).setText(cardNo);
        assertTrue(bind.findViewById(R.id.bind).isEnabled());
        click(bind, R.id.bind);
        return bind;
    }

    private static void takePhoto(FaceRecognitionActivity face) {
        // Clearing toasts first means the await after a photo sees only this attempt's toast.
        ShadowToast.reset();
        click(face, R.id.take_photo);
        Intent camera = startedForResult(face);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An image-capture result is read from the Bitmap in the "data" extra, so a small bitmap
        // is all the camera reply needs.
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.YELLOW);
        shadowOf(face).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /** A real PNG of one colour. */
    private static byte[] image(int color) {
        // A 48 by 32 bitmap of one colour; PNG is lossless, so the quality value of 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Gives the signed-in user an identity, as the ID card screen's OCR call does. */
    private static OcrIdCard ocr() {
        // The three images are Base64 encoded as the OCR request takes them: front, back and
        // portrait.
        String front = Base64.encodeToString(image(Color.BLUE), Base64.DEFAULT);
        String back = Base64.encodeToString(image(Color.GREEN), Base64.DEFAULT);
        String head = Base64.encodeToString(image(Color.RED), Base64.DEFAULT);
        // call answers the reply's first model, which for OCR is the recognised identity.
        return (OcrIdCard) call(ok -> Protocol.getInstance().ocrIdCard(ok, front, back, head));
    }

    private static AuthInfo authInfo() {
        // Reads the server's current auth flags, so a test can check what a screen caused on the
        // server.
        return (AuthInfo) call(ok -> Protocol.getInstance().authInfo(ok));
    }
}
