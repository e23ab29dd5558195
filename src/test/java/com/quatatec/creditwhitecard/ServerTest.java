package com.quatatec.creditwhitecard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.OkManager;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.utils.SPUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.Dispatcher;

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
     * Lets the test's last requests finish, so that no reply reaches the next test.
     */
    @After
    public void finishRequests() {
        settle();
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
        call(ok -> Protocol.getInstance().login(ok, PHONE, PASSWORD));
        SPUtil.saveboolean("Login", true);
        SPUtil.saveString("cellPhone", PHONE);
    }

    /**
     * Binds one more debit card of the signed-in user, which becomes the default one.
     */
    protected static void addCard(String cardNo) {
        call(ok -> Protocol.getInstance().addNewBankCard(ok, cardNo, null, null));
    }

    /**
     * Runs one Protocol call, waits for its success and answers its first model (or null).
     */
    protected static Object call(Consumer<HttpOK> request) {
        Object[] result = new Object[2];
        request.accept(new HttpOK() {
            @Override
            public void onSuccess(BaseModel model, String path) {
                List<?> list = model == null ? null : model.getProperties();
                result[0] = list == null || list.isEmpty() ? null : list.get(0);
                result[1] = path;
            }

            @Override
            public void onError(String path, String message) {
                throw new AssertionError(path + ": " + message);
            }
        });
        await(() -> result[1] != null);
        return result[0];
    }

    /**
     * Waits until no request of the app is in flight and its replies are handled.
     */
    protected static void settle() {
        Dispatcher dispatcher = OkManager.getClient().dispatcher();
        await(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /**
     * MainActivity's page of the given type, or a page's own page of it.
     */
    protected static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    return f;
                }
            }
            if (type.isInstance(page)) {
                return page;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the activity to open a screen and checks it by class.
     */
    protected static Intent awaitScreen(Activity activity, Class<?> expected) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return nextScreen(activity, expected);
    }

    /**
     * The screen started for a result, taken off both lists of started screens.
     */
    protected static Intent startedForResult(Activity activity) {
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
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
