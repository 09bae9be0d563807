/*
 * Keeps the current user's auth data in memory and mirrors it to storage through PDSPUtils. The
 * model is loaded once when the manager is built, and later reads use only the in-memory copy.
 * setToken and setAuthModel write the whole model back, while setRegisterType changes memory only
 * and is persisted on the next save. logout swaps in an empty model and clears storage.
 */
package com.ixtavan.passport.core;

import android.text.TextUtils;

import com.ixtavan.passport.core.model.AuthModel;
import com.ixtavan.passport.core.utils.PDSPUtils;
import com.ixtavan.passport.core.utils.PDUtils;

public class AuthManager {

    private AuthModel mAuthModel;
    private PDSPUtils mSpUtils;

    AuthManager(PDSPUtils spUtils) {
        mSpUtils = spUtils;
        mAuthModel = mSpUtils.loadAuthModel();
    }

    public void setToken(AuthModel.Token token) {
        mAuthModel.token = token;
        mSpUtils.saveAuthModel(mAuthModel);
    }

    public void setAuthModel(AuthModel authModel) {
        try {
            // If the copy throws, the error is only printed and the model in its current state is
            // still saved.
            PDUtils.copyProperty(this.mAuthModel, authModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSpUtils.saveAuthModel(this.mAuthModel);
    }

    boolean isLogin() {
        return mAuthModel.token != null && !TextUtils.isEmpty(mAuthModel.token.accessToken);
    }

    public boolean isTokenExpired() {
        // Expiry is compared in epoch seconds. A missing token or an expiry of 0 or less counts as
        // not expired. For example, with expireAt 1000 and the clock at 1500 s, the result is
        // true.
        return !(mAuthModel.token == null || mAuthModel.token.accessTokenExpireAt <= 0) && mAuthModel.token.accessTokenExpireAt < (System.currentTimeMillis() / 1000);
    }

    void logout() {
        mAuthModel = new AuthModel();
        mSpUtils.clearAuthModel();
    }

    public void setRegisterType(PDConst.RegisterType registerType) {
        mAuthModel.registerType = registerType.getType();
    }

    public int getRegisterType() {
        // A stored 0 means no type was set, so MOBILE (1) is returned.
        return mAuthModel.registerType != 0 ? mAuthModel.registerType : PDConst.RegisterType.MOBILE.getType();
    }

    public String getAccessToken() {
        if (mAuthModel.token != null) {
            return mAuthModel.token.accessToken;
        }
        // Returns an empty string rather than null when there is no token.
        return "";
    }

    public AuthModel getAuthModel() {
        return mAuthModel;
    }
}
