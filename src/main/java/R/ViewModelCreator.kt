package R

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.Factory
import kotlin.reflect.KClass

object ViewModelCreator {

    // Falls back to the older factory overloads when the newer one is not implemented
    @JvmStatic
    fun <T : ViewModel> createViewModel(factory: Factory, modelClass: KClass<T>, initialExtras: CreationExtras): T {
        // Only AbstractMethodError moves on to an older overload. Any other exception from create
        // propagates.
        return try {
            factory.create(modelClass, initialExtras)
        } catch (e: AbstractMethodError) {
            try {
                factory.create(modelClass.java, initialExtras)
            } catch (e2: AbstractMethodError) {
                factory.create(modelClass.java)
            }
        }
    }
}
