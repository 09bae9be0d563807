/*
 * Enlarges the hit areas of views. It installs one grouped TouchDelegate per parent, which keeps a
 * separate delegate for each enlarged child.
 */
package com.valdenix.ai.library.utils

import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View

object TouchDelegateUtil {

    /**
     * Widens the view's touch area by [extraPx] on every side through its parent, once laid out.
     * Several children of one parent each keep their own area; a later call for the same view
     * replaces its earlier one.
     */
    @JvmStatic
    fun setTouchDelegate(view: View, extraPx: Int) {
        val parent = view.parent as? View ?: return
        // Posted so the hit rectangle is read after layout; before layout it would be empty.
        parent.post {
            val rect = Rect()
            view.getHitRect(rect)
            // A negative inset grows the rect, e.g. (0,0,40,40) with extraPx 10 becomes
            // (-10,-10,50,50).
            rect.inset(-extraPx, -extraPx)
            // Reuses the group already on the parent. A plain TouchDelegate set elsewhere is
            // replaced.
            val group = parent.touchDelegate as? GroupTouchDelegate
                ?: GroupTouchDelegate(parent).also { parent.touchDelegate = it }
            group.delegates[view] = TouchDelegate(rect, view)
        }
    }

    private class GroupTouchDelegate(parent: View) : TouchDelegate(Rect(), parent) {
        val delegates = LinkedHashMap<View, TouchDelegate>()

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Delegates are tried in insertion order, and the first one that consumes the event
            // wins.
            for (delegate in delegates.values) {
                if (delegate.onTouchEvent(event)) return true
            }
            return false
        }
    }
}
