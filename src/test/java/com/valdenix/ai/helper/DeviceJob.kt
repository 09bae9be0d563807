// Base of the device job tests (no stand-in of an outside thing): the stand-in server and a phone with BLE, a back
// camera and the permissions granted, and the steps the jobs share: bind by scanning, open a screen, set a plan.
package com.valdenix.ai.helper

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.valdenix.ai.R
import com.valdenix.ai.activity.DeviceDetailActivity
import com.valdenix.ai.activity.MyDeviceActivity
import com.valdenix.ai.activity.SetPlanActivity
import com.valdenix.ai.main.MainActivity
import com.valdenix.ai.zxing.activity.CaptureActivity
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.AppHarness
import standin.AppTest
import standin.WordCardDevice

/**
 * Subclasses get the server from AppTest and a phone set up before each test, and they chain these
 * steps: studied runs bindByScan, openSetPlan and savePlan, then syncs. Each device step calls
 * device.pump until both the screen and the device have settled.
 */
abstract class DeviceJob : AppTest() {
    /** What a real phone has: Bluetooth LE, a back camera, and the user's yes to the permissions asked. */
    @Before
    fun startPhone() {
        val app = RuntimeEnvironment.getApplication()
        // With these granted, the app's permission checks for scanning, connecting, location and
        // camera pass without a request.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // Camera 0 is registered as back-facing, so the capture screen finds a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
    }

    /**
     * Signs in with PHONE, the same number user() looks up on the server.
     */
    fun signIn() = AppHarness.signIn(server, AppHarness.launch(), PHONE) as MainActivity

    /** The camera of [capture] sees [content] as a QR code: zxing draws it into the next preview frame (NV21). */
    fun showQr(capture: CaptureActivity, content: String) {
        val holder = shadowOf(capture.findViewById<SurfaceView>(R.id.sv_capture)).fakeSurfaceHolder
        // The surface is never created by itself here, so each registered callback is told it was
        // created; this is what lets the capture screen start its camera.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        // The camera the capture screen opened is read from its private camera field by
        // reflection.
        val camera = CaptureActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(capture) as Camera
        val w = 480
        val h = 360
        // A 480 × 360 preview; the frame built below must have exactly this size.
        camera.parameters = camera.parameters.apply { setPreviewSize(w, h) }
        val code = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300)
        // NV21 holds w*h luma bytes followed by w*h/2 chroma bytes, 480 * 360 * 3 / 2 = 259200 in
        // all; luma -1 is white and chroma -128 is neutral, so only the drawn code has contrast.
        val frame = ByteArray(w * h * 3 / 2) { if (it < w * h) -1 else -128 }
        for (y in 0 until code.height) for (x in 0 until code.width) {
            // Each set module becomes a black luma byte; a 300 × 300 code is centred with (360 -
            // 300) / 2 = 30 rows and (480 - 300) / 2 = 90 columns of margin.
            if (code.get(x, y)) frame[(y + (h - code.height) / 2) * w + x + (w - code.width) / 2] = 0
        }
        // Hands the frame to the preview callback that the capture screen registered, where
        // decoding runs.
        shadowOf(camera).invokePreviewCallback(frame)
    }

    /** Signs in and binds [device] by scanning its QR code from the first-run bind tip; returns the home screen. */
    fun bindByScan(device: WordCardDevice): MainActivity {
        val main = signIn()
        // The latest dialog is taken to be the first-run bind tip; its positive button opens the
        // scanner.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        val capture = AppHarness.follow(main) as CaptureActivity
        showQr(capture, device.qrContent())
        // pump runs until the condition holds, up to the 20_000 limit: here, the scanner has
        // closed and the device has nothing pending; otherwise check fails with "not bound".
        check(device.pump(20_000) { capture.isFinishing && device.quiet() }) { "not bound" }
        return main
    }

    /** Home → my devices; returns it with its list. */
    fun openMyDevices(main: MainActivity): Pair<MyDeviceActivity, RecyclerView> {
        main.findViewById<View>(R.id.tv_device_name).performClick()
        val devices = AppHarness.follow(main) as MyDeviceActivity
        val list = devices.findViewById<RecyclerView>(R.id.rl_devices)
        // The first row must be laid out before it can be clicked.
        AppHarness.waitFor { list.findViewHolderForAdapterPosition(0) != null }
        return devices to list
    }

    /** Home → my devices → the first device's details. */
    fun openDetail(main: MainActivity): DeviceDetailActivity {
        val (devices, list) = openMyDevices(main)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return AppHarness.follow(devices) as DeviceDetailActivity
    }

    /** Home → the first recommended book → its word list → "set plan"; returns the plan screen. */
    fun openSetPlan(main: MainActivity): SetPlanActivity {
        val books = main.findViewById<RecyclerView>(R.id.rv_card_view)
        // position 1 is the footer until the recommended books have come
        AppHarness.waitFor { (books.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() && books.findViewHolderForAdapterPosition(1) != null }
        // Position 0 is the header, so position 1 is the first recommended book.
        books.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val list = AppHarness.follow(main)
        list.findViewById<View>(R.id.tv_set_plan).performClick()
        return AppHarness.follow(list) as SetPlanActivity
    }

    /** Taps "save and sync" on [plan] and waits until the device has taken the plan and the screen closed. */
    fun savePlan(plan: SetPlanActivity, device: WordCardDevice) {
        plan.findViewById<View>(R.id.bt_save_and_async).performClick()
        // The plan is taken only when the plan screen has closed and the device is quiet, within
        // the same limit.
        check(device.pump(20_000) { plan.isFinishing && device.quiet() }) { "plan not set" }
    }

    /** Binds [device], sets the default plan, learns [words] on the device and syncs them; returns the home screen. */
    fun studied(device: WordCardDevice, words: Int): MainActivity {
        val main = bindByScan(device)
        // The plan screen is saved with its defaults.
        savePlan(openSetPlan(main), device)
        // Words are learned on the device side, then Sync on the home card pulls them.
        device.learn(words)
        main.findViewById<View>(R.id.tv_sync).performClick()
        // Sync is complete when the progress text reads words/7, seven being the book's word
        // count; for 3 words, that is 3/7.
        check(device.pump(20_000) { text(main, R.id.tv_study_progress) == "$words/7" && device.quiet() }) { "not synced" }
        return main
    }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Visible texts of the latest dialog only while it is still showing; empty when none was shown
     * or it was dismissed.
     */
    fun dialogTexts(): List<String> =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { AppHarness.visibleTexts(it.window!!.decorView) } ?: emptyList()

    /**
     * The text of the latest toast's tv_prompt view, or null when no toast was shown or its view
     * has no such field.
     */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_prompt)?.text?.toString()

    /** The main API's record of the signed-in user. */
    fun user() = server.mainApi().userByUid(server.passport().accountByMobile("+86$PHONE").uid)

    companion object {
        // Mobile number used to sign in; user() puts +86 in front of it to find the passport
        // account.
        const val PHONE = "13800000000"
    }
}
