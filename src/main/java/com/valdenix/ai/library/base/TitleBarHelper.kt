/*
 * Builds a screen's root view from the library base layout and fills its title bar with the left,
 * middle and right views that an ITitleBar supplies. createView asks the ITitleBar for each part
 * and hides the bar when all three are missing. Otherwise it applies the background colour and
 * passes each view to a config helper that sets its RelativeLayout rules, height, padding and
 * centering. When alignment is on, makeViewAlign gives the side views fixed ids that the middle
 * view's rules point at. createBackView and createRightView build ready-made views that an
 * ITitleBar can return.
 */
package com.valdenix.ai.library.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.valdenix.ai.library.R
import com.valdenix.ai.library.utils.dp2px

object TitleBarHelper {

    fun createView(inflater: LayoutInflater, titleBar: ITitleBar): View {
        val context = inflater.context
        val title = titleBar.getTitle(context)
        val leftView = titleBar.getLeftView(context)
        // A non-null title wins: it becomes a styled TextView, and getMiddleView is called only
        // when getTitle returns null.
        val middleView = title?.let { createMiddleView(it, context) } ?: titleBar.getMiddleView(context)
        val rightView = titleBar.getRightView(context)
        // Inflated with no parent, so the layout is not attached here and the caller must add the
        // returned view itself.
        val libraryBaseLayout = inflater.inflate(R.layout.library_base_layout, null) as ViewGroup
        val titleBarLayout = libraryBaseLayout.findViewById<RelativeLayout>(R.id.titleBarLayout)
        // The bar is hidden only when all three parts are null, and then the background colour is
        // never read.
        if (leftView == null && middleView == null && rightView == null) {
            titleBarLayout.visibility = View.GONE
        } else {
            titleBarLayout.visibility = View.VISIBLE
            titleBar.getTitleBarBackgroundColor(context)?.let {
                titleBarLayout.setBackgroundColor(it)
            }
            middleView?.let {
                configMiddleView(titleBarLayout, it, leftView, rightView, titleBar.getMiddleViewAligned(context), context)
            }
            leftView?.let {
                configLeftView(titleBarLayout, it, context)
            }
            rightView?.let {
                configRightView(titleBarLayout, it, context)
            }
        }
        return libraryBaseLayout
    }

    fun createBackView(context: Context): View {
        val back = ImageView(context)
        back.setImageResource(R.drawable.library_icon_back)
        // The click does something only when the context is an Activity; with any other Context it
        // does nothing.
        back.setOnClickListener {
            (context as? Activity)?.onBackPressed()
        }
        return back
    }

    fun createMiddleView(title: String, context: Context): TextView {
        val titleTv = TextView(context)
        titleTv.text = title
        titleTv.setLines(1)
        titleTv.ellipsize = TextUtils.TruncateAt.END
        TextViewCompat.setTextAppearance(titleTv, R.style.TitleText)
        return titleTv
    }


    /**
     * The view gets its own RelativeLayout params, so configRightView adds it unchanged: 28dp tall
     * with a 16dp right margin, not 44dp tall with 12dp padding.
     */
    fun createRightView(title: String, context: Context): TextView {
        val right = TextView(context)
        right.setText(title)
        right.background = ContextCompat.getDrawable(context, R.drawable.library_0f1b1e2e_corner_14_bg)
        right.setTextColor(ContextCompat.getColor(context, R.color.color_1B1E2E))
        val sp14 = right.resources.getDimension(R.dimen.sp_14)
        right.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp14)
        right.gravity = Gravity.CENTER
        val dp_12 = context.resources.getDimensionPixelOffset(R.dimen.dp_12)
        val dp_4 = context.resources.getDimensionPixelOffset(R.dimen.dp_4)
        right.setPadding(dp_12, dp_4, dp_12, dp_4)
        val dp_28 = context.resources.getDimensionPixelOffset(R.dimen.dp_28)
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp_28)
        lp.setMargins(0, 0, context.resources.getDimensionPixelOffset(R.dimen.dp_16), 0)
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        right.layoutParams = lp
        return right

    }

    /**
     * Any padding or layout params the view already had are replaced, so a custom left view cannot
     * keep its own size.
     */
    private fun configLeftView(titleBarLayout: RelativeLayout, view: View, context: Context) {
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getTitleBarHeight())
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        val padding = getPadding()
        view.setPadding(padding, 0, padding, 0)
        makeViewCenter(view)
        titleBarLayout.addView(view, lp)
    }

    private fun configRightView(titleBarLayout: RelativeLayout, view: View, context: Context) {
        // Views that arrive with layout params, such as the one from createRightView, keep them.
        // Only views without params get the default 44dp height, right alignment and 12dp side
        // padding.
        if (view.layoutParams == null) {
            val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getTitleBarHeight())
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            val padding = getPadding()
            view.setPadding(padding, 0, padding, 0)
            makeViewCenter(view)
            titleBarLayout.addView(view, lp)
        } else {
            titleBarLayout.addView(view)
        }
    }

    private fun configMiddleView(titleBarLayout: RelativeLayout, view: View, leftView: View?, rightView: View?,
                                 aligned: Boolean, context: Context) {
        // Full width less 60dp on each side. With alignment on, RIGHT_OF and LEFT_OF also keep it
        // between the side views, so a long title ellipsizes instead of overlapping them.
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTitleBarHeight())
        makeViewCenter(view)
        // Without alignment, only the fixed 60dp margins separate the middle view from side views,
        // so side views wider than 60dp can overlap it.
        if (aligned) {
            makeViewAlign(leftView, layoutParams, rightView)
        }
        layoutParams.setMargins(context.resources.getDimensionPixelOffset(R.dimen.dp_60), 0,
                context.resources.getDimensionPixelOffset(R.dimen.dp_60), 0)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        titleBarLayout.addView(view, layoutParams)
    }

    @SuppressLint("RtlHardcoded")
    private fun makeViewAlign(leftView: View?, layoutParams: RelativeLayout.LayoutParams, rightView: View?) {
        leftView?.let {
            // This replaces any id the caller gave the left view; the right view is treated the
            // same way below.
            it.id = R.id.toolbar_left
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.toolbar_left)
        }
        rightView?.let {
            it.id = R.id.toolbar_right
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.toolbar_right)
        }
    }

    private fun makeViewCenter(view: View) {
        // Views that are neither TextView nor ImageView are left unchanged.
        if (view is TextView) {
            view.gravity = Gravity.CENTER
        } else if (view is ImageView) {
            view.scaleType = ImageView.ScaleType.CENTER
        }
    }

    /**
     * The 44dp bar height is converted to pixels on each call.
     */
    private fun getTitleBarHeight(): Int = dp2px(44f)


    private fun getPadding(): Int = dp2px(12f)


}
