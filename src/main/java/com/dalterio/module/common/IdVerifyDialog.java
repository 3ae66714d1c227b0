/*
 * Runs an identity-verification dialog that collects a name and an ID number, plus a phone number
 * and SMS code when SdkConfig.needPhoneVerify is set. onCreateView inflates the layout and looks
 * up every view by resource name. setUiBeforeShow then attaches the web bridge and all listeners
 * to those fields, so it needs onCreateView to have run first. The verify button feeds
 * submitIdentityVerify, whose success path refreshes AccountStatus, dismisses and reports to
 * VerifyCallback. The code button runs a precheck, then an SMS send, then a 60-second countdown,
 * with the agreed flag, the timer and the main-thread handler shared across these listeners.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.callback.RequestCallback;
import com.dalterio.framework.callback.ResponseResult;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.json.JsonUtils;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.ToastUtil;
import com.dalterio.framework.util.WebPageUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.account.AccountStatus;
import com.dalterio.module.account.sms.SmsCodeRequest;
import com.dalterio.module.common.request.IdVerifyRequest;
import com.dalterio.module.core.SdkManager;
import com.dalterio.module.core.config.SdkConfig;
import com.dalterio.module.track.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One layout holds two panes: the form in contentLayout and an embedded page in webLayout. The
 * back key and the web header both return from the page pane to the form.
 */
public class IdVerifyDialog extends BaseDialog<IdVerifyDialog> {

    /**
     * Passed together with the WebBridge instance to setWebJSObj in setUiBeforeShow.
     */
    private static final String WEB_INTERFACE_NAME = "RaStarWeb";

    /**
     * Set once by the constructor. When true, the dialog is not cancelable and shows switch
     * account instead of the close button. When false, back may cancel the dialog and the close
     * button is shown.
     */
    private boolean forced = false;

    private RelativeLayout contentLayout;

    private ImageButton titleCloseButton;

    private ImageButton switchAccountButton;

    private EditText nameInput;

    private ImageView nameIcon;

    private ImageButton nameClearButton;

    private ImageView nameErrorIcon;

    private TextView nameErrorHint;

    private TextView nameErrorText;

    private EditText idInput;

    private ImageView idIcon;

    private ImageButton idClearButton;

    private ImageView idErrorIcon;

    private TextView idErrorHint;

    private TextView idErrorText;

    private Button verifyNowButton;

    private RelativeLayout phoneLayout;

    private RelativeLayout authCodeLayout;

    private EditText phoneInput;

    private EditText authCodeInput;

    private ImageButton phoneClearButton;

    private Button getAuthCodeButton;

    private ImageView authCodeIcon;

    private ImageView phoneIcon;

    private ImageButton agreeImageButton;

    private TextView userAgreementView;

    private TextView privacyPolicyView;

    private LinearLayout webLayout;

    private RelativeLayout webHeaderBackLayout;

    private TextView webTitleView;

    private FrameLayout webContentLayout;

    /**
     * Bound to the main looper, so the timer and network callbacks can post view updates onto the
     * UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds whether the agreement checkbox is ticked. It starts false, only agreeImageButton flips
     * it, and it must be true before submitIdentityVerify is reached. As a field, it keeps its
     * value if setUiBeforeShow runs again.
     */
    private boolean agreed = false;

    /**
     * Created in setUiBeforeShow. The bridge's goBack and goForward check it for null before using
     * it.
     */
    private SdkWebViewHolder webViewHolder;

    /**
     * Counts 60 000 ms in 1000 ms steps while the code button is disabled. onTick shows whole
     * seconds left: for example, 59 999 / 1000 = 59 gives "59 S". Started in sendAuthCode and
     * cancelled in dismiss.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(final long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getAuthCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + " S");
                }
            });
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // When the countdown ends, the button is re-enabled and its grey color and
                    // original label are restored, so another code can be requested.
                    getAuthCodeButton.setEnabled(true);
                    getAuthCodeButton.setTextColor(Color.parseColor("#666666"));
                    getAuthCodeButton.setText(ResourceUtil.getString("rsdk_fw_get_verify_code", mContext));
                }
            });
        }
    };

    /**
     * Receives onFinish when the dialog is cancelled, closed with the title button, or verified
     * without a login refusal. Switching account does not call it. It may be null, and every call
     * site checks for that.
     */
    private VerifyCallback listener;

