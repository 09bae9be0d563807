/*
 * Turns OkHttp's callback into a typed onSuccess or onError: transport failures pass straight
 * through, and onResponse decodes the reply with one shared Gson into the class given at
 * construction.
 */
package com.ixtavan.rock.http;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Parses a successful reply body as JSON into T; transport errors, non-2xx replies and bad
 * bodies go to onError. Runs on an OkHttp thread.
 */
public abstract class ToggleHttpCallback<T> implements Callback {

    private static final Gson GSON = new Gson();

    private final Class<T> clazz;

    public ToggleHttpCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    public abstract void onSuccess(Call call, T response);

    public abstract void onError(Call call, Exception error);

    @Override
    public void onFailure(Call call, IOException e) {
        onError(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        T result = null;
        Exception error = null;
        // try-with-resources closes the body on every path, including a failed parse.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                error = new HttpException(response.code(), response.message());
            } else {
                result = GSON.fromJson(body.string(), clazz);
            }
        } catch (Exception e) {
            error = e;
        }
        // The result is delivered after the try block, so an exception thrown inside onSuccess is
        // not caught here and turned into onError.
        if (error != null) {
            onError(call, error);
        } else {
            onSuccess(call, result);
        }
    }
}
