package com.veltavo.tve.ui.components.factories.contentgrid

import manager.ContentGridManager

/**
 * Resolves [ContentGridManager] from the given scope.
 *
 * @param scope scope where to resolve dependency.
 * @param qualifier bean qualifier, not passed on.
 * @param parameters injection parameters bundle, not passed on.
 */
class InjectLazy(
    private val scope: yr.a_2,
    qualifier: xr.a_2?,
    parameters: Function0<*>?
) : () -> ContentGridManager {
    /**
     * Qualifier and parameters are ignored; the manager is always looked up by class alone from
     * the scope.
     */
    override fun invoke(): ContentGridManager {
        val lazy = scope.c(ContentGridManager::class, null, null)
        return lazy
    }
}
