package app.result.contract

import android.content.Context
import android.content.Intent
import app.result.ActivityResultData

/**
 * Contract that passes the given Intent through unchanged and wraps the result code and data.
 */
class StartIntentResultContract : ResultContract() {
    companion object

    /**
     * @param resultCode The result code
     * @param intent     The result intent
     *
     * @return [ActivityResultData] with `resultCode` and `intent` from
     * the parameters.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResultData {
        // The result code is not checked, so cancelled results and null data reach the caller
        // unchanged.
        return ActivityResultData(resultCode, intent)
    }

    override fun createIntent(context: Context, input: Any?): Intent {
        return createIntent(context, input as Intent)
    }

    fun createIntent(context: Context, input: Intent): Intent {
        // The same Intent object is returned, not a copy.
        return input
    }
}
