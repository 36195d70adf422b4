/*
 * A single-method interface, so a lambda can serve as the factory.
 */
package com.veltavo.tve.utils

import com.veltavo.luna.templateengine.LunaComponent

/** Makes a component view's controller from the arguments the view is created with. */
fun interface ControllerFactory<T> {
    fun create(arguments: LunaComponent.Arguments): T
}
