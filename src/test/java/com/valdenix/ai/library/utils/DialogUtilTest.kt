/*
 * Builds each dialog DialogUtil offers on a launched screen and compares the texts it shows, in
 * order, with the expected labels. One shared clicked list records every listener that runs, so
 * later checks see the whole sequence of taps across dialogs. It also checks three behaviours: a
 * button closes its dialog, back leaves the alert open, and the bottom sheet lists its map entries
 * followed by a cancel item.
 */
package com.valdenix.ai.library.utils

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.valdenix.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import standin.AppHarness
import standin.AppTest

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DialogUtilTest : AppTest() {
    /**
     * Shows the dialog only if it is not showing yet, so its texts are read from a shown window
     * and a dialog is never shown twice.
     */
    private fun Dialog.texts(): List<String> {
        if (!isShowing) show()
        return AppHarness.visibleTexts(window!!.decorView)
    }

    /** Each dialog opens with its texts; a button dismisses its dialog, then runs its listener. */
    @Test
    fun eachDialogOpensWithItsTexts() {
        val a = AppHarness.launch()
        val clicked = mutableListOf<String>()
        // The empty title adds no text to the list, and the negative label is expected before the
        // positive one.
        val submit = DialogUtil.createSubmitDialog(a, "", "是否删除选中单词？", "确认", "取消", { clicked += "ok" }, { clicked += "no" })!!
        assertEquals(listOf("是否删除选中单词？", "取消", "确认"), submit.texts())
        submit.findViewById<View>(R.id.tv_positive).performClick()
        assertEquals(listOf("ok"), clicked)
        assertFalse(submit.isShowing)

        val alert = DialogUtil.createAlertDialog(a, "连接失败", "请靠近设备后重试", "我知道了") { clicked += "alert" }
        assertEquals(listOf("连接失败", "请靠近设备后重试", "我知道了"), alert.texts())
        alert.onBackPressed()
        assertTrue("only its button closes it", alert.isShowing)

        assertEquals(listOf("加载中…"), DialogUtil.createLoadingDialog(a).texts())
        assertEquals(listOf("设备连接中…"), DialogUtil.createConnectingDialog(a).texts())
        assertEquals(listOf("数据同步中，请勿关闭设备", "0%"), DialogUtil.createSyncProcessDialog(a).texts())
        assertEquals(listOf("识别中…"), DialogUtil.createOcrLoadingDialog(a).texts())
        assertEquals(listOf("扫码绑定", "请扫描电子单词机屏幕上显示的二维码", "我知道啦"), DialogUtil.createScanBindTipDialog(a)!!.texts())

        // linkedMapOf keeps insertion order, which the expected item order and the child index 1
        // tapped below rely on.
        DialogUtil.showCommonBottomDialog(a, linkedMapOf("女" to View.OnClickListener { clicked += "女" }, "男" to View.OnClickListener { clicked += "男" }))
        val bottom = ShadowDialog.getLatestDialog()
        assertEquals(listOf("女", "男", "取消"), bottom.texts())
        (bottom.findViewById<android.view.ViewGroup>(R.id.ll_items).getChildAt(1) as TextView).performClick()
        // "ok" is still there from the submit dialog; neither the submit's negative listener nor
        // the alert's listener ever ran.
        assertEquals(listOf("ok", "男"), clicked)
        assertFalse(bottom.isShowing)
    }
}
