/*
 * App metadata contract: a named map whose values are plain or Observable.
 */
package com.veltavo.player.common.plugin

/**
 * App data a player plugin reports with its own: [extras] holds named values, plain ones or
 * streams (an Observable) of a value that changes.
 */
interface AppMetadata {
    fun extras(): Map<String, Any>
}
