/*
 * Each constant pairs the wire code with a message that is the code prefixed by "playback.", so
 * not.found becomes playback.not.found.
 */
package com.ralranex.player.sonic.pir.model.response

/**
 * Error codes the playback-info endpoint answers with; code is the value sent, message the short
 * key reported to the player.
 */
enum class PlaybackErrorCode(val code: String, val message: String) {
    /**
     * Constant names differ from the codes, so a lookup by a received code must match on code, not
     * on the name.
     */
    Unauthorized("unauthorized", "playback.unauthorized"),
    InvalidToken("invalid.token", "playback.invalid.token"),
    MissingPackage("missing.package", "playback.missing.package"),
    ConcurrentStreams("concurrent.streams", "playback.concurrent.streams"),
    OutsidePlayableWindow("outside.playable.window", "playback.outside.playable.window"),
    Geoblocked("geoblocked", "playback.geoblocked"),
    NotFound("not.found", "playback.not.found"),
}
