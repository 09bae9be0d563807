/*
 * Converts dp to px with the system density, rounded: 3dp at 1.5 gives 5.
 */
package com.valdenix.ai.library.utils

import android.content.res.Resources

fun dp2px(dp: Float): Int {
    return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

@JvmName("floatDp2px")
fun Float.dp2px(): Int = dp2px(this)
