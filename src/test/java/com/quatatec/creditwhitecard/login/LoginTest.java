package com.quatatec.creditwhitecard.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.ServerTest;
import com.quatatec.creditwhitecard.utils.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import lender.LenderServer;

public class LoginTest extends ServerTest {

    @Test
    public void knownNumberGoesToPasswordStepUnknownToRegister() {
        LenderServer.addUser(PHONE, PASSWORD);
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(PHONE);
        click(login, R.id.next_login);
        await(() -> login.isFinishing() || org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(PHONE, nextScreen(login, Login2Activity.class).getStringExtra("cellPhone"));

        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13900000000");
        click(login, R.id.next_login);
        await(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
        nextScreen(login, RegisterActivity.class);
    }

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
        await(() -> SPUtil.getBoolean2("Login"));
        assertEquals(PHONE, SPUtil.getString("cellPhone"));
        nextScreen(login, MainActivity.class);
        assertTrue(SPUtil.getBoolean2("Login"));
    }
}
