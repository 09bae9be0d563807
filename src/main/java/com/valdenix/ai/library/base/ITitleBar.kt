/*
 * Hooks a page implements to describe its title bar. Nullable results let it leave out a color,
 * title or view. Only getMiddleViewAligned has a default body, false, so it alone may be left
 * unimplemented.
 */
package com.valdenix.ai.library.base

import android.content.Context
import android.view.View
import androidx.annotation.ColorInt

interface ITitleBar {

    /**
     * 标题栏背景颜色
     */
    @ColorInt
    fun getTitleBarBackgroundColor(context: Context): Int?

    /**
     * 标题栏标题
     */
    fun getTitle(context: Context): String?

    /**
     * 标题栏中间布局
     */
    fun getMiddleView(context: Context): View?

    /**
     * 标题栏中间布局是否占满剩余空间
     */
    fun getMiddleViewAligned(context: Context): Boolean = false

    /**
     * 标题栏左边布局
     */
    fun getLeftView(context: Context): View?

    /**
     * 标题栏右边布局
     */
    fun getRightView(context: Context): View?

}
