/*
 * Tells whether a manifest type is the DYNAMIC constant.
 */
package com.ralranex.beam.kmp.player.timelinemanager.models

val StreamManifestType.isDynamic: Boolean
    get() = this == StreamManifestType.DYNAMIC
