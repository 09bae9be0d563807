/*
 * Shows a picture from a file path for cropping, sends the cropped bitmap to OCR and passes the
 * recognized words to ImportWordsEditActivity. onCreate needs a non-empty path extra, otherwise it
 * logs and finishes. initView then creates the loading dialog and loads the file into the
 * CropImageView asynchronously, closing the page if the file is absent. Pressing submit takes the
 * current crop and calls OcrCropViewModel.ocrForWords: a non-empty result opens the edit page,
 * sets RESULT_OK and finishes, an empty one is reported through the dialog, and an error dismisses
 * it with a toast. The subscription is added to mDisposable, and every finish plays the fade-out
 * exit.
 */
package com.valdenix.ai.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.UriUtils
import com.valdenix.ai.R
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.DialogUtil
import com.valdenix.ai.library.utils.OcrLoadingDialog
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.setOnFastClickListener
import com.valdenix.ai.library.widget.roundedimageview.RoundedImageView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.theartofdev.edmodo.cropper.CropImageView
import me.jessyan.autosize.internal.CancelAdapt
import java.io.File

/**
 * 图片裁剪页面
 */
class OcrCropActivity : BaseMvvmActivity<OcrCropViewModel>(), CancelAdapt {
    /**
     * Path from the SRC_PIC_PATH extra; an empty value makes onCreate close the page before any
     * view setup.
     */
    private var srcPicPath = ""
    /**
     * Created in initView; the nullable calls in requestOcr do nothing if it was never created.
     */
    private var ocrLoadingDialog: OcrLoadingDialog? = null

    override fun getLayout(): Int {
        return R.layout.activity_ocr_crop
    }

    /**
     * Hides the status bar and paints the placeholder bar view black so the crop view runs full
     * screen.
     */
    override fun setStateBarView(stateBar: View) {
        stateBar.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        ImmersionBar.with(this)
            .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
            .statusBarView(stateBar)
            .init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (parseIntent()) {
            initView()
            setListener()
        } else {
            Blog.e(TAG, "parse intent param error")
            finish()
        }
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.iv_ocr_crop_submit).setOnFastClickListener {
            // croppedImage can be null when no image has loaded yet; requestOcr then returns
            // without a request.
            val croppedImage = findViewById<CropImageView>(R.id.cropImageView).croppedImage
            requestOcr(croppedImage)
        }
        findViewById<RoundedImageView>(R.id.iv_ocr_crop_cancel_bg).setOnFastClickListener {
            finish()
        }
    }

    private fun requestOcr(croppedImage: Bitmap?) {
        if (croppedImage == null) {
            return
        }
        mViewModel.ocrForWords(croppedImage)
            .doOnSubscribe {
                // Runs at subscription, before the bitmap is encoded, so the dialog covers
                // encoding, upload and parsing.
                ocrLoadingDialog?.show()
            }
            .subscribe(
                {
                    if (it.isNotEmpty()) {
                        ocrLoadingDialog?.dismiss()
                        ImportWordsEditActivity.start(this, it)
                        // Delivered to the caller that used startActivityForResult, once this page
                        // finishes.
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        // The dialog is not dismissed here; setFailedResult is called on it so the
                        // empty result is reported through the dialog.
                        ocrLoadingDialog?.setFailedResult()
                    }
                },
                {
                    // Errors from encoding, the request or parsing all end here, closing the
                    // dialog and keeping the user on the crop page.
                    ocrLoadingDialog?.dismiss()
                    ToastUtil.show("识别失败，请稍后重试")
                    Blog.e(TAG, "ocrForWords failed $it")
                }
            ).addTo(mDisposable)
    }

    private fun parseIntent(): Boolean {
        this.srcPicPath = intent.getStringExtra(SRC_PIC_PATH) ?: ""
        // Only emptiness is checked here; whether the file exists is checked later in initView.
        return srcPicPath.isNotEmpty()
    }

    private fun initView() {
        ocrLoadingDialog = DialogUtil.createOcrLoadingDialog(this)
        val srcPicFile = File(srcPicPath)
        if (srcPicFile.exists()) {
            val fileUri = UriUtils.file2Uri(srcPicFile)
            findViewById<CropImageView>(R.id.cropImageView).setImageUriAsync(fileUri)
        } else {
            // finish only schedules the close, so the toast and log below still run.
            finish()
            ToastUtil.show("文件不存在")
            Blog.e(TAG, "get srcPicFile not exists")
        }
    }

    /**
     * Overridden so every close, including the failure paths in onCreate and initView, plays no
     * enter animation and the fade-out exit.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.library_out_alpa)
    }

    companion object {
        const val SRC_PIC_PATH = "srcPicPath"
        private const val TAG = "OcrCropActivity"
        @JvmStatic
        fun startActivityForResult(context: Activity, path: String, requestId: Int) {
            val intent = Intent(context, OcrCropActivity::class.java)
                .putExtra(SRC_PIC_PATH, path)
            context.startActivityForResult(intent, requestId)
        }

        private const val OCR_RESULT_SUCCESS = 200
    }
}
