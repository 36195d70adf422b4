/*
 * A single-method interface, so a lambda can stand in for it.
 */
package com.veltavo.luna.templateengine

/** Told when a component asks for its page's collections to be loaded again with other parameters. */
fun interface PageRequestListener {
    fun onPageRequested(request: TemplateRequest)
}
