/*
 * Carries the seven nullable ad identification strings that AdData.AdSourceMetadata requires, as a
 * plain value type.
 */
package com.veltavo.adtech.sdk.compat.services

import com.veltavo.player.common.models.timeline.vastdata.AdData

internal data class CompatAdSourceMetadata(
    override val adId: String?,
    override val campaignId: String?,
    override val creativeId: String?,
    override val creativeName: String?,
    override val copyCode: String?,
    override val adSystem: String?,
    override val adSource: String?
) : AdData.AdSourceMetadata
