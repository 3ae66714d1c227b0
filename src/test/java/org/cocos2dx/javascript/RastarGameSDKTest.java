/*
 * Exercises each entry point of RastarGameSDK against SdkServer and the stub bridge. Each test
 * calls initGame, makes one call, then waits with awaitJs for the script handed to evalString and
 * compares its text. Some tests also check what the server or BillingService recorded. Dialogs are
 * driven by clicking their views once awaitDialog returns them, and started activities are read
 * from Robolectric's shadow of the activity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalterio.framework.config.UrlConfig;
import com.dalterio.module.core.SdkManager;
import com.dalterio.module.core.config.SdkConfig;
import com.dalterio.module.pay.BillingService;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Jobs 1-9: the game's JavaScript calls RastarGameSDK, and each answer is read at evalString.
 */
public class RastarGameSDKTest extends SdkTestCase {

    @Test
    public void initSucceedsWithTheAppKeyAndFailsWithAnother() throws Exception {
        initGame();
        // SdkServer refuses any key but the one it was started with, so this second init must
        // report fail even after the first one succeeded.
        RastarGameSDK.init("wrong-key");
        awaitJs("rastarGameNative.initComplete(\"fail\")");
    }

    @Test
    public void loginCompletesWithTokenAndAppIdsOnceTheVerificationDialogFinishes() throws Exception {
        initGame();
        RastarGameSDK.userLogin();
        Dialog dialog = awaitDialog();
        dialog.findViewById(R.id.rsdk_common_iv_title_close).performClick();
        String js = awaitJs("rastarGameNative.loginComplete(");
        // The expected text is the token the SDK stored, followed by fixed values joined with '|'.
        // Closing the verification dialog is enough to complete login here.
        assertEquals("rastarGameNative.loginComplete(\"success\",\"" + SdkConfig.accountToken + "|1001|12|345|1.0.0\")", js);
    }

    @Test
    public void loginAndSwitchFailWhenTheServerIsDown() throws Exception {
        initGame();
        // With the server stopped, every request fails, so both calls must report failure instead
        // of hanging until await times out.
        server.stop();
        RastarGameSDK.userLogin();
        awaitJs("rastarGameNative.loginFail()");
        RastarGameSDK.userSwitch();
        awaitJs("rastarGameNative.switchUserComplete(\"fail\",");
    }

    @Test
    public void switchSignsInAfreshWithANewToken() throws Exception {
        initGame();
        RastarGameSDK.userSwitch();
        awaitDialog().findViewById(R.id.rsdk_common_iv_title_close).performClick();
        String js = awaitJs("rastarGameNative.switchUserComplete(");
        assertEquals("rastarGameNative.switchUserComplete(\"success\",\"" + SdkConfig.accountToken + "\")", js);
        // Switching with nobody signed in before signs in exactly once, so the server holds one
        // guest account.
        assertEquals(1, server.accounts.size());
    }

    @Test
    public void switchAccountButtonSignsOutAndSignOutFailsWithNobodySignedIn() throws Exception {
        // Set before initGame, so the server's sign-in answer already carries force_verify as 1.
        server.forceVerify = true;
        initGame();
        SdkManager.getInstance().logout();
        awaitJs("rastarGameNative.onLogoutComplete(\"fail\")");
        RastarGameSDK.userLogin();
        awaitDialog().findViewById(R.id.rsdk_common_iv_switch_account).performClick();
        awaitJs("rastarGameNative.onLogoutComplete(\"success\")");
        // A successful sign-out clears the stored token.
        assertEquals(null, SdkConfig.accountToken);
    }

