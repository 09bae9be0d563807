/*
 * Creates, shows and hides a small centered loading dialog. The caller keeps the AlertDialog from
 * createLoading and passes that same instance to showLoading and hideLoading. showLoading replaces
 * the window content with the pd_view_loading layout, sized 80 by 80 dp.
 */
package com.ixtavan.passport.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class DialogUtils {

    public static AlertDialog createLoading(Context context) {
        return new AlertDialog.Builder(context)
                .create();
    }

    public static void showLoading(Context context, AlertDialog progressDialog) {


        // Nothing is shown when there is no dialog or when the host Activity is already finishing.
        if (progressDialog == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // show() runs first so that the AlertDialog's own layout is installed before the window
        // content is replaced below.
        progressDialog.show();
        VdsAgent.showDialog(progressDialog);

        View loadingView = LayoutInflater.from(context)
                .inflate(R.layout.pd_view_loading, null);

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setContentView(loadingView);
            // At a density of 2.0, dpToPx turns 80 dp into 160 px for both sides.
            progressDialog.getWindow().setLayout(PDUIUtils.dpToPx(context, 80), PDUIUtils.dpToPx(context, 80));
            progressDialog.getWindow().setGravity(Gravity.CENTER);
        }


    }

    public static void hideLoading(AlertDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
