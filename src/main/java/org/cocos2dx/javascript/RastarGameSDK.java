/*
 * Connects the game's script layer to the SJoyMSDK platform SDK. The static entry points take
 * plain strings and split out any delimited fields. They then post the matching SDK call onto the
 * Android UI thread of the activity held in a shared static field, so the constructor must run
 * before any of them. SDK results come back through one shared callback object, which init
 * registers with the SDK. That callback replays each outcome into the script engine on the GL
 * thread as a call on rastarGameNative, covering init, login, account switch, payment, exit and
 * logout.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;

import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class RastarGameSDK {

    /**
     * Read by every static method and by the callback. Each constructor call replaces it, and
     * until one has run, every entry point dereferences null.
     */
    private  static  AppActivity appActivity;

    public RastarGameSDK(AppActivity _appActivity){
        appActivity =  _appActivity;
    }

    /**
     * The key is passed through unchanged. Success or failure returns later through
     * mSJoyMsdkCallback rather than as a return value, and this is the only place that callback is
     * handed to the SDK.
     */
    public static void init(final String appKey){
        Log.d("sdk","start init");
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SJoyMSDK.getInstance().doInit(appActivity,appKey,mSJoyMsdkCallback);
            }
        });
    }

    /**
     * Returns at once. The login outcome reaches scripts through onLoginSuccess or onLoginFail.
     */
    public static void userLogin(){
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SJoyMSDK.getInstance().userLogin(appActivity);
            }
        });
    }

    /**
     * orderInfo must carry at least eight '&'-separated fields, in the order money, order name,
     * ext, role id, order number, role level, server id and server name; roleName comes
     * separately. With fewer fields, a lookup below throws on the UI thread, not in the caller.
     */
    public static void pay(String orderInfo,final String roleName) {
        // The limit -1 keeps trailing empty fields, so an empty server name still gives eight
        // entries.
        final String[] orderFields = orderInfo.split("&", -1);

        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, "6&Gems&x&r1&o9&12&s1&" splits into eight entries, leaving
                // server_name as an empty string.
                HashMap<String, String> extras = new HashMap<String, String>();
                extras.put("money", orderFields[0]);
                extras.put("order_name", orderFields[1]);
                extras.put("order_ext", orderFields[2]);
                extras.put("role_id", orderFields[3]);
                extras.put("order_no", orderFields[4]);
                extras.put("role_name", roleName);
                extras.put("role_level", orderFields[5]);
                extras.put("server_id", orderFields[6]);
                extras.put("server_name", orderFields[7]);  // 服务器名称
                SJoyMSDK.getInstance().userPay(appActivity, extras);
            }
        });
    }

    /**
     * The outcome arrives through onExitGameSuccess or onExitGameFail.
     */
    public static void doExitGame(){
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SJoyMSDK.getInstance().doExitGame(appActivity);
            }
        });
    }

    /**
     * gameInfo is '|'-separated: action, role id, level, server id, server name, balance and vip,
     * then create time and extra, then level-up time for up_level. An update needs seven fields,
     * create and enter need nine, and up_level needs ten.
     */
    public static void reportInfo(String gameInfo,String roleName,String partyName,String lastRoleName){
        Log.d("reportInfo",gameInfo);
        // The pipe is escaped because split takes a regex. Without a limit, trailing empty fields
        // are dropped, so "enter|r1|10|s1|S1|0|2|t|" yields eight entries, and reading index 8
        // then throws here on the caller's thread.
        final String[] rolesInfo = gameInfo.split("\\|");
        final String action = rolesInfo[0];
        final HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("roleId", rolesInfo[1]);
        infos.put("roleName", roleName);
        infos.put("roleLevel", rolesInfo[2]);
        infos.put("serverId", rolesInfo[3]);
        infos.put("serverName", rolesInfo[4]);
        infos.put("balance", rolesInfo[5]);
        Log.d("vipL",rolesInfo[6]);
        infos.put("vip", rolesInfo[6]);
        infos.put("partyName", partyName);
        // An update reads no time fields from gameInfo and fills extra from lastRoleName.
        if ("update".equals(action)) {
            infos.put("lastRoleName", lastRoleName);
            infos.put("extra", lastRoleName);
        }else {
            infos.put("timeCreate", rolesInfo[7]);
            infos.put("extra", rolesInfo[8]);
            if ("up_level".equals(action)) {
                infos.put("timeLevelUp", rolesInfo[9]); //角色等级更新时间
            }
        }
        Log.d("action",action);
        // The map is complete before posting, and the runnable only reads it. An action other than
        // the four checked below still builds the map but calls no SDK method.
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("action dpd", "no have log,why?");
                if ("create".equals(action)) {
                    Log.d("action dpd", "create");
                    SJoyMSDK.getInstance().roleCreate(infos);
                }else if ("enter".equals(action)) {
                    Log.d("action dpd", "enter");
                    SJoyMSDK.getInstance().roleEnterGame(infos);
                }else if ("up_level".equals(action)) {
                    Log.d("action dpd", "up_level");
                    SJoyMSDK.getInstance().roleUpgrade(infos);
                }else if ("update".equals(action)) {
                    Log.d("action dpd", "update");
                    SJoyMSDK.getInstance().roleUpdate(infos);
                }
            }
        });
    }

    public static void openSdkCustomerService(){
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SJoyMSDK.getInstance().openSdkCustomerService(appActivity);        //打开SDK内置的客服
            }
        });
    }


    /**
     * The result comes back through onUserSwitchSuccess or onUserSwitchFail.
     */
    public static void userSwitch(){
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SJoyMSDK.getInstance().userSwitch(appActivity);
            }
        });
    }




    public static void openSdkWebPage(final String url,final int type){
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SJoyMSDK.getInstance().openSdkWebPage(appActivity, url,type == 0 ? "rs_web_normal_type" : "rs_web_dialog_type");// type 0 = rs_web_normal_type, 其他 = rs_web_dialog_type
            }
        });
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // A null becomes the bare text null. Because callers wrap the result in quotes, scripts
        // then receive the string "null", not a null value.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example, a"b\ becomes a\"b\\. All other characters pass through
        // unchanged.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Created when the class loads. Each handler logs, then uses runOnGLThread so evalString runs
     * on the engine's thread rather than the thread the SDK called back on.
     */
    private static SJoyMsdkCallback mSJoyMsdkCallback = new SJoyMsdkCallback() {
        @Override
        public void onInitSuccess() {
            Log.d("sdk", "SDK初始化成功！");
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("rastarGameNative.initComplete(\"success\")");
                }
            });
        }

        @Override
        public void onInitFail(String message) {
            Log.d("sdk", "SDK初始化失败，重新调用SDK初始化接口！" + message);
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("rastarGameNative.initComplete(\"fail\")");
                }
            });
        }

        @Override
        public void onLoginSuccess(Bundle bundle) {
            Log.d("sdk", "SDK登录成功：\ntoken：" + bundle.getString("token"));
            // The token and four values from the app config are joined with '|' and read here on
            // the callback thread. Scripts must split on '|' and rely on field order.
            final String msg =  bundle.getString("token") + "|" +
                    SJoyMSDK.getInstance().getAppConfig(appActivity).getApp_id() + "|" +
                    SJoyMSDK.getInstance().getAppConfig(appActivity).getCch_id() + "|" +
                    SJoyMSDK.getInstance().getAppConfig(appActivity).getMd_id() + "|" +
                    SJoyMSDK.getInstance().getAppConfig(appActivity).getSdk_version();
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // escapeJs keeps a quote or line break in the payload from ending the script
                    // string literal early.
                    Cocos2dxJavascriptJavaBridge.evalString("rastarGameNative.loginComplete(\"success\",\"" + escapeJs(msg) + "\")");
                }
            });
        }

        @Override
        public void onLoginFail(String message) {
            // Cancelling and failing differ only in the log. Either way scripts get loginFail()
            // with no reason.
            if ("login_cancel".equals(message)) {
                Log.d("sdk", "取消登录:\n" + message);
            } else {
                Log.d("sdk", "登录失败:\n" + message);
            }

            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("rastarGameNative.loginFail()");
                }
            });
        }

        @Override
        public void onUserSwitchSuccess(Bundle bundle) {
            Log.d("sdk", "SDK切换帐号成功：\ntoken：" + bundle.getString("token"));
            final String message =  bundle.getString("token");
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Only the token from the new account is forwarded, not the app config values
                    // that a login sends.
                    Cocos2dxJavascriptJavaBridge.evalString("rastarGameNative.switchUserComplete(\"success\",\""+escapeJs(message)+"\")");
                }
            });
        }

        @Override
        public void onUserSwitchFail(final String message) {
            if ("switch_cancel".equals(message)) {
                Log.d("sdk", "取消切换:\n" + message);

            } else {
                Log.d("sdk", "切换失败:\n" + message);
            }
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike login failure, the SDK message is passed on, so scripts can tell
                    // "switch_cancel" apart from other failures.
                    Cocos2dxJavascriptJavaBridge.evalString("rastarGameNative.switchUserComplete(\"fail\",\""+escapeJs(message)+"\")");
                }
            });
        }

        @Override
        public void onPaySuccess(Bundle bundle) {
            Log.d("sdk", "SDK支付成功，请在游戏内发货！");
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Only the status is sent; the Bundle is never read, so scripts get no order
                    // details.
                    Cocos2dxJavascriptJavaBridge.evalString("rastarGameNative.payComplete(\"success\")");
                }
            });
        }

        @Override
        public void onPayFail(String message) {
            Log.d("sdk", "SDK支付失败！");
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The failure message is logged nowhere and not forwarded; scripts see only
                    // "fail".
                    Cocos2dxJavascriptJavaBridge.evalString("rastarGameNative.payComplete(\"fail\")");
                }
            });
        }

        @Override
        public void onExitGameSuccess() {
            Log.d("sdk", "SDK退出成功！");
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("rastarGameNative.onExitGameComplete(\"success\")");
                }
            });
        }

        @Override
        public void onExitGameFail() {
            Log.d("sdk", "SDK退出取消！");
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The log treats this path as the player cancelling the exit, so scripts
                    // receive "fail" for a cancel.
                    Cocos2dxJavascriptJavaBridge.evalString("rastarGameNative.onExitGameComplete(\"fail\")");
                }
            });
        }

        @Override
        public void onLogoutSuccess() {
            Log.d("sdk", "SDK注销成功！");
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("rastarGameNative.onLogoutComplete(\"success\")");
                }
            });
        }

        @Override
        public void onLogoutFail(String msg) {
            Log.d("sdk", "SDK注销失败！");
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // As with the other failure handlers here, msg is dropped and only the status
                    // reaches scripts.
                    Cocos2dxJavascriptJavaBridge.evalString("rastarGameNative.onLogoutComplete(\"fail\")");
                }
            });

        }
    };

}
