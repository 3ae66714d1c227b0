/*
 * Exercises IdVerifyDialog end to end under Robolectric. Each test starts the game and signs in
 * through RastarGameSDK against the test case's server, and the dialog appears because that
 * account is unverified. Views are driven by their resource ids. Results are read from the latest
 * toast, from the JavaScript calls the game receives, and from the server's fields. Server answers
 * arrive asynchronously, so checks that follow a request poll with await. Local checks, such as
 * those for empty fields, are asserted at once.
 */
package com.dalterio.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.module.account.AccountStatus;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.cocos2dx.javascript.R;
import org.cocos2dx.javascript.RastarGameSDK;
import org.cocos2dx.javascript.SdkTestCase;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 10-13: the verification dialog, as login shows it for an unverified account.
 */
public class IdVerifyDialogTest extends SdkTestCase {
    /**
     * ADULT_ID is used where a verification must pass. MINOR_ID is used where the server's night
     * rule for minors must apply.
     */
    private static final String ADULT_ID = "11010519491231002X";
    private static final String MINOR_ID = "110105201501010033";

    private Dialog dialog;

    /**
     * The instanceof check confirms that sign-in stopped at the verification dialog instead of
     * completing.
     */
    private Dialog login() throws Exception {
        initGame();
        RastarGameSDK.userLogin();
        dialog = awaitDialog();
        assertTrue(dialog instanceof IdVerifyDialog);
        return dialog;
    }

    private View view(int id) {
        return dialog.findViewById(id);
    }

