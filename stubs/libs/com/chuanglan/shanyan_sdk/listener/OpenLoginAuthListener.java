// Stand-in for the ShanYan one-key login SDK (not served here): callback with a status code and a result text.
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
