/*
 * Keeps four listener lists, for login, bind, account cancellation and token expiry. Each post
 * method calls every listener in its list in registration order. The singleton is created by init,
 * which the BJPassport constructor calls, and getInstance throws until then. Adding a listener
 * already present (by equals) is ignored, and removing null is ignored. Successful login and bind
 * posts pass the AuthModel obtained from BJPassport, so BJPassport must be initialised before they
 * run. Failed posts pass null.
 */
package com.ixtavan.passport.core;

import com.ixtavan.passport.core.listener.OnBindListener;
import com.ixtavan.passport.core.listener.OnCancelAccountListener;
import com.ixtavan.passport.core.listener.OnLoginListener;
import com.ixtavan.passport.core.listener.OnTokenExpiredListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 事件管理
 */
public class EventManager {
    /**
     * Replaced on every init, which discards all listeners added before it.
     */
    private static EventManager INSTANCE;

    private List<OnLoginListener> mOnLoginListeners = new ArrayList<>();
    private List<OnBindListener> mOnBindListeners = new ArrayList<>();
    private List<OnCancelAccountListener> mOnCancelAccountListeners = new ArrayList<>();
    private List<OnTokenExpiredListener> mOnTokenExpiredListeners = new ArrayList<>();

    public static EventManager getInstance() {
        Objects.requireNonNull(INSTANCE, "EventManager is null");
        return INSTANCE;
    }

    static void init() {
        INSTANCE = new EventManager();
    }

    void addOnLoginListener(OnLoginListener onLoginListener) {
        // A listener equal to one already present is not added again, so it is called once per
        // post.
        if (!mOnLoginListeners.contains(onLoginListener))
            mOnLoginListeners.add(onLoginListener);
    }

    void removeOnLoginListener(OnLoginListener onLoginListener) {
        // Removing a listener that was never added leaves the list unchanged.
        if (onLoginListener != null) mOnLoginListeners.remove(onLoginListener);
    }

    void addOnBindListener(OnBindListener onBindListener) {
        if (!mOnBindListeners.contains(onBindListener))
            mOnBindListeners.add(onBindListener);
    }

    void removeOnBindListener(OnBindListener onBindListener) {
        if (onBindListener != null) mOnBindListeners.remove(onBindListener);
    }

    void addOnCancelAccountListener(OnCancelAccountListener onCancelAccountListener) {
        if (!mOnCancelAccountListeners.contains(onCancelAccountListener))
            mOnCancelAccountListeners.add(onCancelAccountListener);
    }

    void removeOnCancelAccountListener(OnCancelAccountListener onCancelAccountListener) {
        if (onCancelAccountListener != null)
            mOnCancelAccountListeners.remove(onCancelAccountListener);
    }

    void addOnTokenExpiredListener(OnTokenExpiredListener onTokenExpiredListener) {
        if (!mOnTokenExpiredListeners.contains(onTokenExpiredListener))
            mOnTokenExpiredListeners.add(onTokenExpiredListener);
    }

    void removeOnTokenExpiredListener(OnTokenExpiredListener onTokenExpiredListener) {
        if (onTokenExpiredListener != null)
            mOnTokenExpiredListeners.remove(onTokenExpiredListener);
    }

    /**
     * Private, so init is the only way to create an instance.
     */
    private EventManager() {
    }

    public void postLoginEvent(boolean isSuccess) {
        if (mOnLoginListeners.size() > 0) {
            for (OnLoginListener onLoginListener : mOnLoginListeners) {
                if (isSuccess) {
                    // Each listener gets the same live AuthModel that AuthManager holds, not a
                    // copy. Changes made to it by a listener show up in later reads.
                    onLoginListener.onLogin(true, BJPassport.getInstance().getAuthManager().getAuthModel());
                } else {
                    // On failure the model argument is always null.
                    onLoginListener.onLogin(false, null);
                }
            }
        }
    }

    public void postBindEvent(boolean isSuccess, PDConst.RegisterType registerType) {
        if (mOnBindListeners.size() > 0) {
            for (OnBindListener onBindListener : mOnBindListeners) {
                if (isSuccess) {
                    // registerType is passed through for both outcomes, and only the model depends
                    // on isSuccess.
                    onBindListener.onBind(true, registerType, BJPassport.getInstance().getAuthManager().getAuthModel());
                } else {
                    onBindListener.onBind(false, registerType, null);
                }
            }
        }
    }

    public void postCancelAccountEvent(boolean isSuccess) {
        if (mOnCancelAccountListeners.size() > 0) {
            for (OnCancelAccountListener onCancelAccountListener : mOnCancelAccountListeners) {
                // Only the flag is forwarded, with no auth data.
                onCancelAccountListener.onCancelAccount(isSuccess);
            }
        }
    }

    public void postTokenExpiredEvent() {
        if (mOnTokenExpiredListeners.size() > 0) {
            for (OnTokenExpiredListener onTokenExpiredListener : mOnTokenExpiredListeners) {
                // Carries no data. Listeners must read the state from BJPassport if they need it.
                onTokenExpiredListener.onTokenExpired();
            }
        }
    }
}
