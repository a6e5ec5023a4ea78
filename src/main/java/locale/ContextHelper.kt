/*
 * Makes resource lookups through the given context follow the process default locale by writing it
 * into that context's Resources configuration in place.
 */
package locale

import android.content.Context
import java.util.Locale

object ContextHelper {

    /**
     * Puts the default locale into the context's resource configuration.
     */
    fun applyLocale(context: Context) {
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(Locale.getDefault())
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
