/*
 * Turns per-activity lifecycle events into app-level foreground and background notices for
 * registered listeners. One shared instance registers itself with the Application. Each pause
 * schedules a check on the main thread after a short delay and each resume cancels it, so moving
 * between activities does not look like leaving the app. Background fires when that check runs
 * with no activity resumed, and foreground fires on the next resume after that. Listeners are held
 * through weak references, so a listener that has been garbage-collected is skipped.
 */
package com.callaria.gtlog

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference

class ProcessLifecycle private constructor(context: Context) : Application.ActivityLifecycleCallbacks {

    private val mHandler: Handler
    /**
     * Starts true, so the first resume after creation does not fire a foreground notice.
     */
    private var mIsInForeground = true
    /**
     * The check posted by the latest pause, kept so that the next pause or resume can cancel it;
     * at most one is pending at a time.
     */
    private var mCheck: Runnable? = null
    private var mPaused = true
    private val mAppEnterBackgroundListeners: MutableList<WeakReference<AppEnterBackgroundListener>>
    private val mAppEnterForegroundListeners: MutableList<WeakReference<AppEnterForegroundListener>>

    interface AppEnterBackgroundListener {
        fun onEnterBackground()
    }

    interface AppEnterForegroundListener {
        fun onEnterForeground()
    }

    fun addAppEnterForegroundListener(listener: AppEnterForegroundListener) {
        // There is no duplicate check: adding the same listener twice stores two references, so it
        // is notified twice.
        synchronized(mAppEnterForegroundListeners) { mAppEnterForegroundListeners.add(WeakReference(listener)) }
    }

    fun addAppEnterBackgroundListener(listener: AppEnterBackgroundListener) {
        synchronized(mAppEnterBackgroundListeners) { mAppEnterBackgroundListeners.add(WeakReference(listener)) }
    }

    private fun registerActivityLifecycleCallbacks(context: Context) {

        // If the application context is not an Application, nothing is registered and no notices
        // are ever sent.
        val application = context.applicationContext as? Application
        application?.registerActivityLifecycleCallbacks(this)
    }

    private fun onAppEnterBackground() {
        Log.d(TAG, "onAppEnterBackground")
        synchronized(mAppEnterBackgroundListeners) {
            val iterator: MutableIterator<WeakReference<AppEnterBackgroundListener>> =
                mAppEnterBackgroundListeners.iterator()
            // Cleared references are skipped but stay in the list, and each listener runs while
            // the list's lock is held.
            while (iterator.hasNext()) {
                val reference: WeakReference<AppEnterBackgroundListener> = iterator.next()
                val listener: AppEnterBackgroundListener? = reference.get()
                listener?.onEnterBackground()
            }
        }
    }

    private fun onAppEnterForeground() {
        Log.d(TAG, "onAppEnterForeground")
        synchronized(mAppEnterForegroundListeners) {
            val iterator: MutableIterator<WeakReference<AppEnterForegroundListener>> =
                mAppEnterForegroundListeners.iterator()
            while (iterator.hasNext()) {
                val reference: WeakReference<AppEnterForegroundListener> = iterator.next()
                val listener: AppEnterForegroundListener? = reference.get()
                listener?.onEnterForeground()
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        try {
            mPaused = false
            // Example: activity A pauses at 0 ms and activity B resumes at 200 ms. The check
            // posted for A is removed here, and since the app never left the foreground no notice
            // fires.
            val wasBackground = !mIsInForeground
            mIsInForeground = true
            if (null != mCheck) {
                mHandler.removeCallbacks(mCheck!!)
            }
            if (wasBackground) {
                onAppEnterForeground()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        try {
            mPaused = true
            if (null != mCheck) {
                mHandler.removeCallbacks(mCheck!!)
            }
            // the app counts as backgrounded only if no activity resumes within CHECK_DELAY ms
            mHandler.postDelayed(Runnable {
                // Both flags are rechecked because the runnable runs later. After 500 ms with no
                // resume, background fires here once, and does not fire again until a resume
                // resets mIsInForeground.
                if (mIsInForeground && mPaused) {
                    mIsInForeground = false
                    onAppEnterBackground()
                }
            }.also {
                mCheck = it
            }, CHECK_DELAY.toLong())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private const val TAG = "ProcessLifecycle"
        private const val CHECK_DELAY = 500

        @Volatile
        var instance: ProcessLifecycle? = null
        /**
         * Double-checked locking on the volatile field creates a single instance. Only the first
         * call uses its context; later calls ignore theirs.
         */
        fun getInstance(context: Context): ProcessLifecycle {
            if (instance == null) {
                synchronized(ProcessLifecycle::class) {
                    if (instance == null) {
                        instance = ProcessLifecycle(context)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * The handler uses the main looper, so delayed checks run on the same thread as the lifecycle
     * callbacks. The listener lists are assigned after registration in this block.
     */
    init {
        mHandler = Handler(Looper.getMainLooper())
        registerActivityLifecycleCallbacks(context)
        mAppEnterBackgroundListeners = ArrayList()
        mAppEnterForegroundListeners = ArrayList()
    }
}
