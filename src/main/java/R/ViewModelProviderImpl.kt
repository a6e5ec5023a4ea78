/*
 * Looks up a view model in a store by key and returns it when it has the requested class.
 * Otherwise it builds one through the factory, with the key added to the extras, and stores it
 * under that key.
 */
package R

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.Factory
import androidx.lifecycle.ViewModelProvider.OnRequeryFactory
import androidx.lifecycle.ViewModelStore
import keys.ViewModelKeys
import kotlin.reflect.KClass

class ViewModelProviderImpl constructor(store: ViewModelStore, factory: Factory, extras: CreationExtras) {


    private val store: ViewModelStore
    private val factory: Factory
    private val extras: CreationExtras

    init {
        this.store = store
        this.factory = factory
        this.extras = extras
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> getViewModel(
        modelClass: KClass<T>,
        key: String = ViewModelKeys.defaultKey(modelClass)
    ): T {
        val viewModel = store.get(key)
        // A null entry also fails this check, so a missing key leads to creation.
        if (modelClass.isInstance(viewModel)) {
            if (factory is OnRequeryFactory) {
                factory.onRequery(viewModel!!)
            }
            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        } else {
            val initialExtras = MutableExtras(extras)
            initialExtras.set(ViewModelKeys.ViewModelKey, key)
            val newViewModel = ViewModelCreator.createViewModel(factory, modelClass, initialExtras)
            // An entry of another class under the same key is replaced here.
            store.put(key, newViewModel)
            return newViewModel
        }
    }
}
