/*
 * Shows a static explanation screen for the memory mode, with a back button and a fixed title, and
 * adds nothing after the base onCreate.
 */
package com.valdenix.ai.activity

import android.content.Context
import android.os.Bundle
import com.valdenix.ai.R
import com.valdenix.ai.library.base.BaseActivity
import com.valdenix.ai.library.base.TitleBarHelper

/**
 * 记忆模式说明
 */
class MemoryModeExplainActivity : BaseActivity() {

    /**
     * Both title views are built with the activity itself as context, not with the passed-in
     * context.
     */
    override fun getLeftView(context: Context) = TitleBarHelper.createBackView(this)
    override fun getMiddleView(context: Context) = TitleBarHelper.createMiddleView("记忆模式说明", this)

    override fun getLayout() = R.layout.activity_memory_mode_explain

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
