/*
 * Holds the app's shared executors: a two-thread fixed pool, an unbounded cached pool, and an
 * executor that runs work on the Android main thread.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Global executors pools for the whole application.
 */
object AppExecutors {
    val backgroundExecutor: Executor = Executors.newFixedThreadPool(2)
    val cachedPool: ExecutorService = Executors.newCachedThreadPool()

    val mainExecutor: Executor = MainThreadExecutor()

    /**
     * Posts each command to the main looper, so it runs later even when called from the main
     * thread.
     */
    private class MainThreadExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }
}
