package com.dallalor.core.util;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends error reports to the developers' team-chat robot (a DingTalk webhook). Blocking: callers
 * run it on a worker thread. The webhook host is a placeholder; a failed post is only logged.
 */
public class HttpUtil {

    static final String DINGDING_WEBHOOK = "https://dingtalk.example/robot/send";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient client;

    /**
     * The host setting of every OkHttp client of the app (this one and NetPkgUtil.okClientBuilder()'s):
     * with the system property "zenratia.backend" set (e.g. http://127.0.0.1:PORT, the backend
     * stand-in), a request goes to its scheme, host and port; unset, nothing changes.
     */
    public static final Interceptor BACKEND_HOST = chain -> {
        HttpUrl backend = HttpUrl.parse(System.getProperty("zenratia.backend", ""));
        Request request = chain.request();
        return chain.proceed(backend == null ? request : request.newBuilder().url(request.url().newBuilder()
                .scheme(backend.scheme()).host(backend.host()).port(backend.port()).build()).build());
    };

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(BACKEND_HOST)
                    .build();
        }
        return client;
    }

    /**
     * Posts msg as a text message to the robot; true when the robot accepted it.
     */
    public static boolean sendMsgToDingDing(String msg) {
        try {
            JSONObject text = new JSONObject();
            text.put("content", msg);
            JSONObject body = new JSONObject();
            body.put("msgtype", "text");
            body.put("text", text);
            Request request = new Request.Builder().url(DINGDING_WEBHOOK)
                    .post(RequestBody.create(body.toString(), JSON)).build();
            try (Response response = client().newCall(request).execute()) {
                return response.isSuccessful();
            }
        } catch (Exception e) {
            LogUtil.writeDebug("错误报告发送失败:" + e);
            return false;
        }
    }
}
