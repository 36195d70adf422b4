/*
 * Gets view models through ViewModelProvider, with a factory that builds them through the global
 * Koin container. The store owner therefore keeps one instance per class, and Koin supplies it
 * only on the first request.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/** Gets a screen's view model from its store, made by the app's Koin container the first time. */
object ViewModelResolver {

    fun <T : ViewModel> resolveViewModel(
        owner: ViewModelStoreOwner,
        clazz: KClass<T>,
        qualifier: Qualifier?,
        parameters: ParametersDefinition?
    ): T {
        // The factory ignores the requested class and asks Koin for clazz with the given qualifier
        // and parameters. It runs only when the store has no instance yet.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <V : ViewModel> create(modelClass: Class<V>): V =
                GlobalContext.get().get(clazz, qualifier, parameters) as V
        }
        // The store is keyed by class, so later calls with the same owner return the stored
        // instance and do not apply the parameters again.
        return ViewModelProvider(owner, factory)[clazz.java]
    }
}

/**
 * A shorthand that passes no qualifier and no parameters.
 */
fun <T : ViewModel> ViewModelStoreOwner.getViewModel(clazz: KClass<T>): T =
    ViewModelResolver.resolveViewModel(this, clazz, null, null)
