/*
 * Exposes a stream of parsed DASH manifests wrapped in accessors.
 */
package com.veltavo.player.exoplayer

import com.veltavo.player.manifest.DashManifestAccessor
import io.reactivex.Observable

internal interface ManifestEventSource {
    val manifestEvents: Observable<DashManifestAccessor>
}
