/*
 * Callback contract that passes a boolean flag and an optional nullable string result to
 * implementers.
 */
package com.google.zxing.util

interface IsHaveQrCodeListener {
    fun isHaveQrCode(isHave: Boolean, result: String?)
}
