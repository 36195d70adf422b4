package com.veltavo.adtech.core.models

/**
 * Marker for what a module emits to the coordinator: signals, actions and events.
 */
interface Command
