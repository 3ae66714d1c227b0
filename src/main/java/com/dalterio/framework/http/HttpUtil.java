/*
 * Sends every SDK request as a url-encoded form POST on OkHttp's background threads. Network
 * failures and answers both become a ResponseResult. The code in the answer's JSON decides
 * success, not the HTTP status. The result then goes to the callback through the main looper, so
 * callers may touch views inside it.
 */
package com.dalterio.framework.http;

import android.os.Handler;
import android.os.Looper;

import com.dalterio.framework.callback.RequestCallback;
import com.dalterio.framework.callback.ResponseResult;
import com.dalterio.framework.json.JsonUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a form to the SDK server and hands the JSON answer ({code, msg, data}) to the callback on
 * the main thread.
 */
public class HttpUtil {
    /**
     * WebSocketClient also uses this client, through client(), so HTTP and socket traffic share
     * one dispatcher and one connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The one client, with its connection pool and threads, for all the SDK's connections.
     */
    public static OkHttpClient client() {
        return client;
    }

    public static void post(String url, Map<String, String> params, final RequestCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are skipped, so a caller can put an absent optional field, such as the
            // token before sign-in, without checking it first.
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        client.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ResponseResult result = new ResponseResult();
                // -1 marks a request that got no answer at all, so it can never be taken for the
                // 200 of success.
                result.code = -1;
                result.msg = e.toString();
                deliver(result, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseResult result = new ResponseResult();
                try {
                    // The HTTP status is not checked here, so a 500 that carries a JSON body still
                    // takes its code and msg from that body.
                    JSONObject json = new JSONObject(response.body().string());
                    // A body without "code" gives 0 through optInt, and the answer lands in
                    // onFailure.
                    result.code = JsonUtils.getInt(json, "code");
                    result.msg = JsonUtils.getString(json, "msg");
                    // data is kept as raw JSON text, whether it is an object, an array or a plain
                    // value, and callers parse it again.
                    result.data = json.has("data") ? json.get("data").toString() : null;
                } catch (JSONException e) {
                    // When the body is not JSON, the HTTP status becomes the code. A 200 with such
                    // a body therefore reaches onSuccess with null data.
                    result.code = response.code();
                    result.msg = e.toString();
                } finally {
                    // Closing the response in finally frees the connection for reuse, whether or
                    // not parsing worked.
                    response.close();
                }
                deliver(result, callback);
            }
        });
    }

    /**
     * A new Handler on the main looper is made per call, so the callback always runs later on the
     * main thread, even when deliver is itself called from that thread.
     */
    private static void deliver(final ResponseResult result, final RequestCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only code 200 counts as success. Any other code, including 0 and -1, goes to
                // onFailure together with msg.
                if (result.code == 200) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result.code, result.msg);
                }
            }
        });
    }
}
