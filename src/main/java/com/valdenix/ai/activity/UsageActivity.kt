/*
 * Shows the word card usage screen: the title bar gets a back view and a localized title, and all
 * content comes from the activity_usage layout.
 */
package com.valdenix.ai.activity

import android.content.Context
import android.view.View
import android.widget.TextView
import com.valdenix.ai.R
import com.valdenix.ai.library.base.BaseActivity
import com.valdenix.ai.library.base.TitleBarHelper

class UsageActivity : BaseActivity() {

    override fun getMiddleView(context: Context): TextView {
        return TitleBarHelper.createMiddleView(getString(R.string.word_card_usage), this)
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(this)
    }

    override fun getLayout(): Int {
        return R.layout.activity_usage
    }
}
