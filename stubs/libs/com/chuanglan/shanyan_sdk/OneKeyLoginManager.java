// Stand-in for the ShanYan one-key login SDK (not served here): one-key login needs the carrier's
// number-authentication service, which is not available here, so init, pre-fetch and the auth page
// all report a failure status and the app goes on with its other login paths.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    public static final int CODE_UNAVAILABLE = -1;
    private static final String UNAVAILABLE = "one-key login not available: no carrier authentication service";
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ShanYanUIConfig portraitConfig;
    private ShanYanUIConfig landscapeConfig;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the context and app id and always posts code -1, unlike the SDK, which initializes
     * with them.
     */
    public void init(Context context, String appId, final InitListener listener) {
        mainHandler.post(() -> listener.getInitStatus(CODE_UNAVAILABLE, UNAVAILABLE));
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        mainHandler.post(() -> listener.getPhoneInfoStatus(CODE_UNAVAILABLE, UNAVAILABLE));
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        // Only stored here; the SDK styles its auth page with these.
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    /** No auth page can be opened, so only the open listener hears back; the login listener never does. */
    public void openLoginAuth(boolean isFinish, final OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        mainHandler.post(() -> openListener.getOpenLoginAuthStatus(CODE_UNAVAILABLE, UNAVAILABLE));
    }

    /** No auth page is ever open. */
    public void finishAuthActivity() {
    }

    /** The loading view belongs to the auth page, which is never shown. */
    public void setLoadingVisibility(boolean visible) {
    }
}
