/*
 * Checks how the error mapper turns a ResponseError into a PlayerError: a playback error code
 * decides first, and only when there is none do the source and status choose between the network
 * and HTTP errors.
 */
package com.ralranex.player.sonic.pir.mapper

import com.ralranex.player.sonic.pir.model.response.PlaybackErrorCode
import com.ralranex.player.sonic.pir.model.response.ResponseError
import com.veltavo.player.common.errors.PlayerError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ErrorMapperTest {
    private val mapper = ErrorMapper()

    /**
     * Message and URL are fixed, so only the code, status and source vary between cases.
     */
    private fun map(code: PlaybackErrorCode?, status: Int?, source: ResponseError.ErrorSource) =
        mapper.mapResponseError(ResponseError("failed", status, code, "http://127.0.0.1/playback", source))

    @Test
    fun `an error code decides before the source, and auth codes depend on the HTTP status`() {
        // MissingPackage under 403 maps to a ContentError whose message is the code's key string.
        val forbidden = map(PlaybackErrorCode.MissingPackage, 403, ResponseError.ErrorSource.HTTP)
        assertEquals(PlayerError.ContentError::class to "playback.missing.package", forbidden::class to forbidden.message)
        // Unauthorized at 401 gives UnexpectedError, not an auth error.
        assertEquals(PlayerError.UnexpectedError::class, map(PlaybackErrorCode.Unauthorized, 401, ResponseError.ErrorSource.HTTP)::class)
        // ConcurrentStreams wins over the NETWORK source, which shows that the code is read before
        // the source.
        assertEquals(PlayerError.PlaybackError::class, map(PlaybackErrorCode.ConcurrentStreams, 409, ResponseError.ErrorSource.NETWORK)::class)
        // assertSame holds because NetworkError and HttpError are single objects, not new
        // instances per call.
        assertSame(PlayerError.NetworkError, map(null, null, ResponseError.ErrorSource.NETWORK))
        assertSame(PlayerError.HttpError, map(null, 500, ResponseError.ErrorSource.HTTP))
    }
}
