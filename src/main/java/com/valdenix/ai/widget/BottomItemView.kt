/*
 * Draws one tab of a bottom bar as a vertical, centred layout with an icon and a label, styled
 * from XML attributes. The constructor reads two icons, two colours and the label text, then
 * inflates the item layout. setSelected then swaps the icon and the text colour, and it also plays
 * a short scale animation when the tab becomes selected.
 */
package com.valdenix.ai.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ImageView

import com.valdenix.ai.R

class BottomItemView @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null,defStyleAttrs: Int = 0
) : LinearLayout(context, attrs, defStyleAttrs) {
    private var iconDefault: Drawable? = null
    private var iconSelected: Drawable? = null
    private var textColorDefault = 0
    private var textColorSelected = 0
    private var text: String? = ""

    init {
        // A missing colour attribute falls back to 0, and a missing drawable or text value stays
        // null.
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.BottomItemView)
        // Attribute indices within the BottomItemView styleable
        iconDefault = typedArray.getDrawable(R.styleable.BottomItemView_iconDefault)
        iconSelected = typedArray.getDrawable(R.styleable.BottomItemView_iconSelected)
        textColorDefault =
            typedArray.getColor(R.styleable.BottomItemView_textColorDefault, 0)
        textColorSelected =
            typedArray.getColor(R.styleable.BottomItemView_textColorSelected, 0)
        text = typedArray.getString(R.styleable.BottomItemView_text)
        // The TypedArray is recycled only after every attribute has been read from it.
        typedArray.recycle()
        orientation = VERTICAL
        gravity = Gravity.CENTER
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflating with this view as the root attaches the icon and label children, which
        // setSelected later looks up by id.
        inflate(context, R.layout.app_bottom_item_layout, this)
        findViewById<TextView>(R.id.label).text = text
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            findViewById<TextView>(R.id.label).setTextColor(textColorSelected)
            findViewById<ImageView>(R.id.icon).setImageDrawable(iconSelected)
            // Scales the icon from 80% to full size around its centre over 300 ms; with fillAfter
            // set to false, the icon goes back to its normal state when the animation ends.
            val scaleAnimation =
                ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            scaleAnimation.setDuration(300)
            scaleAnimation.setInterpolator(DecelerateInterpolator())
            scaleAnimation.setRepeatCount(0)
            scaleAnimation.setFillAfter(false)
            findViewById<ImageView>(R.id.icon).startAnimation(scaleAnimation)
        } else {
            findViewById<TextView>(R.id.label).setTextColor(textColorDefault)
            findViewById<ImageView>(R.id.icon).setImageDrawable(iconDefault)
        }
    }
}
