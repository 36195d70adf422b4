package com.veltavo.adtech.adsparx.module

import io.reactivex.Observable

/**
 * Provides a stream of ManifestEvents.
 */
public interface ManifestEventProvider {
    public val events: Observable<ManifestEvent>

    /**
     * An empty companion lets factories be declared as extensions on ManifestEventProvider.
     */
    public companion object
}
