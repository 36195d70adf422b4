/*
 * Checks how createErrorEvent turns a PlaybackException into an event's error code and HTTP
 * context. The helper wraps each cause in an exception with a chosen playback code and an optional
 * request type, and each assertion reads the resulting event. The cause picks the kind of code,
 * the request type separates manifest failures from media failures, and a cause with no mapping
 * leaves the playback code to decide.
 */
package com.veltavo.player.errors

import android.net.Uri
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import com.veltavo.player.common.models.NetworkRequestDataType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.UnknownHostException

/** How a player failure becomes the error code and HTTP context of the ErrorEvent. */
@RunWith(RobolectricTestRunner::class)
class ErrorMapperTest {

    /**
     * Only fills the DataSpec argument that the HTTP exceptions require; nothing connects to this
     * address.
     */
    private val spec = DataSpec(Uri.parse("http://127.0.0.1/a.mpd"))

    /**
     * A null type passes no request type, as in every call except the two host-lookup ones.
     */
    private fun code(cause: Throwable?, playbackCode: Int, type: NetworkRequestDataType? = null) =
        createErrorEvent(PlaybackException("x", cause, playbackCode), type)

    @Test
    fun `causes map to kinds, request type shifts network codes, unknown causes fall back to the playback code`() {
        val notFound = HttpDataSource.InvalidResponseCodeException(
            404, "Not Found", null, emptyMap(), spec, "gone".toByteArray()
        )
        val event = code(notFound, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS)
        // Status 404 shows in the code 31404, and the body bytes come back as text in the HTTP
        // context.
        assertEquals(31404, event.errorCode)
        assertEquals(404, event.httpContext?.statusCode)
        assertEquals("gone", event.httpContext?.httpResponseBody)

        val noHost = HttpDataSource.HttpDataSourceException(
            UnknownHostException(), spec, 2001, HttpDataSource.HttpDataSourceException.TYPE_OPEN
        )
        // The same open failure gives 30201 for a manifest request and 30301 for a media request.
        assertEquals(30201, code(noHost, 2001, NetworkRequestDataType.MANIFEST).errorCode)
        assertEquals(30301, code(noHost, 2001, NetworkRequestDataType.MEDIA).errorCode)

        assertEquals(1004, code(IllegalArgumentException(), 1000).errorCode)
        // With no cause at all, a file-not-found playback code still yields the HTTP 404 code
        // 31404.
        assertEquals(31404, code(null, PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND).errorCode)
        assertEquals(1003, code(null, PlaybackException.ERROR_CODE_TIMEOUT).errorCode)
        assertEquals(1000, code(null, 9999).errorCode)
    }
}
