package com.quatatec.creditwhitecard.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatatec.creditwhitecard.HttpUtils.OkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lender.LenderServer;

/**
 * The start command (see README): starts the lender server stand-in, points the app at it through
 * the "lender.server" setting, launches the manifest's launcher activity under Robolectric and
 * follows the screens it opens by itself, then prints the screen it reached and what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        String server = LenderServer.start(Integer.getInteger("lender.port", 0));
        System.setProperty(OkManager.SERVER_SETTING, server);
        System.out.println("Lender server stand-in at " + server);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            Activity screen = start(Class.forName(info.activityInfo.name), launch);
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                screen = start(Class.forName(next.getComponent().getClassName()), next);
            }
            List<String> texts = new ArrayList<>();
            collectTexts(screen.getWindow().getDecorView(), texts);
            System.out.println("Reached " + screen.getClass().getSimpleName() + ", showing: " + texts);
        } finally {
            LenderServer.stop();
        }
    }

    /**
     * Builds the screen and lets it run for a few seconds, so its server replies and timers arrive.
     */
    private static Activity start(Class<?> screen, Intent intent) throws InterruptedException {
        System.out.println("Opening " + screen.getSimpleName());
        Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
