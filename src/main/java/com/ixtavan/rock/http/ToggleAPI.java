/*
 * Builds GET requests for the toggle service and sends them asynchronously through one OkHttp
 * client per instance. Each public call starts from url(), which joins the chosen host with a
 * fixed path and copies the caller's params into the query. The call then adds its own name or
 * names parameter and passes the builder to get(), which enqueues the request, so the callback
 * runs on an OkHttp thread.
 */
package com.ixtavan.rock.http;

import android.text.TextUtils;

import com.ixtavan.rock.http.pojo.BulkResponse;
import com.ixtavan.rock.http.pojo.SingleResponse;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Toggle service calls; every request param goes into the query string.
 */
public class ToggleAPI {

    private static final String HOST_PROD = "http://rock.example";
    private static final String HOST_BETA = "http://rock-beta.example";

    private static final String PATH_ALL = "/rock/v1/toggles";
    private static final String PATH_BULK = "/rock/v1/toggles/bulk";
    private static final String PATH_SINGLE = "/rock/v1/toggle";

    private final OkHttpClient client = new OkHttpClient();

    private final String host;

    public ToggleAPI(boolean betaEnv) {
        // The host is fixed per instance, so switching environments needs a new ToggleAPI.
        host = betaEnv ? HOST_BETA : HOST_PROD;
    }

    public void getToggles(String[] names, Map<String, String> params, ToggleHttpCallback<BulkResponse> callback) {
        // Names are joined with commas into one parameter, so {"a","b"} is sent as names=a,b,
        // encoded by HttpUrl and added after the caller's params.
        HttpUrl.Builder url = url(PATH_BULK, params).addQueryParameter("names", TextUtils.join(",", names));
        get(url, callback);
    }

    public void getSingleToggle(String name, Map<String, String> params, ToggleHttpCallback<SingleResponse> callback) {
        get(url(PATH_SINGLE, params).addQueryParameter("name", name), callback);
    }

    public void getAllToggles(Map<String, String> params, ToggleHttpCallback<BulkResponse> callback) {
        get(url(PATH_ALL, params), callback);
    }

    private HttpUrl.Builder url(String path, Map<String, String> params) {
        HttpUrl.Builder builder = HttpUrl.parse(host + path).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Entries with a null value are left out rather than sent as a parameter without a
            // value.
            if (param.getValue() != null) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder;
    }

    private void get(HttpUrl.Builder url, ToggleHttpCallback<?> callback) {
        Request request = new Request.Builder().url(url.build()).get().build();
        client.newCall(request).enqueue(callback);
    }
}