    /**
     * Sets the text directly, with no key events, so input filters on the field are the only thing
     * applied.
     */
    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Polls because the toast appears only after the server's answer has been posted back to the
     * main thread.
     */
    private void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Runs frames, as a device keeps drawing them (the blinking cursor), until the view shows with a width. */
    private void awaitShown(final View view) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A layout pass is requested each round, so the width reflects text that was set
                // since the last frame.
                dialog.getWindow().getDecorView().requestLayout();
                // The paused main looper is advanced by 100 ms, so that posted callbacks and the
                // layout run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return view.getVisibility() == View.VISIBLE && view.getWidth() > 0;
            }
        });
    }

    /**
     * The agreement is not ticked here, so callers click it first when the submit must get past
     * that check.
     */
    private void submit(String name, String id) {
        type(R.id.rsdk_common_vi_name_input_et, name);
        type(R.id.rsdk_common_vi_id_input_et, id);
        view(R.id.rsdk_common_vi_verify_now_btn).performClick();
    }

    @Test
    public void goodNameAndIdVerifyAndLoginCompletes() throws Exception {
        login();
        EditorInfo keyboard = new EditorInfo();
        view(R.id.rsdk_common_vi_id_input_et).onCreateInputConnection(keyboard);
        // TYPE_MASK_CLASS keeps only the class bits, so the id field must be a text field, able to
        // take the letter at the end of ADULT_ID, whatever its variation flags.
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
        view(R.id.rsdk_common_vi_ra_agree_ibtn).performClick();
        submit("张三", ADULT_ID);
        awaitToast("认证成功！");
        // Success closes the dialog, and the game is then told loginComplete through the dialog's
        // finish callback.
        assertFalse(dialog.isShowing());
        assertTrue(AccountStatus.verified);
        awaitJs("rastarGameNative.loginComplete(\"success\"");
    }

    /**
     * The checks run in a fixed order: name, then id, then agreement. A lone space counts as
     * empty, so the input is trimmed.
     */
    @Test
    public void emptyFieldsAndUntickedAgreementGiveTheirToasts() throws Exception {
        login();
        submit(" ", "");
        assertEquals("请输入您的姓名！", ShadowToast.getTextOfLatestToast());
        submit("张三", " ");
        assertEquals("请输入您的身份证号！", ShadowToast.getTextOfLatestToast());
        submit("张三", ADULT_ID);
        assertEquals("请同意用户协议及隐私政策！", ShadowToast.getTextOfLatestToast());
        // No account on the server has been set to true, so none of the three submits reached
        // verification.
        assertFalse(server.accounts.containsValue(true));
    }

    @Test
    public void formatErrorsFromTheServerShowInlineUnderTheirField() throws Exception {
        login();
        view(R.id.rsdk_common_vi_ra_agree_ibtn).performClick();
        // The server rejects "Tom" by format, and the message appears under the name field instead
        // of as a toast.
        submit("Tom", ADULT_ID);
        TextView nameError = (TextView) view(R.id.rsdk_common_vi_name_error_tv);
        awaitShown(nameError);
        assertEquals("请输入正确的姓名", nameError.getText().toString());
        // The view with id ..._name_error_wye_tv is sized to the measured width of the error text,
        // so the two widths match after layout.
        assertEquals(nameError.getWidth(), view(R.id.rsdk_common_vi_name_error_wye_tv).getLayoutParams().width);
        assertEquals(View.VISIBLE, view(R.id.rsdk_common_vi_name_error_img).getVisibility());

        // This id differs from ADULT_ID only in its last character. The server rejects it as
        // malformed, with the message under the id field.
        submit("张三", "110105194912310021");
        TextView idError = (TextView) view(R.id.rsdk_common_vi_id_error_tv);
        awaitShown(idError);
        assertEquals("请输入正确的身份证号码", idError.getText().toString());
        assertEquals(idError.getWidth(), view(R.id.rsdk_common_vi_id_error_wye_tv).getLayoutParams().width);
        // A format error leaves the dialog open for correction.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void minorAtNightIsDeniedAndSignedOut() throws Exception {
        // Only the hour is changed, so the server's clock reads 23 o'clock on the current day.
        Calendar night = Calendar.getInstance();
        night.set(Calendar.HOUR_OF_DAY, 23);
        server.clock = night;
        login();
        view(R.id.rsdk_common_vi_ra_agree_ibtn).performClick();
        submit("李小明", MINOR_ID);
        // The minor is signed out instead of logged in, and the game hears onLogoutComplete
        // instead of loginComplete.
        awaitJs("rastarGameNative.onLogoutComplete(\"success\")");
        assertEquals("现已夜深，请明天8点后再登录游戏！", ShadowToast.getTextOfLatestToast());
        // initComplete and onLogoutComplete, and no loginComplete
        assertEquals(2, ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).size());
    }

    @Test
    public void phoneModeGetsACodeCountsDownAndSubmitsItWithTypeTwo() throws Exception {
        // Makes the init answer ask for phone verification, so the dialog shows its phone row.
        server.phoneVerify = true;
        login();
        assertEquals(View.VISIBLE, view(R.id.rsdk_common_vi_phone_rl).getVisibility());
        type(R.id.rsdk_common_vi_name_input_et, "张三");
        type(R.id.rsdk_common_vi_id_input_et, ADULT_ID);
        type(R.id.rsdk_common_vi_phone_input_et, "13800138000");
        Button getCode = (Button) view(R.id.rsdk_fw_authcode_btn);
        getCode.performClick();
        awaitToast("验证码已发送");
        // The button stays disabled while the countdown runs, which blocks repeated code requests.
        assertFalse(getCode.isEnabled());
        // After 2.5 s the label reads 58 S. Another 60 s ends the countdown and restores the
        // button and its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("58 S", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        view(R.id.rsdk_common_vi_ra_agree_ibtn).performClick();
        String code = server.smsCodes.get("13800138000");
        // Of "000000" and "111111", whichever differs from the real code is typed first, so the
        // wrong-code path is always taken.
        type(R.id.rsdk_common_vi_authcode_input_et, code.equals("000000") ? "111111" : "000000");
        view(R.id.rsdk_common_vi_verify_now_btn).performClick();
        awaitToast("验证码错误");
        type(R.id.rsdk_common_vi_authcode_input_et, code);
        view(R.id.rsdk_common_vi_verify_now_btn).performClick();
        awaitToast("认证成功！");
        awaitJs("rastarGameNative.loginComplete(\"success\"");
    }

    /**
     * Back first leaves the web panel and restores the form. Only a second back finishes the
     * dialog, and that also completes the login.
     */
    @Test
    public void backLeavesTheWebPanelFirstThenFinishesTheDialog() throws Exception {
        login();
        // The web panel is opened by hand, by swapping the visibility of the two containers.
        view(R.id.rsdk_common_iv_content_rl).setVisibility(View.GONE);
        view(R.id.rsdk_common_web_nofullscreen_ll).setVisibility(View.VISIBLE);
        pressBack();
        assertEquals(View.GONE, view(R.id.rsdk_common_web_nofullscreen_ll).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rsdk_common_iv_content_rl).getVisibility());
        assertTrue(dialog.isShowing());
        pressBack();
        awaitJs("rastarGameNative.loginComplete(\"success\"");
        assertFalse(dialog.isShowing());
    }

    /**
     * Sends both key-down and key-up, since the dialog may act on either one, then idles so that
     * posted work runs.
     */
    private void pressBack() {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreementLinksOpenTheirPages() throws Exception {
        login();
        view(R.id.rsdk_common_vi_ra_agree_btn).performClick();
        // Each link starts a view intent whose data is exactly the matching UrlConfig address.
        assertEquals(UrlConfig.userAgreementUrl, shadowOf(activity).getNextStartedActivity().getDataString());
        view(R.id.rsdk_common_vi_ra_agree_privacy_policy_btn).performClick();
        assertEquals(UrlConfig.privacyPolicyUrl, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void webBridgeMovesTheWebViewAndClosesTheDialog() throws Exception {
        login();
        // The panel's WebView is the first child of its container, and its bridge is registered
        // under "RaStarWeb".
        WebView webView = (WebView) ((android.view.ViewGroup) view(R.id.rsdk_common_web_nofullscreen_wd_content_fl)).getChildAt(0);
        CommonWebInterface bridge = (CommonWebInterface) shadowOf(webView).getJavascriptInterface("RaStarWeb");
        // Two history entries give goBack and goForward somewhere to go.
        shadowOf(webView).pushEntryToHistory(UrlConfig.userAgreementUrl);
        shadowOf(webView).pushEntryToHistory(UrlConfig.privacyPolicyUrl);
        bridge.goBack();
        // Bridge calls post to the main handler, so the looper is idled before each check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UrlConfig.userAgreementUrl, webView.getUrl());
        bridge.goForward();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UrlConfig.privacyPolicyUrl, webView.getUrl());
        assertTrue(dialog.isShowing());
        bridge.enClose();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
