/*
 * Runs the QR scan screen. The surface callbacks open and release the camera, and startPreview
 * asks for one frame. onPreviewFrame decodes that frame on a background HandlerThread, then
 * isHaveQrCode on the main thread either asks for the next frame or stops the preview and passes
 * the text on. camera and autoFocusManager are shared by these steps and are null while no surface
 * exists.
 */
package com.valdenix.ai.zxing.activity

import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.util.IsHaveQrCodeListener
import com.valdenix.ai.R
import com.valdenix.ai.camera.manager.AutoFocusManager
import com.valdenix.ai.camera.util.CameraUtils
import com.valdenix.ai.library.utils.Blog

/**
 * Scans the QR code shown on the device screen. Preview frames are decoded one at a time on a
 * worker thread; the first code found freezes the preview and goes to ScanCodeHelper, whose
 * dialogs call startPreview again to scan another one.
 */
class CaptureActivity : AppCompatActivity(), SurfaceHolder.Callback, Camera.PreviewCallback,
    IsHaveQrCodeListener {

    lateinit var surfaceHolder: SurfaceHolder
    private lateinit var scanCodeHelper: ScanCodeHelper
    private var camera: Camera? = null
    private var autoFocusManager: AutoFocusManager? = null
    /**
     * Carries decode results back to the main thread, where the camera is used.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single decode thread, so frames are never decoded in parallel and the one reader is never
     * shared across threads.
     */
    private val decodeThread = HandlerThread(TAG)
    private lateinit var decodeHandler: Handler
    /**
     * One reader is reused for every frame.
     */
    private val reader = QRCodeReader()
    private val hints = mapOf(DecodeHintType.TRY_HARDER to true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture)
        // Started in onCreate because decodeHandler needs its looper before any frame arrives.
        decodeThread.start()
        decodeHandler = Handler(decodeThread.looper)
        surfaceHolder = findViewById<SurfaceView>(R.id.sv_capture).holder
        surfaceHolder.addCallback(this)
        scanCodeHelper = ScanCodeHelper(this)
        findViewById<View>(R.id.iv_capture_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_capture_help).setOnClickListener { scanCodeHelper.showBindTipDialog() }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        startPreview(holder)
    }

    /**
     * Size changes are ignored; the preview keeps the settings made when the camera opened.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        releaseCamera()
    }

    /**
     * Opens the camera on first use, then (re)starts the preview and asks for a frame to decode.
     */
    fun startPreview(holder: SurfaceHolder) {
        // Reuses an open camera. If opening fails, the method returns and no preview runs.
        val cam = camera ?: openCamera(holder) ?: return
        try {
            cam.startPreview()
            // Null when the camera has no auto focus, and then nothing runs.
            autoFocusManager?.start()
            // One-shot: exactly one frame is delivered, and the next is requested only after that
            // frame's result. This keeps at most one decode in flight.
            cam.setOneShotPreviewCallback(this)
        } catch (e: RuntimeException) {
            Blog.e(TAG, "startPreview: $e")
        }
    }

    private fun openCamera(holder: SurfaceHolder): Camera? {
        val cam = CameraUtils.openCamera() ?: return null
        try {
            cam.setPreviewDisplay(holder)
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(CameraUtils.getCameraId(), info)
            // Rotates the preview by the sensor's mounting angle; the modulo keeps it in 0..359.
            cam.setDisplayOrientation(info.orientation % 360)
            val parameters = cam.parameters
            // Auto focus is set only when supported, and the focus manager exists only in that
            // case.
            if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_AUTO) == true) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                cam.parameters = parameters
                autoFocusManager = AutoFocusManager(cam)
            }
        } catch (e: Exception) {
            Blog.e(TAG, "openCamera: $e")
            // On any setup failure the camera is released rather than held open, and the camera
            // field stays null.
            cam.release()
            return null
        }
        camera = cam
        return cam
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera) {
        // A null frame counts as no code found, which requests the next frame.
        if (data == null) {
            isHaveQrCode(false, null)
            return
        }
        val size = camera.parameters.previewSize
        val width = size.width
        val height = size.height
        decodeHandler.post {
            val text = try {
                // Reads the first width*height bytes of the frame as luminance over the full frame
                // with no crop; the final false means no horizontal flip.
                val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
                reader.decode(BinaryBitmap(HybridBinarizer(source)), hints).text
            } catch (e: ReaderException) {
                null
            } finally {
                reader.reset()
            }
            mainHandler.post { isHaveQrCode(text != null, text) }
        }
    }

    /**
     * Called on the main thread with the result of one frame.
     */
    override fun isHaveQrCode(isHave: Boolean, result: String?) {
        // The camera may have been released while the result waited in the queue; in that case the
        // result is dropped.
        val cam = camera ?: return
        if (isHave && result != null) {
            // Preview and focus stay stopped until startPreview is called again.
            autoFocusManager?.stop()
            cam.stopPreview()
            scanCodeHelper.handleQRResult(result)
        } else {
            // No code yet, so this asks for the next frame and the loop goes on.
            cam.setOneShotPreviewCallback(this)
        }
    }

    private fun releaseCamera() {
        autoFocusManager?.stop()
        autoFocusManager = null
        camera?.let {
            // The callback is cleared first so that no frame is delivered once the camera is
            // released.
            it.setOneShotPreviewCallback(null)
            it.stopPreview()
            it.release()
        }
        camera = null
    }

    override fun onDestroy() {
        releaseCamera()
        scanCodeHelper.release()
        // Drops results still queued for the main thread.
        mainHandler.removeCallbacksAndMessages(null)
        // quit ends the decode thread and discards decode tasks that have not started.
        decodeThread.quit()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "CaptureActivity"
    }
}
