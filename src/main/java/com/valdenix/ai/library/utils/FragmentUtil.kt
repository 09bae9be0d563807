/*
 * One null-tolerant check of whether a fragment can still reach a running activity.
 */
package com.valdenix.ai.library.utils

import androidx.fragment.app.Fragment

object FragmentUtil {

    /**
     * True when the fragment is added to a live activity, so its UI can be touched.
     */
    @JvmStatic
    fun isSafeFragment(fragment: Fragment?): Boolean {
        if (fragment == null) return false
        // With no activity the fragment is not attached, so the check ends here.
        val activity = fragment.activity ?: return false
        return fragment.isAdded && !fragment.isDetached && !activity.isFinishing
    }
}
