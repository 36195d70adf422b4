/*
 * The three categories reported in events; toStreamType maps a request's stream type onto them.
 */
package com.veltavo.adtech.eventstreams.models

/**
 * The stream category reported in events: start-over streams count as LIVE, simulcasts as CHANNEL.
 */
enum class StreamKind {
    VOD,
    LIVE,
    CHANNEL,
}
