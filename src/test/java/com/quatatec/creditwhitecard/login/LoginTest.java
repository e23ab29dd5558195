/*
 * Drives the sign-in, registration, password reset, password change and sign-out screens against
 * LenderServer. It checks the Login flag, the saved phone and the session cookie each of them
 * leaves. Codes are taken from the server as it issues them: lastGraphicCode for the picture in
 * the code dialog and lastSmsCode for the text message. other() turns either into a wrong code.
 * pictureCode has to succeed before any SMS code exists, because a wrong picture code leaves the
 * server with no SMS code.
 */
package com.quatatec.creditwhitecard.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.creditwhitecard.HttpUtils.cookie.CookieUtil;
import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.ServerTest;
import com.quatatec.creditwhitecard.personal.SettingActivity;
import com.quatatec.creditwhitecard.utils.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lender.LenderServer;

public class LoginTest extends ServerTest {

    /**
     * The phone step asks the server whether the number is known. A known number goes on to the
     * password step with the number passed along, and an unknown one goes to registration.
     */
    @Test
    public void knownNumberGoesToPasswordStepUnknownToRegister() {
        LenderServer.addUser(PHONE, PASSWORD);
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(PHONE);
        click(login, R.id.next_login);
        assertEquals(PHONE, awaitScreen(login, Login2Activity.class).getStringExtra("cellPhone"));

        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13900000000");
        click(login, R.id.next_login);
        awaitScreen(login, RegisterActivity.class);
    }

    /**
     * A wrong password shows a toast and leaves the user signed out. The right one sets the Login
     * flag, saves the phone and opens the main screen.
     */
    @Test
    public void passwordSignsInOrToastsWhenWrong() {
        LenderServer.addUser(PHONE, PASSWORD);
        Login2Activity login = start(Login2Activity.class, new Intent().putExtra("cellPhone", PHONE));
        EditText password = login.findViewById(R.id.et_paw);
        password.setText("wrong");
        click(login, R.id.login_bt);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        password.setText(PASSWORD);
        click(login, R.id.login_bt);
        await(() -> SPUtil.getBooleanOrFalse("Login"));
        assertEquals(PHONE, SPUtil.getString("cellPhone"));
        nextScreen(login, MainActivity.class);
    }

    @Test
    public void registerSignsUpAndSignsIn() {
        RegisterActivity register = start(RegisterActivity.class, new Intent().putExtra("cellPhone", PHONE));
        // The right picture code closes the dialog and makes the server issue an SMS code, which
        // is then typed back.
        Dialog dialog = pictureCode(register, true);
        await(() -> !dialog.isShowing() && LenderServer.lastSmsCode(PHONE) != null);
        type(register, R.id.et_code, LenderServer.lastSmsCode(PHONE));
        type(register, R.id.setting_paw, PASSWORD);
        click(register, R.id.register_bt);
        awaitScreen(register, MainActivity.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(SPUtil.getBooleanOrFalse("Login"));
        assertEquals(PHONE, SPUtil.getString("cellPhone"));
        // Signing up also signs in and stores a session cookie.
        assertTrue(CookieUtil.getCookie().startsWith("SESSION="));
    }

    @Test
    public void wrongPictureOrSmsCodeToastsAndSignsNobodyUp() {
        RegisterActivity register = start(RegisterActivity.class, new Intent().putExtra("cellPhone", PHONE));
        // A wrong picture code keeps the dialog open and sends no SMS. The same dialog then takes
        // the right code.
        Dialog dialog = pictureCode(register, false);
        await(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertNull(LenderServer.lastSmsCode(PHONE));

        type(dialog, R.id.code, LenderServer.lastGraphicCode());
        dialog.findViewById(R.id.next_code).performClick();
        await(() -> LenderServer.lastSmsCode(PHONE) != null);
        // An SMS code that differs in its first digit must block registration: no screen opens and
        // the Login flag stays false.
        type(register, R.id.et_code, other(LenderServer.lastSmsCode(PHONE)));
        type(register, R.id.setting_paw, PASSWORD);
        click(register, R.id.register_bt);
        await(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).peekNextStartedActivity());
        assertFalse(SPUtil.getBooleanOrFalse("Login"));
    }

    @Test
    public void forgottenPasswordIsResetThenSignsInWithTheNewOne() {
        LenderServer.addUser(PHONE, PASSWORD);
        Login2Activity login = start(Login2Activity.class, new Intent().putExtra("cellPhone", PHONE));
        // The forgotten-password link opens the reset screen titled 找回密码, and resetting the
        // password signs in directly.
        click(login, R.id.forget_tv);
        ForgetPawActivity forget = start(ForgetPawActivity.class, nextScreen(login, ForgetPawActivity.class));
        assertEquals("找回密码", ((TextView) forget.findViewById(R.id.title)).getText().toString());
        pictureCode(forget, true);
        await(() -> LenderServer.lastSmsCode(PHONE) != null);
        type(forget, R.id.et_code, LenderServer.lastSmsCode(PHONE));
        type(forget, R.id.setting_paw, "newpass1");
        click(forget, R.id.new_login);
        awaitScreen(forget, MainActivity.class);
        assertTrue(SPUtil.getBooleanOrFalse("Login"));
        assertTrue(CookieUtil.getCookie().startsWith("SESSION="));
    }

    @Test
    public void settingsOpenThePasswordChangeForTheSignedInPhone() {
        signIn();
        SettingActivity setting = start(SettingActivity.class);
        // The intent goes in a one-element array because the lambda may only write through an
        // effectively final holder.
        Intent[] change = new Intent[1];
        // The phone comes from the info reply, which nothing on screen shows: tap until it is in.
        await(() -> {
            click(setting, R.id.change_password);
            change[0] = nextScreen(setting, ForgetPawActivity.class);
            return PHONE.equals(change[0].getStringExtra("cellPhone"));
        });
        ForgetPawActivity forget = start(ForgetPawActivity.class, change[0]);
        // Opened from settings, the same screen is titled 修改密码 and names the phone the SMS is sent
        // to.
        assertEquals("修改密码", ((TextView) forget.findViewById(R.id.title)).getText().toString());
        assertEquals("短信验证码发送至" + PHONE, ((TextView) forget.findViewById(R.id.sms_tv)).getText().toString());
    }

    @Test
    public void signOutClearsFlagsAndCookieAndShowsLogin() {
        signIn();
        SettingActivity setting = start(SettingActivity.class);
        // Signing out clears the Login flag, empties the cookie and opens login.
        click(setting, R.id.sign_out);
        awaitScreen(setting, LoginActivity.class);
        assertFalse(SPUtil.getBooleanOrFalse("Login"));
        assertEquals("", CookieUtil.getCookie());
    }

    /** Opens the picture-code dialog, waits for Glide to show the picture and sends the code. */
    private static Dialog pictureCode(Activity screen, boolean right) {
        click(screen, R.id.getCode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView picture = dialog.findViewById(R.id.get_imgCode);
        await(() -> picture.getDrawable() != null);
        // The code is read only once the picture shows, so it belongs to that picture.
        String code = LenderServer.lastGraphicCode();
        type(dialog, R.id.code, right ? code : other(code));
        dialog.findViewById(R.id.next_code).performClick();
        return dialog;
    }

    /** A code of the same length that differs in its first digit. */
    private static String other(String code) {
        // A leading '1' becomes '2' and any other first character becomes '1', so the result
        // always differs: "1234" gives "2234" and "5678" gives "1678". An empty code throws.
        return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
    }

    /**
     * There are two overloads because Activity and Dialog each declare their own findViewById.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }
}
