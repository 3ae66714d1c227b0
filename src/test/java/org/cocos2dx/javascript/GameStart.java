/*
 * Plays one whole session for a person to watch rather than to assert on. It runs init, login
 * through the real-name dialog, two role reports, a purchase, a chat message, customer service and
 * exit. Along the way it prints the server address, the toasts, the opened page and every script
 * handed to the game's JavaScript. It relies on SdkTestCase for the server and activity, and on
 * its await helpers to advance the main looper between steps.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.dalterio.framework.config.UrlConfig;
import com.dalterio.module.websocket.chat.ChatManager;

import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example (not part of the plain test run): starts the SDK server replacement and the
 * game's AppActivity, then makes the calls that the game's JavaScript makes and prints what reaches
 * the game's JavaScript. Run it with: mvn test -Dtest=GameStart
 */
public class GameStart extends SdkTestCase {
    /**
     * Index of the first bridge log entry not yet printed. It only grows, so each printJs call
     * prints just the scripts that arrived since the previous call.
     */
    private int printed = 0;

    private void printJs() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
        for (; printed < items.size(); printed++) {
            System.out.println("[game js] " + items.get(printed).msg);
        }
    }

    @Test
    public void playTheGame() throws Exception {
        System.out.println("[game] server at " + UrlConfig.serverUrl);
        RastarGameSDK.init(APP_KEY);
        awaitJs("rastarGameNative.initComplete(");
        printJs();

        RastarGameSDK.userLogin();
        Dialog dialog = awaitDialog();
        System.out.println("[game] the verification dialog shows");
        ((EditText) dialog.findViewById(R.id.rsdk_common_vi_name_input_et)).setText("张三");
        ((EditText) dialog.findViewById(R.id.rsdk_common_vi_id_input_et)).setText("11010519491231002X");
        // The first press comes before the agreement button is clicked, and the latest toast is
        // printed right after it. Then the agreement is clicked and verification is pressed again,
        // which the loginComplete wait below depends on.
        dialog.findViewById(R.id.rsdk_common_vi_verify_now_btn).performClick();
        System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.rsdk_common_vi_ra_agree_ibtn).performClick();
        dialog.findViewById(R.id.rsdk_common_vi_verify_now_btn).performClick();
        awaitJs("rastarGameNative.loginComplete(");
        System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        printJs();

        RastarGameSDK.reportInfo("create|r1|1|s1|S1|0|0|1700000000|new", "Hero", "Guild", "");
        RastarGameSDK.reportInfo("enter|r1|1|s1|S1|0|0|1700000000|in", "Hero", "Guild", "");
        // SdkTestCase resets BillingService to unpaid, so the payComplete script printed here is
        // the fail one, as RastarGameSDKTest also expects.
        RastarGameSDK.pay("6&Gems&x&r1&o9&1&s1&S1", "Hero");
        awaitJs("rastarGameNative.payComplete(");
        printJs();

        HashMap<String, String> chat = new HashMap<>();
        chat.put("where", "world");
        chat.put("message", "hello");
        // Nothing waits for this send, so the pending count printed at the end shows whether the
        // chat was answered by then.
        ChatManager.getInstance(activity).send(chat);

        RastarGameSDK.openSdkCustomerService();
        System.out.println("[game] opened " + shadowOf(activity).getNextStartedActivity().getDataString());

        // The positive button confirms the exit, and the game then receives onExitGameComplete.
        RastarGameSDK.doExitGame();
        ((AlertDialog) awaitDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitJs("rastarGameNative.onExitGameComplete(");
        printJs();
        System.out.println("[game] pending chat messages: " + ChatManager.pendingMessages.getMap().size());
    }
}
