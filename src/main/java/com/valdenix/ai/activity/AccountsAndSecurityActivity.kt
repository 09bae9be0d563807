/*
 * Runs the account and security screen, which is a list of three reused row layouts. Each row gets
 * its title text and registers the activity as its click listener. initViews and initListener run
 * only after super.onCreate, because both of them touch views from the layout. Clicks pass a
 * fast-click filter and are then matched by the id of each row.
 */
package com.valdenix.ai.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.valdenix.ai.R
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.isFastClick
import kotlinx.android.synthetic.main.activity_accounts_and_security.*

class AccountsAndSecurityActivity : BaseMvvmActivity<AccountsAndSecurityViewModel>(), View.OnClickListener {
    override fun getLayout(): Int = R.layout.activity_accounts_and_security

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View? {
        return TitleBarHelper.createMiddleView(getString(R.string.accounts_and_security),context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        initListener()
    }

    private fun initViews(){
        // The rows share the inner id tv_title, so each title has to be found inside its own row
        // and not looked up globally.
        rl_change_password.findViewById<TextView>(R.id.tv_title).text = getString(R.string.change_password)
        rl_change_mobile_phone.findViewById<TextView>(R.id.tv_title).text = getString(R.string.change_mobile_phone)
        rl_close_account.findViewById<TextView>(R.id.tv_title).text = getString(R.string.close_account)
    }

    private fun initListener(){
        rl_change_password.setOnClickListener(this)
        rl_change_mobile_phone.setOnClickListener(this)
        rl_close_account.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // A second tap that arrives too soon after the first is ignored.
        if (v.isFastClick()) {
            return
        }
        // Clicks are dispatched by comparing against the ids of the row views themselves.
        when (v.id) {
            rl_change_password.id -> {
            }
            rl_change_mobile_phone.id -> {
            }
            rl_close_account.id -> {
            }
        }
    }
}
