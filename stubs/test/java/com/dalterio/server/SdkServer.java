/*
 * Replacement for the SDK server, which can't be had here: a small working server on okhttp's
 * MockWebServer, started on a free port of this machine by the tests and the start example. It
 * answers init (checks the app key it was started with), guest sign-in, real-name precheck and
 * verification, SMS codes, role reports and the chat WebSocket, and logs what it does.
 */
package com.dalterio.server;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

public class SdkServer extends Dispatcher {
    private static final String[] CHAT_FIELDS = {"where", "guild_id", "message", "role_level", "vip", "pay",
            "chat_timestamp"};

    private final MockWebServer server = new MockWebServer();
    private final String appKey;
    private final Random random = new Random();

    /** Settings: phone verification on, verification forced, and the clock (null: now). */
    public volatile boolean phoneVerify;
    public volatile boolean forceVerify;
    public volatile Calendar clock;

    /** What the server has seen. */
    public final Map<String, Boolean> accounts = new ConcurrentHashMap<>();
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public final List<Map<String, String>> roleReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<JSONObject> chats = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<Boolean> chatSigns = Collections.synchronizedList(new ArrayList<Boolean>());

    public SdkServer(String appKey) {
        this.appKey = appKey;
        server.setDispatcher(this);
    }

    /** Starts on a free port and returns the server's address. */
    public String start() throws IOException {
        server.start();
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    private void log(String line) {
        System.out.println("[sdk-server] " + line);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if (path.equals("/socket")) {
            return new MockResponse().withWebSocketUpgrade(chatListener);
        }
        if (path.startsWith("/page/")) {
            return new MockResponse().setBody("<html><body>" + path + "</body></html>");
        }
        Map<String, String> form = parseForm(request.getBody().readUtf8());
        switch (path) {
            case "/sdk/init":
                if (!appKey.equals(form.get("app_key"))) {
                    log("init refused: wrong app key");
                    return answer(401, "invalid app key", null);
                }
                log("init ok");
                return answer(200, "ok", "{\"need_phone_verify\":" + (phoneVerify ? 1 : 0) + "}");
            case "/sdk/login":
                String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                String accountId = String.valueOf(100000 + accounts.size());
                accounts.put(token, false);
                log("guest " + accountId + " signed in");
                return answer(200, "ok", "{\"token\":\"" + token + "\",\"account_id\":\"" + accountId
                        + "\",\"verified\":0,\"force_verify\":" + (forceVerify ? 1 : 0) + "}");
            case "/sdk/id/precheck":
            case "/sdk/id/verify":
                return verify(path.endsWith("verify"), form);
            case "/sdk/sms/send":
                String phone = form.get("phone");
                if (phone == null || !phone.matches("\\d{11}")) {
                    return answer(400, "手机号格式错误", null);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                log("sms code " + code + " sent to " + phone);
                return answer(200, "验证码已发送", null);
            case "/sdk/role":
                roleReports.add(form);
                log("role report " + form);
                return answer(200, "ok", null);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse verify(boolean submit, Map<String, String> form) {
        String token = form.get("token");
        if (token == null || !accounts.containsKey(token)) {
            return answer(401, "请重新登录", null);
        }
        String name = form.get("name");
        if (name == null || !name.matches("[\\u4e00-\\u9fa5]{2,}")) {
            return answer(400, "真实姓名格式错误", null);
        }
        Calendar birth = birthDate(form.get("id_number"));
        if (birth == null) {
            return answer(400, "身份证格式错误", null);
        }
        boolean phoneMode = !submit || "2".equals(form.get("type"));
        String phone = form.get("phone");
        if (phoneMode && (phone == null || !phone.matches("\\d{11}"))) {
            return answer(400, "手机号格式错误", null);
        }
        if (!submit) {
            log("precheck ok for " + name);
            return answer(200, "ok", null);
        }
        if (phoneMode && (form.get("code") == null || !form.get("code").equals(smsCodes.get(phone)))) {
            return answer(400, "验证码错误", null);
        }
        accounts.put(token, true);
        Calendar now = clock != null ? clock : Calendar.getInstance();
        Calendar adult = (Calendar) birth.clone();
        adult.add(Calendar.YEAR, 18);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        boolean denied = adult.after(now) && (hour >= 22 || hour < 8);
        log("verified " + name + (denied ? ", minor at night: login denied" : ""));
        return answer(200, "ok", "{\"login_denied\":\"" + (denied ? 1 : 0) + "\"}");
    }

    /** The birth date of an 18-character id number, or null when its date or check digit is wrong. */
    private static Calendar birthDate(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Calendar birth = Calendar.getInstance();
            birth.setTime(format.parse(id.substring(6, 14)));
            return birth;
        } catch (ParseException e) {
            return null;
        }
    }

    private static MockResponse answer(int code, String msg, String data) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody("{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + (data == null ? "" : ",\"data\":" + data) + "}");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return form;
    }

    /** Checks a chat message's sign with the app key: MD5 of the sorted k=v pairs joined by '&', then the key. */
    private boolean signHolds(JSONObject message) throws Exception {
        JSONObject data = message.getJSONObject("data");
        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("action", message.getString("action"));
        fields.put("msg_id", message.getString("msg_id"));
        fields.put("tm", message.getString("tm"));
        for (String field : CHAT_FIELDS) {
            fields.put(field, data.isNull(field) ? "" : data.getString(field));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((text + appKey).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5)).equals(message.getString("sign"));
    }

    private final WebSocketListener chatListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            log("chat socket open");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                JSONObject message = new JSONObject(text);
                boolean signed = signHolds(message);
                chats.add(message);
                chatSigns.add(signed);
                log("chat " + message.getString("msg_id") + (signed ? " (sign holds): " : " (bad sign): ") + text);
                webSocket.send(new JSONObject().put("msg_id", message.getString("msg_id")).put("sign_ok", signed).toString());
            } catch (Exception e) {
                log("chat message refused: " + e);
            }
        }
    };
}
