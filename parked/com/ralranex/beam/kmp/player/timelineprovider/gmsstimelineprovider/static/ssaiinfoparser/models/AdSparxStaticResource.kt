/*
 * Serializable model of a static ad resource: a URL and a creative type, each defaulting to null
 * so either may be absent when decoding.
 */
package com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.AdSparxStaticResource")
data class AdSparxStaticResource(val url: String? = null, val creativeType: String? = null)
