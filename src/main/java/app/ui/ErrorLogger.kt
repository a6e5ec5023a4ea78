/*
 * Sends exceptions to Crashlytics and logcat under the given tag, while logMessage discards
 * everything it is given.
 */
package app.ui

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

object ErrorLogger {
    fun logException(tag: String, error: Exception) {
        FirebaseCrashlytics.getInstance().recordException(error)
        Log.e(tag, "", error)
    }

    fun logMessage(tag: String?, message: String) {
        // messages are not logged
    }
}
