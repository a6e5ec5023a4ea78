package app.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * A contract to request a single permission.
 */
class RequestPermissionContract : ResultContract() {
    /**
     * Build the intent that requests the permission.
     *
     * @param input The [String] that represents the
     * permission being requested.
     *
     * @return Intent that can be launched.
     */
    fun buildRequestIntent(context: Context, input: String): Intent {
        // Goes through the multiple-permission request with a one-element array, so the result
        // comes back as an array of grant codes.
        return MultiplePermissionsContract.createRequestIntent(arrayOf(input))
    }

    /**
     * Check if the permission was already granted.
     *
     * @param context The context to use to check for the permission.
     * @param input   The string representation of the permission that is
     * being requested.
     *
     * @return [SynchronousResult] if the permission is already granted
     * and `null` if an `ActivityResult` must be fetched.
     */
    fun checkSynchronousResult(
        context: Context,
        input: String
    ): SynchronousResult? {
        return if (ContextCompat.checkSelfPermission(
                context,
                input
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // If the permission is already granted, the caller gets true without launching
            // anything.
            SynchronousResult(true)
        } else null
    }

    override fun createIntent(context: Context, input: Any?): Intent {
        // Input must be a non-null String permission name; anything else throws at the cast.
        return buildRequestIntent(context, input as String)
    }

    override fun getSynchronousResult(
        context: Context,
        input: Any?
    ): SynchronousResult? {
        return checkSynchronousResult(context, input as String)
    }

    /**
     * @param resultCode Must be [android.app.Activity.RESULT_OK] for the
     * permission to be granted.
     * @param intent     Holds the grant results.
     *
     * @return `true` if the permission is granted and `false` if it is not.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        // Cancellation or missing data counts as denied, not as an error.
        if (intent == null || resultCode != Activity.RESULT_OK) return false
        val grantResults =
            intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        // A missing or empty grant array is also treated as denied.
        if (grantResults == null || grantResults.isEmpty()) return false
        for (i in grantResults) {
            if (i == PackageManager.PERMISSION_GRANTED) {
                // If any permission is granted, return true
                return true
            }
        }
        return false
    }
}
