/*
 * Runs the about screen, which shows a back button and a title in the title bar, the current
 * version, a red dot when RockUtil reports a newer version, and three tappable agreement links.
 * Tapping the check-version row goes through a fast-click filter and then reads the remote toggle
 * "version_control_android". If the toggle allows it and carries params, an upgrade dialog opens;
 * otherwise a toast says the app is current. A long press on the app icon opens AppInfoActivity.
 * All of this work is done in the activity itself, and none of it goes through AboutViewModel.
 */
package com.valdenix.ai.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.ixtavan.rock.RockClient
import com.valdenix.ai.R
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.isFastClick
import com.valdenix.ai.library.widget.roundedimageview.RoundedImageView
import com.valdenix.ai.upgrade.AppUpgradeDialogFragment
import com.valdenix.ai.upgrade.NewVersionInfo
import com.valdenix.ai.upgrade.RockUtil
import com.valdenix.ai.util.ProtocolClickableSpan
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseMvvmActivity<AboutViewModel>(), View.OnClickListener {

    override fun getLayout(): Int = R.layout.activity_about

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View? {
        return TitleBarHelper.createMiddleView(getString(R.string.about_us),context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        // rl_check_version is a reused row layout, so its title and red dot are looked up by id
        // inside that row rather than through synthetic accessors.
        rl_check_version.findViewById<TextView>(R.id.tv_title).text = getString(R.string.check_new_version)
        // The red dot is only ever made visible here and is never hidden, so its starting state
        // comes from the layout.
        if(RockUtil.hasNewVersion()){
            rl_check_version.findViewById<RoundedImageView>(R.id.iv_setting_red_point).visibility = View.VISIBLE
        }
        // The name gets a "V" prefix, so a version name of 1.2.0 is shown as V1.2.0.
        tv_version.text = String.format("V" + AppConfig.versionInfo.name)
        setProtocol()
        rl_check_version.setOnClickListener(this)
        iv_icon_app.setOnLongClickListener {
            startActivity(Intent(this, AppInfoActivity::class.java))
            // Returning false reports the long press as not consumed.
            return@setOnLongClickListener false
        }
    }

    private fun setProtocol() {
        val spannableString = SpannableString("《示例应用用户协议》 《示例应用隐私政策》 《儿童隐私保护声明》")
        // The span offsets are hard-coded for this exact text. Each span starts at an opening 《
        // and stops just before the closing 》: 0–9, 11–20 and 22–31, with single spaces at 10 and
        // 21. Editing the text means recomputing all three.
        spannableString.setSpan(ProtocolClickableSpan(this,"file:///android_asset/user_agreement.html"), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ProtocolClickableSpan(this,"file:///android_asset/user_agreement2.html"), 11, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ProtocolClickableSpan(this,"file:///android_asset/user_agreement3.html"), 22, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A transparent highlight stops a tapped link from flashing a selection background.
        user_agreement.highlightColor = Color.TRANSPARENT
        // LinkMovementMethod passes taps to the ClickableSpans, and without it the three protocol
        // links would not react.
        user_agreement.movementMethod = LinkMovementMethod.getInstance()
        user_agreement.text = spannableString
    }

    override fun onClick(v: View) {
        // Repeated taps are dropped so that one quick double tap cannot open two upgrade dialogs.
        if (v.isFastClick()) {
            return
        }
        when (v.id) {
            rl_check_version.id -> checkNewVersion()
        }
    }

    private fun checkNewVersion(){
        Blog.i(TAG, "appUpgradeLog->用户手动检查更新")
        // The decision is based only on this remote toggle and not on RockUtil.hasNewVersion,
        // which drives the red dot.
        val toggle = RockClient.getDefault().getToggle("version_control_android")
        if (toggle.isAllow && toggle.params != null) {
            val data: NewVersionInfo = NewVersionInfo(toggle.params)
            val newVersionDialogFragment = AppUpgradeDialogFragment.newInstance(data)
            // The fragment is added under the tag "AppUpgradeDialogFragment" in this activity's
            // fragment manager.
            newVersionDialogFragment.show(supportFragmentManager,"AppUpgradeDialogFragment")
        } else {
            ToastUtil.showSuccess(getString(R.string.current_is_new_version))
        }
    }

    companion object{
        private const val TAG = "AboutActivity"
    }
}
