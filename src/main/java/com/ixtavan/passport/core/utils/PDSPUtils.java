/*
 * Stores one AuthModel as Gson JSON under a single key in a private preferences file, so load,
 * save and clear all act on the same entry.
 */
package com.ixtavan.passport.core.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixtavan.passport.core.model.AuthModel;

/**
 * 以JSON形式在SharedPreferences中保存授权信息
 */
public class PDSPUtils {

    private static final String SP_NAME = "bj_passport";
    private static final String KEY_AUTH_MODEL = "auth_model";

    private SharedPreferences mSp;
    private Gson mGson = new Gson();

    public PDSPUtils(Application application) {
        mSp = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有保存过时返回空的AuthModel
     */
    public AuthModel loadAuthModel() {
        String json = mSp.getString(KEY_AUTH_MODEL, null);
        if (TextUtils.isEmpty(json)) {
            return new AuthModel();
        }
        // Fields absent from the stored JSON come back as 0 or null in the returned model.
        return mGson.fromJson(json, AuthModel.class);
    }

    public void saveAuthModel(AuthModel authModel) {
        // apply updates the in-memory copy at once and writes to disk later, so a following load
        // already sees the new value.
        mSp.edit().putString(KEY_AUTH_MODEL, mGson.toJson(authModel)).apply();
    }

    public void clearAuthModel() {
        mSp.edit().remove(KEY_AUTH_MODEL).apply();
    }
}
