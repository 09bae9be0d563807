/*
 * Runs a debug screen that lists version, device, user, screen and environment details and lets a
 * tester switch the backend host. In onCreate, the radio button for the current BackendEnvManager
 * environment is checked first, then the change listener is attached, and then the info text is
 * built from the checked button. Picking a different radio button sets the new HOST and shows a
 * toast. It then logs out and clears AuthManager, and after two seconds it finishes all activities
 * and ends the process.
 */
package com.valdenix.ai.activity

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.ixtavan.passport.core.BJPassport
import com.blankj.utilcode.util.ActivityUtils
import com.valdenix.ai.R
import com.valdenix.ai.library.base.BaseActivity
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.http.BackendEnvManager
import com.valdenix.ai.library.http.ENV_HOST
import com.valdenix.ai.library.utils.ScreenUtil
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.user.AuthManager
import com.valdenix.ai.user.DeviceIdManager
import kotlinx.android.synthetic.main.activity_debug.*
import kotlin.system.exitProcess

class AppInfoActivity : BaseActivity(),RadioGroup.OnCheckedChangeListener {
    override fun getLayout(): Int = R.layout.activity_debug

    override fun getMiddleView(context: Context): View {
        return TitleBarHelper.createMiddleView(getString(R.string.debug_info),context)
    }

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checking the radio button before the listener is attached keeps onCheckedChanged from
        // firing, which would otherwise clear the login and kill the app every time the screen
        // opens.
        checkRadioChecked()
        radioGroup.setOnCheckedChangeListener(this)
        tv_debug_info.text = getDebugInfo()
    }

    private fun checkRadioChecked() {
        // The flags are tested in the order prod, beta, test, dev, and the first true one decides
        // which button is checked.
        if (BackendEnvManager.getInstance().isProduceEnv) {
            radioProd.isChecked = true
        } else if (BackendEnvManager.getInstance().isBetaEnv) {
            radioBeta.isChecked = true
        } else if (BackendEnvManager.getInstance().isTestEnv) {
            radioTest.isChecked = true
        } else if (BackendEnvManager.getInstance().isDevEnv) {
            radioDev.isChecked = true
        }
    }

    private fun getDebugInfo(): String {
        return StringBuilder().apply {
            append("版本信息:").apply {
                append("${AppConfig.versionInfo.name}-${AppConfig.versionInfo.buildNumber}-${AppConfig.versionInfo.commitHash}")
            }.append("\n")
            append("设备信息:").apply {
                append("${Build.BRAND}-${Build.MODEL}-${Build.VERSION.RELEASE}")
            }.append("\n")
            append("用户信息:").apply {
                append("${AuthManager.getInstance().userId}-${DeviceIdManager.getInstance().deviceId}")
            }.append("\n")
            append("屏幕信息:").apply {
                // As a worked example, a width of 1080 with both the system density and
                // ScreenUtil.density at 3.0 prints "1080*<height>, 3.0->3.0, 360.0->360.0", which
                // shows the width in dp under each density.
                append("${ScreenUtil.screenWidth}*${ScreenUtil.screenHeight}, ${Resources.getSystem().displayMetrics.density}->${ScreenUtil.density}, ${ScreenUtil.screenWidth / Resources.getSystem().displayMetrics.density}->${ScreenUtil.screenWidth / ScreenUtil.density}")
            }.append("\n")
            append("环境信息:").apply {
                // The environment label is read from whichever radio button is checked, so it
                // depends on checkRadioChecked having run first.
                append("${findViewById<RadioButton>(radioGroup.checkedRadioButtonId).text}")
            }

        }.toString()
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            // Only HOST is changed here, and the new value is picked up once the app starts again.
            radioProd.id -> BackendEnvManager.getInstance().HOST = ENV_HOST.URL_HOST_PROD
            radioBeta.id -> BackendEnvManager.getInstance().HOST = ENV_HOST.URL_HOST_BETA
            radioDev.id -> BackendEnvManager.getInstance().HOST = ENV_HOST.URL_HOST_DEV
            radioTest.id -> BackendEnvManager.getInstance().HOST = ENV_HOST.URL_HOST_TEST
        }
        // The toast, the data clearing and the delayed kill run for any checkedId, including one
        // that none of the branches above matched.
        ToastUtil.show("环境切换成功，app重启")
        //切换环境后清空用户本地数据
        clearSpData()
        killProcess()
    }

    private fun clearSpData() {
        // Both the passport session and AuthManager are cleared, so login state from the previous
        // environment does not carry over to the new host.
        BJPassport.getInstance().logout()
        AuthManager.getInstance().clear()
    }

    private fun killProcess() {
        //延迟杀进程
        AppConfig.handler.postDelayed(
            {
                // The 2000 ms wait gives the toast time to show before every activity is finished
                // and this process is killed by its own pid, and exitProcess(0) follows in case
                // killProcess returns.
                ActivityUtils.finishAllActivities()
                Process.killProcess(Process.myPid())
                exitProcess(0)
            },
            2000
        )
    }
}
