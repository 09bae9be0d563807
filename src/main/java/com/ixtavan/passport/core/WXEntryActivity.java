/*
 * Receives results coming back from the WeChat open SDK. Both the launching intent and any
 * re-delivered intent are passed to BJPassport's WeChat API handle with this activity as the event
 * handler, and the handle then calls onReq or onResp. Authorisation responses are forwarded to
 * BJPassport.handleWXAuthResult, and the activity finishes after either callback.
 */
package com.ixtavan.passport.core;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtavan.passport.core.utils.PDLog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private final String TAG = WXEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on BJPassport already being set up, since its WeChat API handle parses the
        // intent.
        BJPassport.getInstance().getWXApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);

        // A new intent arriving while this activity is still open is handled the same way as the
        // launching one.
        BJPassport.getInstance().getWXApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:// -2 认证取消
            case BaseResp.ErrCode.ERR_AUTH_DENIED:// -4 认证拒绝
                PDLog.e(TAG, "微信认证失败或用户取消");
                BJPassport.getInstance().handleWXAuthResult(false, null, null);
                break;
            case BaseResp.ErrCode.ERR_OK:// 0 认证成功
                // Only a success of type COMMAND_SENDAUTH reports back; other successful response
                // types fall through with no callback.
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        SendAuth.Resp resp = ((SendAuth.Resp) baseResp);
                        String code = resp.code;
                        String state = resp.state;
                        PDLog.d(TAG, "code: " + code);
                        BJPassport.getInstance().handleWXAuthResult(true, code, state);
                        break;
                }
                break;
            // Any other error code leaves BJPassport without an auth result; the activity still
            // finishes below.
            default:
                break;
        }

        finish();
    }
}
