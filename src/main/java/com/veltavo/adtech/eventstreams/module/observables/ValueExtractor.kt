/*
 * Unwraps the value of a FlaggedItem.Present; the heartbeat path applies it after its ofType
 * filter.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.common.FlaggedItem

internal val ValueExtractor = { it: FlaggedItem.Present<*> -> it.value }
