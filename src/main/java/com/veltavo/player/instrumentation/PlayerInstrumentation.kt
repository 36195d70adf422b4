package com.veltavo.player.instrumentation

/**
 * @suppress This interface is not intended to be used by public consumers
 *
 * The process-wide instrumentation that PlayerStartupHelper hands out once it is initialized; the
 * registry gives it to every player session in place of a per-session no-op.
 */
interface PlayerInstrumentation : InstrumentationEvent
