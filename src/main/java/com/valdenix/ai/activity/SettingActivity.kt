/*
 * Shows the settings screen, whose rows open account security, clear the disk cache, open the
 * about page, or log out. onCreate fills in the row titles and the update marker, creates the
 * loading dialog and then attaches a single click handler. That handler tells the rows apart by
 * view id. Cache clearing and logout each ask for confirmation in a dialog first. Cache clearing
 * runs on a background Observable whose subscription is added to mDisposable.
 */
package com.valdenix.ai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ixtavan.passport.core.BJPassport
import com.ixtavan.passport.ui.activity.security.PDAccountSecurityActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.valdenix.ai.R
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.DialogUtil
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.isFastClick
import com.valdenix.ai.library.widget.LoadingDialog
import com.valdenix.ai.library.widget.roundedimageview.RoundedImageView
import com.valdenix.ai.main.WelcomeActivity
import com.valdenix.ai.upgrade.RockUtil
import com.valdenix.ai.user.AuthManager
import io.reactivex.Observable

class SettingActivity : BaseMvvmActivity<CommonViewModel>(), View.OnClickListener {

    lateinit var loadingDialog: LoadingDialog

    override fun getLayout(): Int = R.layout.activity_setting

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(this)
    }

    override fun getMiddleView(context: Context): View {
        return TitleBarHelper.createMiddleView(getString(R.string.setting), this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initViews has to run before any click can reach clearMemory, because it is where the
        // lateinit loadingDialog is assigned.
        initViews()
        initListener()
    }

    private fun initViews() {
        // Each row reuses a layout that contains tv_title, so the lookup is scoped to the row view
        // in order to reach that row's own title.
        findViewById<View>(R.id.rl_account_and_safe).findViewById<TextView>(R.id.tv_title).text =
            getString(R.string.account_and_safe)

        findViewById<View>(R.id.rl_clear_memory).findViewById<TextView>(R.id.tv_title).text =
            getString(R.string.clear_memory)

        findViewById<View>(R.id.rl_about_us).findViewById<TextView>(R.id.tv_title).text =
            getString(R.string.about_us)
        //检测更新
        if (RockUtil.hasNewVersion()) {
            findViewById<View>(R.id.rl_about_us).findViewById<RoundedImageView>(R.id.iv_setting_red_point).visibility =
                View.VISIBLE
        }
        loadingDialog = LoadingDialog(this)
        findViewById<View>(R.id.rl_clear_memory).findViewById<TextView>(R.id.tv_content).apply {
            // The cache size label starts at a fixed "0M" and is not measured from the cache.
            text = "0M"
            visibility = View.VISIBLE
        }
    }

    private fun clearMemory() {
        loadingDialog.show()
        // CacheDiskStaticUtils.clear runs inside the callable, so the disk work happens in the
        // Observable chain set up by ioToMain. The success handler then hides the dialog and sets
        // the label back to "0M".
        Observable.fromCallable {
            CacheDiskStaticUtils.clear()
        }
            .ioToMain()
            .subscribe({
                loadingDialog.dismiss()
                findViewById<View>(R.id.rl_clear_memory).findViewById<TextView>(R.id.tv_content).text =
                    "0M"
                    ToastUtil.show("清理完成")
            }, {})
            .addTo(mDisposable)
    }

    private fun initListener() {
        findViewById<View>(R.id.rl_account_and_safe).setOnClickListener(this)
        findViewById<View>(R.id.rl_clear_memory).setOnClickListener(this)
        findViewById<View>(R.id.rl_about_us).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logout).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Clicks that isFastClick flags as too quick are ignored, which stops a row from opening
        // twice.
        if (isFastClick(v)) {
            return
        }
        // Each branch compares against the id of the view looked up at click time. The order of
        // the branches does not matter because the ids differ.
        when (v.id) {
            findViewById<View>(R.id.rl_account_and_safe).id -> {
                PDAccountSecurityActivity.start(this)
            }
            findViewById<View>(R.id.rl_clear_memory).id -> {
                showClearDialog()

            }

            findViewById<View>(R.id.rl_about_us).id -> {
                startActivity(Intent(this, AboutActivity::class.java))
            }
            findViewById<TextView>(R.id.tv_logout).id -> {
                logout()
            }
        }
    }

    private fun logout() {
        // On confirm, the code logs out of the passport, clears AuthManager, finishes all
        // activities and opens WelcomeActivity through the application context. The cancel
        // callback does nothing.
        val submitDialog = DialogUtil.createSubmitDialog(this,"确认退出登录？","","确认","取消", { v ->
            BJPassport.getInstance().logout()
            AuthManager.getInstance().clear()
            ActivityUtils.finishAllActivities()
            startActivity(
                Intent(
                    AppConfig.application,
                    WelcomeActivity::class.java
                )
            )
        } ) { }
        // The dialog is nullable, and when it is null nothing is shown.
        submitDialog?.show()
    }

    private fun showClearDialog() {
        // clearMemory is only reached through this dialog's confirm callback.
        val submitDialog = DialogUtil.createSubmitDialog(
            this,
            getString(R.string.clear_memory),
            "将清除应用所有的缓存数据，请谨慎选择",
            getString(R.string.library_continue),
            getString(R.string.library_cancel),
            { v ->
                clearMemory()
            }) { }
        submitDialog?.show()

    }

}
