/*
 * Sends callers to the login or account security screen. Going to login first clears the WeChat
 * auth listener on the shared BJPassport instance and closes the one-key auth screen, then starts
 * the login activity.
 */
package com.ixtavan.passport.ui;

import android.content.Context;

import com.ixtavan.passport.core.BJPassport;
import com.ixtavan.passport.ui.activity.PDLoginActivity;
import com.ixtavan.passport.ui.activity.security.PDAccountSecurityActivity;

import java.lang.ref.WeakReference;

public class PDPageRouter {
    private static final String TAG = PDPageRouter.class.getSimpleName();

    public static void navigateToLogin(Context context) {
        WeakReference<Context> weakReference = new WeakReference<Context>(context);
        // A null context yields a null referent, so the call returns without navigating.
        if (weakReference.get() == null) {
            return;
        }

        oneKeyErrorGoToLoginPage(weakReference.get());
    }


    /**
     * Both BJPassport calls run before the login screen starts, so the one-key auth screen is
     * asked to close first.
     */
    private static void oneKeyErrorGoToLoginPage(final Context activity) {
        BJPassport.getInstance().setWXAuthListener(null);
        BJPassport.getInstance().finishOneKeyAuthActivity();
        PDLoginActivity.start(activity);
    }

    public static void navigateToSecurity(Context activity) {
        PDAccountSecurityActivity.start(activity);
    }
}
