/*
 * Shows the help center with two rows: one opens the feedback screen, the other fetches the
 * customer service address and opens it in a web page. Failures to fetch that address are only
 * logged, and the request is tied to the activity's disposables.
 */
package com.valdenix.ai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.valdenix.ai.R
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.setOnFastClickListener
import com.valdenix.ai.repo.GtApiRepository

class HelperActivity : BaseMvvmActivity<CommonViewModel>() {
    //客服电话
    val servicePhoneNumber = "000 000 0000"

    override fun getLayout() = R.layout.activity_helper

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View? {
        return TitleBarHelper.createMiddleView(getString(R.string.service_center), context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        // Both rows reuse a layout with the same tv_title id, so each title is looked up inside
        // its own row to reach the right view.
        findViewById<View>(R.id.rl_feedback).findViewById<TextView>(R.id.tv_title).text = getString(R.string.feedback)
        findViewById<View>(R.id.rl_contact_customer_service).findViewById<TextView>(R.id.tv_title).text =
            getString(R.string.contact_customer_service)

        findViewById<View>(R.id.rl_feedback).setOnFastClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
        findViewById<View>(R.id.rl_contact_customer_service).setOnFastClickListener {
            // Each tap sends a new request, and its result is used only for the URL passed to
            // WebViewActivity.
            GtApiRepository.getInstance().getKefuAddress()
                .ioToMain()
                .subscribe({
                    WebViewActivity.startActivity(this, it.getKefuUrl())
                }, {
                    Blog.e(TAG, "getKefuAddress failed ${it.message}")
                })
                .addTo(mDisposable)
        }
    }

    companion object {
        private const val TAG = "HelperActivity"
    }
}
