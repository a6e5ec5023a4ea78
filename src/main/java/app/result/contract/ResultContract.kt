package app.result.contract

import android.content.Context
import android.content.Intent

/**
 * A contract that builds the Intent to start an Activity for result and parses that result.
 * It may also resolve the input synchronously without starting an Activity.
 */
abstract class ResultContract {
    /**
     * Create an intent that can be used with [android.app.Activity.startActivityForResult].
     *
     * @param context Context to be used to create the intent.
     * @param input   The input of the request.
     *
     * @return The Intent used to start the Activity for result.
     *
     * @see android.app.Activity.startActivityForResult
     */
    abstract fun createIntent(context: Context, input: @JvmSuppressWildcards Any?): Intent

    /**
     * Synchronously resolve the [input] to this contract's output type. If `null` is
     * returned, an Activity has to be started for result using the Intent returned from
     * [createIntent].
     */
    open fun getSynchronousResult(
        context: Context,
        input: @JvmSuppressWildcards Any?
    ): SynchronousResult? {
        // Returning null means no shortcut is available, so the caller must launch the Intent from
        // createIntent. Subclasses override this when the output can be known up front. A non-null
        // SynchronousResult may itself wrap a null value.
        return null
    }

    /**
     * Convert result obtained from [android.app.Activity.onActivityResult] to the output.
     *
     * @param resultCode actual or faked result code.
     * @param intent     actual or faked result data.
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): Any?

    class SynchronousResult(val value: Any?)
}