    @Test
    public void payHandsTheOrderToBillingWhichAnswersUnpaidUnlessSetPaid() throws Exception {
        initGame();
        // The order string's last field, the server name, is empty, and the role name itself
        // contains '&'. The order must still keep the role name whole.
        RastarGameSDK.pay("6&Gems&x&r1&o9&5&s1&", "Hero&Co");
        awaitJs("rastarGameNative.payComplete(\"fail\")");
        // The first BillingService log entry holds the whole order map as charge logged it, with
        // the unpaid result appended.
        String order = ShadowLog.getLogsForTag(BillingService.TAG).get(0).msg;
        for (String field : new String[]{"money=6", "order_name=Gems", "order_ext=x", "role_id=r1", "order_no=o9",
                "role_name=Hero&Co", "role_level=5", "server_id=s1", "unpaid"}) {
            assertTrue(order, order.contains(field));
        }
        // An empty server_name shows as "server_name=" followed directly by ',' or '}'.
        assertTrue(order, order.matches(".*server_name=[,}].*"));
        // With the paid flag set, the same kind of order must complete with success.
        BillingService.setPaid(true);
        RastarGameSDK.pay("6&Gems&x&r1&o9&5&s1&S1", "Hero");
        awaitJs("rastarGameNative.payComplete(\"success\")");
    }

    @Test
    public void eachRoleActionReachesTheServerWithItsFields() throws Exception {
        initGame();
        // Each string starts with the action, and its fifth '|' field is the server name that the
        // server's reports carry as serverName.
        RastarGameSDK.reportInfo("create|r1|1|s1|S1|0|0|1700000000|new", "Hero", "Guild", "");
        RastarGameSDK.reportInfo("enter|r1|1|s1|S1|0|0|1700000000|in", "Hero", "Guild", "");
        RastarGameSDK.reportInfo("up_level|r1|2|s1|S1|10|1|1700000000|up|1700000100", "Hero", "Guild", "");
        RastarGameSDK.reportInfo("update|r1|2|s1|S1|10|1", "Hero2", "Guild", "Hero");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly four reports, one per call; the loop below checks them whatever order
                // they arrived in.
                return server.roleReports.size() == 4;
            }
        });
        for (Map<String, String> report : server.roleReports) {
            assertEquals("r1", report.get("roleId"));
            assertEquals("S1", report.get("serverName"));
            assertEquals("Guild", report.get("partyName"));
            String action = report.get("action");
            // An update carries the name from the fourth argument both as lastRoleName and as
            // extra. The other actions carry the time from the eighth field as timeCreate. Only
            // up_level also has the tenth field as timeLevelUp.
            if ("update".equals(action)) {
                assertEquals("Hero", report.get("lastRoleName"));
                assertEquals("Hero", report.get("extra"));
            } else {
                assertEquals("1700000000", report.get("timeCreate"));
                assertEquals("up_level".equals(action) ? "1700000100" : null, report.get("timeLevelUp"));
            }
        }
    }

    @Test
    public void exitConfirmSucceedsAndCancelFails() throws Exception {
        initGame();
        RastarGameSDK.doExitGame();
        ((AlertDialog) awaitDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitJs("rastarGameNative.onExitGameComplete(\"success\")");
        // A second exit request is answered on its own: the negative button makes it report fail.
        RastarGameSDK.doExitGame();
        ((AlertDialog) awaitDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitJs("rastarGameNative.onExitGameComplete(\"fail\")");
    }

    @Test
    public void customerServiceOpensItsPage() throws Exception {
        initGame();
        RastarGameSDK.openSdkCustomerService();
        // The page is the server address plus page/service, opened as a started activity whose
        // data is that URL.
        assertEquals(UrlConfig.serverUrl + "page/service", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void webPageTypeZeroOpensNormallyAndOtherTypesInADialog() throws Exception {
        initGame();
        RastarGameSDK.openSdkWebPage("http://127.0.0.1/news", 0);
        assertEquals("http://127.0.0.1/news", shadowOf(activity).getNextStartedActivity().getDataString());
        // Type 0 started an activity for the URL. Any other type shows a dialog whose content
        // view's first child is a WebView that loaded the URL.
        RastarGameSDK.openSdkWebPage("http://127.0.0.1/event", 1);
        WebView webView = (WebView) ((ViewGroup) awaitDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/event", shadowOf(webView).getLastLoadedUrl());
    }
}
