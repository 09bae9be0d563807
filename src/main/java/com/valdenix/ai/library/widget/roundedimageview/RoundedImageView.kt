/*
 * Clips the image's drawing to a rounded rectangle. The rectangle is rebuilt on every draw from
 * the view's current size.
 */
package com.valdenix.ai.library.widget.roundedimageview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView whose image is clipped to its bounds with fully rounded ends: a circle when the
 * view is square, a pill when it is longer one way.
 */
class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Reused across draws so that onDraw allocates nothing.
     */
    private val clipPath = Path()
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        // Half the shorter side, e.g. 200x100 gives a radius of 50 (a pill) and 100x100 gives 50
        // (a circle).
        val radius = minOf(width, height) / 2f
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW)
        // save and restoreToCount limit the clip to the image drawing alone.
        val count = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(count)
    }
}
