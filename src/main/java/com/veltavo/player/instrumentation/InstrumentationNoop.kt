package com.veltavo.player.instrumentation

/**
 * The name the player uses for [NoOpInstrumentation], the instrumentation a session gets while
 * the instrumentation system is disabled.
 */
typealias InstrumentationNoop = NoOpInstrumentation
