package com.valdenix.ai.library.utils

/**
 * 前后台监听
 *
 * @param active true:app到前台 false:app到后台
 */
interface AppActiveChangeListener {
    /**
     * 前后台切换时回调：仅在已启动Activity数量由0变1或由1变0时触发
     */
    fun onActiveChanged(active: Boolean)
}
