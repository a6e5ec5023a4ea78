/*
 * Process-wide singleton that always reports ads enabled and consent not required; both consent
 * calls invoke their callback synchronously, the first passing isEnabled, so callers continue
 * within the same call.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

/**
 * Whether ads may be requested. No consent SDK is part of the app, so no consent form is required
 * and the consent calls answer at once.
 */
class AdSettings private constructor() {

    val isEnabled: Boolean = true

    fun isConsentRequired(): Boolean = false

    fun gatherConsent(activity: Activity, rootView: ViewGroup, onComplete: (Boolean) -> Unit) {
        onComplete(isEnabled)
    }

    fun gatherConsentFromSource(activity: Activity, source: String, onComplete: () -> Unit) {
        onComplete()
    }

    companion object {
        private var instance: AdSettings? = null

        /**
         * Synchronized so two threads making the first call cannot each create an instance.
         */
        @Synchronized
        fun getInstance(context: Context): AdSettings {
            if (instance == null) {
                instance = AdSettings()
            }
            return instance!!
        }
    }
}
