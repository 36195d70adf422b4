/*
 * Reads the ids afresh from the shared config on each access, giving an empty list when any part
 * is missing or the flag is off.
 */
package com.veltavo.tve.domain.usecases

/** Which collections the pages load after they are shown: the config's async collections, when on. */
class ContentUseCase(private val getConfigUseCase: GetConfigUseCase) {

    val collections: List<String>
        get() = getConfigUseCase.getFeaturesConfig()?.asyncCollections
            ?.takeIf { it.enabled }?.payload?.collectionIds.orEmpty()
}
