/*
 * Picks the BLE runtime permissions by API level. It can ask for them interactively through
 * RxPermissions, or check them silently with ContextCompat.
 */
package com.valdenix.ai.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * Permissions needed to scan for and connect to the device over BLE.
 */
object PermissionUtil {

    /**
     * A getter, so the array is rebuilt on every access. From Android 12 (S), scanning and
     * connecting have their own permissions. Earlier versions use the location permissions
     * instead.
     */
    private val blePermissions: Array<String>
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        }

    /**
     * Requests the BLE permissions; result gets true only when all of them are granted.
     */
    fun checkPermission(activity: FragmentActivity, result: PermissionResult) {
        // request emits one combined boolean. An error in the stream is reported as false, so
        // result is called either way.
        RxPermissions(activity).request(*blePermissions)
            .subscribe({ result.result(it) }, { result.result(false) })
    }

    /**
     * True when the BLE permissions are already granted, so a connection can start without asking.
     */
    fun canAutoConnect(context: Context): Boolean {
        return blePermissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    interface PermissionResult {
        fun result(isSuccess: Boolean)
    }
}
