/*
 * Entry points that build an EventStreamsModule, either directly or through a factory that waits
 * for a coordinator API.
 */
package com.veltavo.adtech.eventstreams

import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.eventstreams.module.EventStreamsModule

fun createModuleFactory(deviceType: Platform, adapter: EventVisitor): ModuleSource.ModuleFactory {
    // The lambda runs only when the factory is invoked, and each invocation builds a new module
    // from the captured platform and visitor.
    return ModuleSource.ModuleFactory { coordinatorApi ->
        createModule(deviceType, adapter, coordinatorApi)
    }
}

fun createModule(
    deviceType: Platform,
    adapter: EventVisitor,
    coordinatorApi: CoordinatorApi,
): ModuleSource<Any> {
    return EventStreamsModule(deviceType, adapter, coordinatorApi)
}
