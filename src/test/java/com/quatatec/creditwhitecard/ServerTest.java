package com.quatatec.creditwhitecard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.OkManager;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.utils.SPUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import lender.LenderServer;

/**
 * Runs the app against the lender server stand-in, reached through the lender.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "secret1";

    @BeforeClass
    public static void startServer() {
        System.setProperty(OkManager.SERVER_SETTING, LenderServer.start(0));
    }

    @AfterClass
    public static void stopServer() {
        LenderServer.stop();
    }

    @Before
    public void resetServer() {
        LenderServer.reset();
    }

    /**
     * Runs the main looper until condition holds; server replies arrive on it from OkHttp's threads.
     */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Signs PHONE in as the app does: a server session and the "Login" flag.
     */
    protected static void signIn() {
        LenderServer.addUser(PHONE, PASSWORD);
        final boolean[] done = new boolean[1];
        Protocol.getInstance().login(new HttpOK() {
            @Override
            public void onSuccess(BaseModel baseModel, String msg) {
                done[0] = true;
            }

            @Override
            public void onError(String code, String message) {
                throw new AssertionError(message);
            }
        }, PHONE, PASSWORD);
        await(() -> done[0]);
        SPUtil.saveboolean("Login", true);
        SPUtil.saveString("cellPhone", PHONE);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The screen the activity opened last, checked by class.
     */
    protected static Intent nextScreen(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }
}
