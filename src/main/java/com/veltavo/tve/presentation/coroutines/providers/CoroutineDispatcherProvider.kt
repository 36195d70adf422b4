/*
 * Lets reducers take their dispatcher from an injected provider instead of naming one; the main
 * implementation always gives Dispatchers.Main.
 */
package com.veltavo.tve.presentation.coroutines.providers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatcher state reducers run on. */
interface CoroutineDispatcherProvider {
    val dispatcher: CoroutineDispatcher
}

/** Reduces on the main thread, where the views read the state. */
class MainCoroutineDispatcherProvider : CoroutineDispatcherProvider {
    override val dispatcher: CoroutineDispatcher = Dispatchers.Main
}
