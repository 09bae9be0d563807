/*
 * Holds three shared executors: a single thread for disk work, a fixed pool of three threads for
 * network work, and a main-thread executor. The lazy instance builds them once with these
 * defaults, and the constructor accepts replacements.
 */
package com.valdenix.ai.library

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AppExecutors constructor(
    private val diskIO: Executor = Executors.newSingleThreadExecutor(),

    private val networkIO: Executor = Executors.newFixedThreadPool(3),

    private val mainThread: Executor = MainThreadExecutor()
) {
    fun diskIO(): Executor {
        return diskIO
    }

    fun networkIO(): Executor {
        return networkIO
    }

    fun mainThread(): Executor {
        return mainThread
    }

    private class MainThreadExecutor internal constructor() : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            // On the main thread the command runs at once; from any other thread it is queued on
            // the main looper.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                command.run()
            } else {
                mainThreadHandler.post(command)
            }
        }
    }

    companion object {
        // For Singleton instantiation
        @JvmStatic
        val instance: AppExecutors by lazy { AppExecutors() }
    }
}
