package com.veltavo.luna.templateengine

/**
 * A request to load the shown page's collections again with [parameters] (a date, a filter): the
 * components stay, their items are replaced.
 */
data class TemplateRequest(val parameters: Map<String, String>)
