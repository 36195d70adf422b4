/*
 * Builds a new ContentGridController from the given component arguments on each invocation.
 */
package com.veltavo.tve.ui.components.factories.contentgrid

import component.Component
import controller.ContentGridController

object StateInitializer : (Component.Arguments) -> ContentGridController {
    override fun invoke(it: Component.Arguments): ContentGridController {
        return ContentGridController(it)
    }
}
