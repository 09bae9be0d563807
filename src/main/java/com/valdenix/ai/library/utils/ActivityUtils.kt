/*
 * Tracks the app's activities through Application lifecycle callbacks once
 * registerActivityLifecycle has been called; before that every count stays zero and no listener
 * fires. Created activities go into a stack of weak references and a list of class names, and
 * leave both when destroyed. Start and stop events move a counter that decides foreground state
 * and drives AppActiveChangeListener callbacks. Resumes set the top activity, feed the single
 * resume listener and report task id changes. All state lives in the one instance held by the
 * companion object.
 */
package com.valdenix.ai.library.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.tencent.bugly.crashreport.CrashReport
import java.lang.ref.WeakReference
import java.util.Stack

class ActivityUtils private constructor() {
    private val TAG = "ActivityUtils"
    /**
     * Weak references keep this stack from holding activities alive; entries are added on create
     * and removed on destroy.
     */
    private val stack = Stack<WeakReference<Activity>>()
    /**
     * Started but not yet stopped activities; for example, A starts (1), B starts (2), A stops
     * (1), so the app still counts as foreground.
     */
    private var sForegroundCount = 0
    private val activeChangeListeners = mutableListOf<AppActiveChangeListener>()
    /**
     * Points to the most recently resumed activity.
     */
    private var sTopActivity: WeakReference<Activity>? = null
    /**
     * Class names may repeat when the same activity class has several instances; removal drops
     * only the first match.
     */
    var activities: MutableList<String> = ArrayList()
    /**
     * Raised on resume but lowered on stop rather than on pause.
     */
    private var resumeForegroundCount = 0
    private var resumeForegroundListener: WeakReference<ResumeForegroundListener>? = null
    /**
     * Last task id seen on resume, starting at 0, so the first resume with a nonzero task id
     * notifies listeners.
     */
    private var taskId = 0
    private val taskChangeListeners = mutableListOf<TaskChangeListener>()


    val isAppOnForeground: Boolean
        get() {
            Blog.v(TAG, "sForegroundCount:$sForegroundCount")
            return sForegroundCount > 0
        }

    fun add(activity: Activity?) {
        if (activity != null) {
            stack.add(WeakReference<Activity>(activity))
        }
    }

    /**
     * Removes only the first entry whose activity equals [activity]. The break is required
     * because the stack is changed outside the iterator, and iterating further would throw
     * ConcurrentModificationException.
     */
    fun removeAndFinish(activity: Activity, finish: Boolean) {
        val iterator = stack.iterator()
        while (iterator.hasNext()) {
            val ref = iterator.next()
            if (ref.get() == activity) {
                if (finish) {
                    ref.get()?.finish()
                }
                stack.remove(ref)
                break
            }
        }
    }

    /**
     * Walks from the top down, so finishing happens newest first and index i stays valid as later
     * entries are removed; the later destroy callbacks then find no matching entry.
     */
    fun removeAndFinishAll(finish: Boolean) {
        var i = stack.size - 1
        while (i >= 0) {
            val ref = stack[i]
            if (finish) {
                ref.get()?.finish()
            }
            stack.remove(ref)
            i--
        }
    }

    /**
     * Null before any resume, after the last tracked activity is destroyed, or once the referent
     * has been collected.
     */
    fun getTopActivity(): Activity? {
        return sTopActivity?.get()
    }

    fun registerActiveChangeListener(listener: AppActiveChangeListener) {
        // No duplicate check, so a listener added twice is notified twice; unregister removes one
        // occurrence.
        activeChangeListeners += listener
    }

    /**
     * Only one resume listener is kept; a new one replaces the previous, and it is held weakly.
     */
    fun setResumeForegroundListener(listener: ResumeForegroundListener) {
        resumeForegroundListener = WeakReference(listener)
    }

    fun unregisterActiveChangeListener(listener: AppActiveChangeListener) {
        activeChangeListeners.remove(listener)
    }

    fun registerTaskChangeListener(listener: TaskChangeListener) {
        taskChangeListeners += listener
    }

    fun unregisterTaskChangeListener(listener: TaskChangeListener) {
        taskChangeListeners -= listener
    }

    /**
     * Each call registers another callback object, so calling this more than once would count and
     * notify every event repeatedly.
     */
    fun registerActivityLifecycle(application: Application) {
        application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                Blog.d(TAG, "onCreated: " + activity.componentName.className)
                CrashReport.putUserData(
                    application, "currentActivity",
                    activity.componentName.className
                )
                // The private constructor means instance is this same object.
                instance.add(activity)
                activities.add(activity.javaClass.name)
            }

            override fun onActivityStarted(activity: Activity) {
                Blog.d(TAG, "onStart: " + activity.componentName.className)
                // Listeners hear true only on the move from zero to one started activity, checked
                // before the increment.
                if (sForegroundCount == 0) {
                    // Iterating a copy lets a listener unregister itself during the callback
                    // without breaking the loop.
                    activeChangeListeners.toList().let { listeners ->
                        listeners.forEach {
                            it.onActiveChanged(true)
                        }
                    }
                }
                sForegroundCount++
            }

            override fun onActivityResumed(activity: Activity) {
                Blog.d(TAG, "onResume: " + activity.componentName.className)
                sTopActivity = WeakReference(activity)
                resumeForegroundCount++
                if (resumeForegroundCount > 0) {
                    // Runs on every resume, not only when the app returns to the foreground.
                    resumeForegroundListener?.get()?.onResumeForeground(true)
                }
                // Example: stored 0, first resume in task 5 notifies with 5; a second activity
                // resumed in task 5 notifies nothing.
                if (activity.taskId != taskId) {
                    taskId = activity.taskId
                    taskChangeListeners.toList().let { listeners ->
                        listeners.forEach {
                            it.onTaskChanged(taskId)
                        }
                    }
                }
            }

            override fun onActivityPaused(activity: Activity) {
                Blog.d(TAG, "onPause: " + activity.componentName.className)
                CrashReport.putUserData(
                    application, "pausedActivity",
                    activity.componentName.className
                )
            }

            override fun onActivityStopped(activity: Activity) {
                Blog.d(TAG, "onStop: " + activity.componentName.className)
                // Both counters drop together; the background branch runs only when the started
                // count reaches zero.
                sForegroundCount--
                resumeForegroundCount--
                if (sForegroundCount == 0) {
                    activeChangeListeners.toList().let { listeners ->
                        listeners.forEach {
                            it.onActiveChanged(false)
                        }
                    }
                    resumeForegroundListener?.get()?.onResumeForeground(false)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                Blog.d(TAG, "onSaveInstanceState: " + activity.componentName.className)
            }

            override fun onActivityDestroyed(activity: Activity) {
                Blog.d(TAG, "onDestroy: " + activity.componentName.className)
                // finish is false because the activity is already being destroyed.
                instance.removeAndFinish(activity, false)
                // The top activity is cleared only once no tracked entries remain; otherwise it
                // keeps its last value until the next resume.
                if (stack.empty()) {
                    sTopActivity = null
                }
                activities.remove(activity.javaClass.name)
            }
        })
    }

    interface ResumeForegroundListener {
        fun onResumeForeground(isResume: Boolean)
    }

    companion object {
        val instance = ActivityUtils()
    }
}
