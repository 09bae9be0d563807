/*
 * Bridges upload results to the caller's callback; when the params or their callback is null, each
 * result is dropped without any error.
 */
package com.callaria.gtlog

import com.callaria.gtlog.lib.SendLogDefaultRunnable

/**
 * Forwards the result of one day file upload to the callback of the upload params.
 */
class UploadLogCallback(private val uploadParams: UploadParams?) : SendLogDefaultRunnable.SendLogCallback {
    override fun onSuccess(msg: String) {
        uploadParams?.callback?.onSuccess(msg)
    }

    override fun onFailure(code: Int, msg: String) {
        uploadParams?.callback?.onFailure(code, msg)
    }
}
