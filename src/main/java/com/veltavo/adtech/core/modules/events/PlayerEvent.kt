package com.veltavo.adtech.core.modules.events

/**
 * An event the coordinator reports to the modules; [name] is the fixed identifier consumers
 * match on.
 */
abstract class PlayerEvent {
    abstract val name: String
}
