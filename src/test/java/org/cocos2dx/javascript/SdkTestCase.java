/*
 * Base class for the SDK tests. Before each test it starts a fresh SdkServer with APP_KEY, points
 * UrlConfig at it, resets static state left by earlier tests and builds AppActivity through
 * Robolectric. After each test it stops the server. await loops by idling the main looper and
 * sleeping until a condition holds. awaitJs, awaitDialog and initGame build on it by reading the
 * bridge's log and the latest dialog.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.dalterio.framework.config.UrlConfig;
import com.dalterio.module.core.config.SdkConfig;
import com.dalterio.module.pay.BillingService;
import com.dalterio.server.SdkServer;

import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the SDK server replacement on a free port and the game's AppActivity, as the game starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected static final String APP_KEY = "game-app-key";

    protected SdkServer server;

    protected AppActivity activity;

    @Before
    public void startGame() throws Exception {
        server = new SdkServer(APP_KEY);
        // UrlConfig gets the server's address before the activity is built, so anything the
        // activity sends already goes to this test's server.
        UrlConfig.setServer(server.start());
        // Both values are static and outlive a test. Without this reset, a token or paid flag from
        // an earlier test would change login and pay answers.
        SdkConfig.accountToken = null;
        BillingService.setPaid(false);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Runs the main looper, where the SDK's answers arrive, until the condition holds (10 s at most). */
    protected void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The condition is checked before each idle, so one that already holds returns at
            // once. Otherwise the test fails after 10 s instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the server and network threads time to deliver between idles.
            Thread.sleep(10);
        }
    }

    /** Waits for a script starting with the prefix to reach the game's JavaScript, and returns it. */
    protected String awaitJs(final String prefix) throws Exception {
        final String[] found = new String[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans the whole log on every call and keeps the last match, so the newest script
                // with the prefix is returned. A matching script logged earlier in the same test
                // also counts.
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
                    if (item.msg.startsWith(prefix)) {
                        found[0] = item.msg;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    protected Dialog awaitDialog() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest dialog may already be dismissed, so only a dialog that is still
                // showing ends the wait.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    protected void initGame() throws Exception {
        RastarGameSDK.init(APP_KEY);
        // Only a successful init ends the wait, so each test starts with the SDK initialized.
        awaitJs("rastarGameNative.initComplete(\"success\")");
    }
}
