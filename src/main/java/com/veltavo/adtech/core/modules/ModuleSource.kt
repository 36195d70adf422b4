/*
 * A module exposes one Observable stream, and a ModuleFactory builds a module from the
 * CoordinatorApi.
 */
package com.veltavo.adtech.core.modules

import io.reactivex.Observable

interface ModuleSource<out T : Any> {
    fun create(): Observable<out T>

    fun interface ModuleFactory {
        fun create(coordinatorApi: CoordinatorApi): ModuleSource<Any>
    }
}
