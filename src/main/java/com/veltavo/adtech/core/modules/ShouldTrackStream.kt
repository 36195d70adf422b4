/*
 * A policy with a single call, invoked like a function. A null set of disabled capabilities is
 * accepted, and how it is read is up to the implementation.
 */
package com.veltavo.adtech.core.modules

import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.adtech.core.models.SessionMetadata

/**
 * Decides whether a module may track a stream of the given session, given the capabilities the
 * stream disables.
 */
interface ShouldTrackStream {
    operator fun invoke(session: SessionMetadata, disabledCapabilities: Set<AdCapability>?): Boolean
}
