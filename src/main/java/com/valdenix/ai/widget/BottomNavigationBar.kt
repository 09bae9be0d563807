/*
 * Lays out BottomItemView tabs and keeps a single tab selected. After inflation it selects the
 * first child. It also gives each child a click handler that reports the tab index to
 * onTabSelectListener and then selects that tab.
 */
package com.valdenix.ai.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout

import com.growingio.android.sdk.autoburry.VdsAgent

class BottomNavigationBar @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null,defStyleAttrs: Int = 0
) : LinearLayout(context, attrs, defStyleAttrs) {
    private val mPaint = Paint()
    var onTabSelectListener: OnTabSelectListener? = null

    interface OnTabSelectListener {
        fun onSelected(position: Int)
    }

    init {
        mPaint.setColor(Color.parseColor("#886D6E7B"))
    }
    override fun onFinishInflate() {
        super.onFinishInflate()
        val count = childCount
        // Every child must be a BottomItemView, or the cast throws.
        for (index in 0..<count) {
            val itemView = getChildAt(index) as BottomItemView
            if (index == 0) {
                setSelectedView(index)
            }
            // The listener is called before the selection changes, and the call is skipped when
            // the listener is null.
            itemView.setOnClickListener {
                VdsAgent.lambdaOnClick(it)
                onTabSelectListener?.onSelected(index)
                setSelectedView(index)
            }
        }
    }

    fun getBottomItemView(index: Int): BottomItemView {
        return getChildAt(index) as BottomItemView
    }

    private fun setSelectedView(position: Int) {
        val count = childCount
        // Comparing position with index deselects every other tab, and a position out of range
        // leaves all tabs unselected.
        for (index in 0..<count) {
            val itemView = getChildAt(index) as BottomItemView
            itemView.setSelected(position == index)
        }
    }
}
