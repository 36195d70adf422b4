/*
 * Holds a set of lifecycle owners; each is added once and removed when its lifecycle reaches
 * ON_DESTROY.
 */
package com.veltavo.tve.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Keeps the lifecycle owners that widgets are bound to while they live. */
object OwnerTracker {
    private val owners = mutableSetOf<LifecycleOwner>()

    val activeOwners: Set<LifecycleOwner> get() = owners

    fun observe(owner: LifecycleOwner) {
        // A destroyed owner is never added. For an owner already in the set, add returns false, so
        // a second observe adds no second observer.
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED || !owners.add(owner)) return
        owner.lifecycle.addObserver(LifecycleEventObserver { source, event ->
            if (event == Lifecycle.Event.ON_DESTROY) owners.remove(source)
        })
    }
}
