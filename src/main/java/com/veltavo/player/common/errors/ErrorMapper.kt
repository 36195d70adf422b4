/*
 * Turns a player error event into a single integer code. Playback info failures use the configured
 * pirMappings when any exist, and otherwise go through the raw mapping. All other events keep
 * their own code. The raw mapping translates codes from 10000 to 11000 through a fixed table and
 * passes every other code through unchanged.
 */
package com.veltavo.player.common.errors

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.featureconfig.FeatureConfigProvider
import com.veltavo.player.playbackinfo.PlaybackInfoException

object ErrorMapper {

    fun mapToErrorCode(event: PlayerEvent.ErrorEvent): Int {
        val exception = event.exception as? PlaybackInfoException
        return if (exception != null) {
            val errorConfig = FeatureConfigProvider.getErrorMappingConfig()
            // Without configured mappings, playback info failures fall back to the raw code mapping
            if (errorConfig.pirMappings.isNullOrEmpty()) {
                mapRawErrorCode(event)
            } else {
                // The resolver's API error message is matched against each originalCode, and the
                // first match wins. For example, a message that matches no entry yields 1000999.
                errorConfig.pirMappings?.firstOrNull { it.originalCode == exception.resolverError.apiErrorCode.message }?.muxErrorCode
                    ?: 1000999
            }
        } else {
            event.errorCode
        }
    }

    fun mapRawErrorCode(event: PlayerEvent.ErrorEvent): Int {
        // Only player error codes in this range are translated
        return if (event.errorCode in 10000..11000) {
            mapPlayerErrorCode(event)
        } else {
            event.errorCode
        }
    }

    fun mapPlayerErrorCode(event: PlayerEvent.ErrorEvent): Int {
        // Some neighbouring codes swap order: 10001 gives 1000002, while 10002 gives 1000001.
        // In-range codes missing from this table, such as 10000 or 10005, become 1000999.
        return when (event.errorCode) {
            10001 -> 1000002
            10002 -> 1000001
            10010 -> 1000003
            10003 -> 1000005
            10004 -> 1000004
            10006 -> 1000007
            10007 -> 1000006
            10008 -> 1000009
            10009 -> 1000008
            10011 -> 1000010
            10012 -> 1000011
            10013 -> 1000012
            10014 -> 1000013
            10015 -> 1000014
            10022 -> 1000015
            10016 -> 1000016
            10017 -> 1000000
            10018 -> 1000017
            10021 -> 1000018
            10020 -> 1000019
            10019 -> 1000020
            else -> 1000999
        }
    }
}
