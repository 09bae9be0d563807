/*
 * Overrides only the resume, pause and destroy events and logs each with the fragment's full class
 * name under one tag. All other fragment events fall through to the empty base methods.
 */
package com.valdenix.ai.library.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.valdenix.ai.library.utils.Blog

/**
 * Logs the lifecycle of every fragment (nested ones too) of the activity that registers it.
 */
class FragmentLifecycleCallbacks : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        Blog.d(TAG, "onResume: " + f.javaClass.name)
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        Blog.d(TAG, "onPause: " + f.javaClass.name)
    }

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        Blog.d(TAG, "onDestroy: " + f.javaClass.name)
    }

    companion object {
        private const val TAG = "FragmentLifecycle"
    }
}
