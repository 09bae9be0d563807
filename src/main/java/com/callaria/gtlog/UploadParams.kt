/*
 * Bundles the options for one log upload: a day count, a result callback and extra headers, all
 * filled in only through Builder.
 */
package com.callaria.gtlog

/**
 * The setters are private, so values are set only by Builder.build.
 */
class UploadParams private constructor() {

    var days: Int = 0
        private set
    var callback: UploadCallback? = null
        private set
    var headers: Map<String, String>? = null
        private set

    /**
     * SalvageManager counts down its latch on each call, so it relies on exactly one call per
     * upload.
     */
    interface UploadCallback {
        /**
         * 成功回调
         */
        fun onSuccess(msg: String)

        /**
         * 失败回调
         */
        fun onFailure(errCode: Int, msg: String)
    }

    class Builder {
        private var days: Int = 0

        private var callback: UploadCallback? = null

        private var headers: Map<String, String>? = null

        fun setDays(days: Int): Builder {
            this.days = days
            return this
        }

        fun setHeader(headers: Map<String, String>?): Builder {
            this.headers = headers
            return this
        }

        fun setCallback(callback: UploadCallback): Builder {
            this.callback = callback
            return this
        }

        /**
         * Each call makes a new instance that copies the builder's current values; fields that
         * were never set stay 0 or null.
         */
        fun build(): UploadParams {
            val uploadParams = UploadParams()
            uploadParams.days = days
            uploadParams.callback = callback
            uploadParams.headers = headers
            return uploadParams
        }
    }
}