    /**
     * The forced flag and callback are stored here because onCreateView and setUiBeforeShow read
     * them later.
     */
    public IdVerifyDialog(Context context, boolean forced, VerifyCallback listener) {
        super(context, true);
        this.forced = forced;
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        // The layout and each view id are looked up through ResourceUtil by name string, so these
        // strings must stay in step with the resource names.
        View mView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_common_id_verify_layout", mContext), null);

        contentLayout = mView.findViewById(ResourceUtil.getViewId("rsdk_common_iv_content_rl", mContext));

        titleCloseButton = mView.findViewById(ResourceUtil.getViewId("rsdk_common_iv_title_close", mContext));

        switchAccountButton = mView.findViewById(ResourceUtil.getViewId("rsdk_common_iv_switch_account", mContext));

        nameInput = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_name_input_et", mContext));

        nameIcon = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_name_icon_img", mContext));

        nameClearButton = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_name_clear_ibtn", mContext));

        nameErrorIcon = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_name_error_img", mContext));

        nameErrorHint = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_name_error_wye_tv", mContext));

        nameErrorText = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_name_error_tv", mContext));

        idInput = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_id_input_et", mContext));

        idIcon = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_id_icon_img", mContext));

        idClearButton = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_id_clear_ibtn", mContext));

        idErrorIcon = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_id_error_img", mContext));

        idErrorHint = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_id_error_wye_tv", mContext));

        idErrorText = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_id_error_tv", mContext));

        verifyNowButton = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_verify_now_btn", mContext));

        phoneLayout = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_phone_rl", mContext));

        phoneInput = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_phone_input_et", mContext));

        phoneClearButton = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_phone_clear_ibtn", mContext));

        phoneIcon = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_phone_icon_img", mContext));

        authCodeLayout = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_authcode_rl", mContext));

        authCodeInput = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_authcode_input_et", mContext));

        getAuthCodeButton = mView.findViewById(ResourceUtil.getViewId("rsdk_fw_authcode_btn", mContext));

        authCodeIcon = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_authcode_icon_img", mContext));

        agreeImageButton = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_ra_agree_ibtn", mContext));

        userAgreementView = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_ra_agree_btn", mContext));

        privacyPolicyView = mView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_ra_agree_privacy_policy_btn", mContext));
        // Both agreement links are enabled, so their click listeners set in setUiBeforeShow
        // receive taps.
        userAgreementView.setEnabled(true);
        privacyPolicyView.setEnabled(true);

        webContentLayout = mView.findViewById(ResourceUtil.getViewId("rsdk_common_web_nofullscreen_wd_content_fl", mContext));

        webLayout = mView.findViewById(ResourceUtil.getViewId("rsdk_common_web_nofullscreen_ll", mContext));

        webHeaderBackLayout = mView.findViewById(ResourceUtil.getViewId("rsdk_common_web_nofullscreen_header_back_rl", mContext));

        webTitleView = mView.findViewById(ResourceUtil.getViewId("rsdk_common_web_nofullscreen_header_title_tv", mContext));

        // Touches outside the dialog never close it, forced or not.
        setCanceledOnTouchOutside(false);

        // When forced is true the dialog cannot be cancelled by back, and the only way out is
        // the switch-account button shown in setUiBeforeShow. When it is false, back cancels the
        // dialog, and the cancel listener below reports onFinish.
        if (forced) {
            setCancelable(false);
        } else {
            setCancelable(true);
        }

        // Android calls a cancel listener only for a cancel such as back, not for dismiss(). Paths
        // that call dismiss() must therefore report onFinish themselves, as the title close button
        // does.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
        return mView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the embedded page is visible, back restores the form and consumes the key. The key
        // then never reaches the base class and cannot cancel the dialog from that pane. Otherwise
        // normal back handling applies, which cancels only when the dialog is not forced.
        if (keyCode == KeyEvent.KEYCODE_BACK && webLayout.getVisibility() == View.VISIBLE) {
            contentLayout.setVisibility(View.VISIBLE);
            webLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The timer is cancelled on every dismiss, so its callbacks stop touching
        // getAuthCodeButton once the dialog is gone. The bridge, close, switch-account and success
        // paths all end here.
        countDownTimer.cancel();
    }

    @Override
    public void setUiBeforeShow() {
        // A fresh web view holder is added to webContentLayout, filling it in both directions.
        // WebBridge is registered on it before the form listeners are wired.
        webViewHolder = new SdkWebViewHolder(mContext, true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webContentLayout.addView(webViewHolder.getHolderView(), params);
        WebBridge webBridge = new WebBridge(mContext);
        webViewHolder.setWebJSObj(WEB_INTERFACE_NAME, webBridge);

        // When forced is true, switch account is offered instead of the close button.
        if (forced) {
            switchAccountButton.setVisibility(View.VISIBLE);
            titleCloseButton.setVisibility(View.GONE);
        } else {
            titleCloseButton.setVisibility(View.VISIBLE);
            switchAccountButton.setVisibility(View.GONE);
        }
        // The checkbox is drawn from the current agreed value, so a reused dialog shows its
        // earlier choice.
        if (agreed) {
            agreeImageButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_agree_confirm_status", mContext));
        } else {
            agreeImageButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_no_agree_status", mContext));
        }
        // Each tap toggles agreed and swaps the image to match.
        agreeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreed) {
                    agreed = false;
                    agreeImageButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_no_agree_status", mContext));
                } else {
                    agreed = true;
                    agreeImageButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_agree_confirm_status", mContext));
                }
            }
        });
        // Both agreement links open their UrlConfig address through WebPageUtil, not inside
        // webContentLayout.
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageUtil.openUrl(mContext, UrlConfig.userAgreementUrl);
            }
        });
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageUtil.openUrl(mContext, UrlConfig.privacyPolicyUrl);
            }
        });
        // Header back performs the same pane swap as the back key in onKeyDown.
        webHeaderBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentLayout.setVisibility(View.VISIBLE);
                webLayout.setVisibility(View.GONE);
            }
        });
        // Hidden in forced mode. Logs the close event, reports onFinish and then dismisses. The
        // explicit onFinish is needed because dismiss does not trigger the cancel listener.
        titleCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent(mContext, "ball_real_button_close");

                if (listener != null) {
                    listener.onFinish();
                }
                dismiss();
            }
        });
        // Visible only when forced. Dismisses first, which also stops the timer, and then logs out
        // through SdkManager. VerifyCallback is not notified on this path.
        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent(mContext, "ball_real_button_logout");

                dismiss();
                SdkManager.getInstance().logout();
            }
        });
        // Input type and content are reset here, so the form starts empty whenever this setup
        // runs.
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.getText().clear();
        // Any focus change hides the name error widgets. Gaining focus shows the selected icon and
        // clear button; losing it restores the plain icon and hides the clear button.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorHint.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
                if (hasFocus) {
                    nameIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_user_select", mContext));
                    nameClearButton.setVisibility(View.VISIBLE);
                } else {
                    nameIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_user", mContext));
                    nameClearButton.setVisibility(View.GONE);
                }
            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes verifyNowButton after every edit. Without phone verification it needs
                // name and ID both non-empty; with it, all four fields. Example: name "A" with an
                // empty ID leaves the button disabled. The same rule is repeated in the other
                // three watchers and has to stay identical there.
                if (!SdkConfig.needPhoneVerify) {
                    if (nameInput.getText().length() != 0 && idInput.getText().length() != 0) {
                        verifyNowButton.setEnabled(true);
                    } else {
                        verifyNowButton.setEnabled(false);
                    }
                } else {
                    if (nameInput.getText().length() != 0 && idInput.getText().length() != 0
                            && phoneInput.getText().length() != 0
                            && authCodeInput.getText().length() != 0) {
                        verifyNowButton.setEnabled(true);
                    } else {
                        verifyNowButton.setEnabled(false);
                    }
                }

                // Typing drops any shown name format error and brings back the clear button, which
                // the error state had hidden.
                nameClearButton.setVisibility(View.VISIBLE);
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorHint.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Initial state: no clear button and no error until the field gets focus or text.
        nameClearButton.setVisibility(View.GONE);
        nameErrorIcon.setVisibility(View.GONE);
        nameErrorHint.setVisibility(View.GONE);
        nameErrorText.setVisibility(View.GONE);
        nameClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.getText().clear();
                nameInput.requestFocus();
            }
        });
        // Tapping the error icon discards the rejected name, focuses the field and moves it from
        // the error state back to the editing state.
        nameErrorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.getText().clear();
                nameInput.requestFocus();
                nameClearButton.setVisibility(View.VISIBLE);
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorHint.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
            }
        });


        // The ID field uses the text input class, so letters can be typed along with digits.
        idInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        idInput.getText().clear();
        // Mirrors the name field: focus changes hide the ID error widgets and switch the icon and
        // clear button.
        idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                idErrorIcon.setVisibility(View.GONE);
                idErrorHint.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
                if (hasFocus) {
                    idIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_id_select", mContext));
                    idClearButton.setVisibility(View.VISIBLE);
                } else {
                    idIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_id", mContext));
                    idClearButton.setVisibility(View.GONE);
                }
            }
        });
        idInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the same enabling rule as the name watcher. Editing the ID also hides any
                // shown ID format error.
                if (!SdkConfig.needPhoneVerify) {
                    if (nameInput.getText().length() != 0 && idInput.getText().length() != 0) {
                        verifyNowButton.setEnabled(true);
                    } else {
                        verifyNowButton.setEnabled(false);
                    }
                } else {
                    if (nameInput.getText().length() != 0 && idInput.getText().length() != 0
                            && phoneInput.getText().length() != 0
                            && authCodeInput.getText().length() != 0) {
                        verifyNowButton.setEnabled(true);
                    } else {
                        verifyNowButton.setEnabled(false);
                    }
                }

                idClearButton.setVisibility(View.VISIBLE);
                idErrorIcon.setVisibility(View.GONE);
                idErrorHint.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        idClearButton.setVisibility(View.GONE);
        idErrorIcon.setVisibility(View.GONE);
        idErrorHint.setVisibility(View.GONE);
        idErrorText.setVisibility(View.GONE);
        idClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idInput.getText().clear();
                idInput.requestFocus();
            }
        });
        // Moves the ID field out of its error state in the same way the name error icon does.
        idErrorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idInput.getText().clear();
                idInput.requestFocus();
                idClearButton.setVisibility(View.VISIBLE);
                idErrorIcon.setVisibility(View.GONE);
                idErrorHint.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
            }
        });

        verifyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order name, ID, agreement, then phone and code. Each failure
                // shows a toast and sends no request. Values are trimmed first, so a name of only
                // spaces counts as empty here even though its length had enabled the button.
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入您的姓名！");
                    return;
                }
                String idNumber = idInput.getText().toString().trim();
                if (TextUtils.isEmpty(idNumber)) {
                    showToast("请输入您的身份证号！");
                    return;
                }
                if (!agreed) {
                    showToast("请同意用户协议及隐私政策！");
                    return;
                }
                // In phone mode the request carries verify type "2" plus the phone and code;
                // otherwise those three arguments are null.
                if (SdkConfig.needPhoneVerify) {
                    String phone = phoneInput.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        showToast("请输入您的手机！");
                        return;
                    }
                    String authCode = authCodeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(authCode)) {
                        showToast("请输入您的手机验证码！");
                        return;
                    }
                    submitIdentityVerify(name, idNumber, "2", phone, authCode);
                } else {
                    submitIdentityVerify(name, idNumber, null, null, null);
                }

                // The submit event is logged only when every check passes, right after
                // submitIdentityVerify is called.
                EventTracker.onEvent(mContext, "ball_real_button_submit");
            }
        });

        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from replacing the dialog with a full-screen
        // editor, which Android may otherwise do in landscape.
        nameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        idInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // The phone and code rows are hidden by default. They are shown and wired only when
        // SdkConfig.needPhoneVerify is true, so the listeners below exist only in that mode.
        phoneLayout.setVisibility(View.GONE);
        authCodeLayout.setVisibility(View.GONE);
        if (SdkConfig.needPhoneVerify) {
            phoneLayout.setVisibility(View.VISIBLE);
            authCodeLayout.setVisibility(View.VISIBLE);
            // setRawInputType asks for a numeric keyboard without installing a digits-only key
            // listener, so typed characters are not filtered.
            phoneInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            phoneInput.getText().clear();
            phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        phoneIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_user_phone_select", mContext));
                        phoneClearButton.setVisibility(View.VISIBLE);
                    } else {
                        phoneIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_user_phone", mContext));
                        phoneClearButton.setVisibility(View.GONE);
                    }
                }
            });
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This watcher and the code watcher exist only in phone mode, so they test all
                    // four fields directly.
                    if (nameInput.getText().length() != 0 && idInput.getText().length() != 0
                            && phoneInput.getText().length() != 0
                            && authCodeInput.getText().length() != 0) {
                        verifyNowButton.setEnabled(true);
                    } else {
                        verifyNowButton.setEnabled(false);
                    }

                    phoneClearButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            phoneClearButton.setVisibility(View.GONE);
            phoneClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneInput.getText().clear();
                    phoneInput.requestFocus();
                }
            });

            phoneInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);


            authCodeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            authCodeInput.getText().clear();
            // The code field has no clear button; focus changes only swap its icon.
            authCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        authCodeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_select", mContext));
                    } else {
                        authCodeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify", mContext));
                    }
                }
            });
            authCodeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (nameInput.getText().length() != 0 && idInput.getText().length() != 0
                            && phoneInput.getText().length() != 0
                            && authCodeInput.getText().length() != 0) {
                        verifyNowButton.setEnabled(true);
                    } else {
                        verifyNowButton.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            authCodeInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            getAuthCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code request checks name, ID and phone but not the agreement flag, then
                    // hands off to submitPhoneVerify.
                    String name = nameInput.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        showToast("请输入您的姓名！");
                        return;
                    }
                    String idNumber = idInput.getText().toString().trim();
                    if (TextUtils.isEmpty(idNumber)) {
                        showToast("请输入您的身份证号！");
                        return;
                    }
                    String phone = phoneInput.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        showToast("请输入您的手机号！");
                        return;
                    }
                    submitPhoneVerify(name, idNumber, phone);
                }
            });
        }
    }

    // Checks name, id number and phone first; the SMS code is only requested when that succeeds.
    private void submitPhoneVerify(final String name, final String idNumber, final String phone) {
        // Failure toasts are posted through mainHandler. Success calls sendAuthCode straight from
        // the callback, and that method does its own posting.
        IdVerifyRequest.precheck(mContext, SdkConfig.accountToken, name, idNumber, phone, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult result) {
                sendAuthCode(phone);
            }

            @Override
            public void onFailure(int errorCode, final String errorMessage) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(errorMessage);
                    }
                });
            }
        });
    }

    /**
     * Requests an SMS code for the phone with purpose "verify" and SdkConfig.accountId. Failure
     * only shows the error and leaves the button usable for a retry.
     */
    private void sendAuthCode(final String phone) {
        SmsCodeRequest.send(mContext, new RequestCallback() {
            @Override
            public void onSuccess(final ResponseResult result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(result.msg);
                        getAuthCodeButton.setTextColor(Color.parseColor("#31A6D2"));
                        // Disabling the button before starting the timer blocks further code
                        // requests until the timer's onFinish re-enables it.
                        getAuthCodeButton.setEnabled(false);
                        countDownTimer.start();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, final String errorMessage) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(errorMessage);
                    }
                });
            }
        }, phone, "verify", SdkConfig.accountId);
    }

    @Override
    public void show() {
        super.show();
        // The index event is logged after the base show runs.
        EventTracker.onEvent(mContext, "ball_real_index");
    }

    private void submitIdentityVerify(final String name, final String idNumber, final String verifyType,
                                      final String phone, final String authCode) {
        // The form goes to IdVerifyRequest.submit with SdkConfig.accountToken. verifyType, phone
        // and authCode are null outside phone mode.
        IdVerifyRequest.submit(mContext, SdkConfig.accountToken, name, idNumber, verifyType, phone, authCode,
                new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult result) {

                // Success order: log, refresh AccountStatus, dismiss (which stops the timer), then
                // inspect result.data before telling the listener.
                EventTracker.onEvent(mContext, "ball_real_done");

                AccountStatus.update();

                dismiss();

                // If data carries login_denied equal to "1", a notice is shown, the user is logged
                // out, and the return skips both onFinish and the success toast. Empty data or
                // unparsable JSON falls through to the normal success path.
                if (!TextUtils.isEmpty(result.data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.data);
                        String isDenied = JsonUtils.getString(jsonObject, "login_denied");
                        if (isDenied.equals("1")) {
                            ToastUtil.showNotice(mContext, "现已夜深，请明天8点后再登录游戏！");
                            SdkManager.getInstance().logout();

                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (listener != null) {
                    listener.onFinish();
                }

                showToast("认证成功！");
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Only these two exact server messages put a field into its error state; any other
                // message becomes a toast.
                if ("真实姓名格式错误".equals(errorMessage)) {

                    nameErrorText.setText("请输入正确的姓名");

                    // Size the hint to the error text once it has been laid out.
                    nameErrorText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Runs before each draw until the error text has a width. Before
                            // layout, getWidth is 0, so the hint is sized 0 and the listener stays
                            // registered. On the first pass with a real width, say 180 px, the
                            // hint gets 180 px and the listener removes itself. Returning true
                            // lets the frame draw.
                            ViewGroup.LayoutParams layoutParams = nameErrorHint.getLayoutParams();
                            layoutParams.width = nameErrorText.getWidth();
                            nameErrorHint.setLayoutParams(layoutParams);

                            // The error state swaps the clear button for the error icon and shows
                            // both error texts.
                            nameClearButton.setVisibility(View.GONE);
                            nameErrorIcon.setVisibility(View.VISIBLE);
                            nameErrorHint.setVisibility(View.VISIBLE);
                            nameErrorText.setVisibility(View.VISIBLE);

                            if (nameErrorText.getWidth() != 0) {
                                nameErrorText.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            return true;
                        }
                    });
                } else if ("身份证格式错误".equals(errorMessage)) {

                    idErrorText.setText("请输入正确的身份证号码");

                    // Uses the same pre-draw sizing as the name error. Here the hint width comes
                    // from getMeasuredWidth, while removal still waits for a non-zero getWidth.
                    idErrorText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewGroup.LayoutParams layoutParams = idErrorHint.getLayoutParams();
                            layoutParams.width = idErrorText.getMeasuredWidth();
                            idErrorHint.setLayoutParams(layoutParams);

                            idClearButton.setVisibility(View.GONE);
                            idErrorIcon.setVisibility(View.VISIBLE);
                            idErrorHint.setVisibility(View.VISIBLE);
                            idErrorText.setVisibility(View.VISIBLE);

                            if (idErrorText.getWidth() != 0) {
                                idErrorText.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            return true;
                        }
                    });
                } else {
                    showToast(errorMessage);
                }
            }
        });
    }

    /**
     * Every toast in the dialog goes through ToastUtil with the dialog's context.
     */
    private void showToast(String message) {
        ToastUtil.show(mContext, message);
    }

    /**
     * The only callback for the end of the dialog. It carries no result, so success and
     * cancellation look the same to the caller.
     */
    public interface VerifyCallback {
        void onFinish();
    }

    private class WebBridge extends SdkWebBridge implements CommonWebInterface {

        public WebBridge(Context context) {
            super(context);
        }

        @Override
        @JavascriptInterface
        public void enClose() {
            // Closes the whole dialog, not just the web pane.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    IdVerifyDialog.this.dismiss();
                }
            });
        }

        @Override
        @JavascriptInterface
        public void hideTitleBar() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        @JavascriptInterface
        public void showTitleBar(String title) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });

        }

        @Override
        @JavascriptInterface
        public void goBack() {
            // Steps back in the page history when possible. With no history left, or no web view,
            // it dismisses the dialog instead.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewHolder != null && webViewHolder.getSdkWebView() != null
                            && webViewHolder.getSdkWebView().canGoBack()) {
                        webViewHolder.getSdkWebView().goBack();
                    } else {
                        IdVerifyDialog.this.dismiss();
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void goForward() {
            // Steps forward only when forward history exists; otherwise it does nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewHolder != null && webViewHolder.getSdkWebView() != null
                            && webViewHolder.getSdkWebView().canGoForward()) {
                        webViewHolder.getSdkWebView().goForward();
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void showFullScreen() {

        }

        @Override
        @JavascriptInterface
        public void showSmallScreen() {

        }
    }
}
