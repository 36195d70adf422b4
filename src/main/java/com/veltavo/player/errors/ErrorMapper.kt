/*
 * Turns failures raised during playback into ErrorType values and wraps the result in a
 * PlayerEvent.ErrorEvent. createErrorEvent logs the PlaybackException and hands its cause to
 * mapPlaybackException. That function picks a handler by the throwable's type, such as the DRM
 * session, crypto, codec, decoder-init and HTTP helpers. When the result is generic,
 * createErrorEvent looks up the exception's numeric code in fallbackErrorMapper to find a more
 * specific type. The DRM helpers pick between two platform code tables according to the SDK level,
 * and resolverErrorMapper separately turns a resolver failure into an API error type that keeps
 * its HTTP context.
 */
package com.veltavo.player.errors

import android.media.DeniedByServerException
import android.media.MediaCodec
import android.media.MediaDrm
import android.media.MediaDrmResetException
import android.media.NotProvisionedException
import android.media.ResourceBusyException
import android.os.Build
import android.system.ErrnoException
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.Util
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import androidx.media3.exoplayer.drm.UnsupportedDrmException
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.video.MediaCodecVideoDecoderException
import com.veltavo.player.common.errors.PlaybackServiceException
import com.veltavo.player.common.errors.PlayerError
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.HTTPErrorContext
import com.veltavo.player.common.models.NetworkRequestDataType
import com.veltavo.player.common.models.ResolverResult
import com.veltavo.player.common.utils.ErrorPattern
import com.veltavo.player.common.utils.ErrorType
import com.veltavo.player.drm.DrmRenewalCanceledException
import com.veltavo.player.drm.DrmStatusException
import com.veltavo.player.utils.log.PlayerLogger
import java.io.EOFException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertPathValidatorException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLProtocolException

/**
 * The PlaybackServiceException check runs before apiErrorCode, so such an error is never mapped by its API
 * code; unmatched codes get GenericApiError with the same HTTP context.
 */
val resolverErrorMapper: (ResolverResult.Error) -> ErrorType = { resolverError: ResolverResult.Error ->
    when {
        // This branch alone drops the HTTP context; every other branch passes httpErrorContext
        // through unchanged.
        resolverError.error is PlaybackServiceException -> ErrorType.ServiceHolder.ServiceInstance
        // apiErrorCode is tested by subtype in this order and the first match wins, so a code
        // matching none of these five types falls to GenericApiError.
        resolverError.apiErrorCode is PlayerError.ContentError -> ErrorType.ApiError.PlayerErrorCode(
            resolverError.httpErrorContext
        )
        resolverError.apiErrorCode is PlayerError.DrmError -> ErrorType.ApiError.DrmApiError(
            resolverError.httpErrorContext
        )
        resolverError.apiErrorCode is PlayerError.AuthError -> ErrorType.ApiError.AuthApiError(
            resolverError.httpErrorContext
        )
        resolverError.apiErrorCode is PlayerError.ConfigError -> ErrorType.ApiError.ConfigApiError(
            resolverError.httpErrorContext
        )
        resolverError.apiErrorCode is PlayerError.PlaybackError -> ErrorType.ApiError.PlaybackApiError(
            resolverError.httpErrorContext
        )

        else -> ErrorType.ApiError.GenericApiError(resolverError.httpErrorContext)
    }
}

/**
 * Maps the platform crypto error code to a DrmError. A null exception gives a null code, which
 * reaches Error2000 in either table. On S and later five more codes (13, 14, 17, 23, 33) are
 * recognised, so code 14 yields Error2021 on S but Error2000 on an older device.
 */
private val cryptoErrorMapper: (MediaCodec.CryptoException?) -> ErrorType =
    { cryptoException: MediaCodec.CryptoException? ->
        val errorCode: Int? = cryptoException?.errorCode
        when {
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) -> when (errorCode) {
                1 -> ErrorType.DrmError.Error2001
                2 -> ErrorType.DrmError.Error2002
                3 -> ErrorType.DrmError.Error2010
                4 -> ErrorType.DrmError.Error2011
                5 -> ErrorType.DrmError.Error2003
                6 -> ErrorType.DrmError.Error6
                7 -> ErrorType.DrmError.Error2012
                8 -> ErrorType.DrmError.Error2013
                9 -> ErrorType.DrmError.Error2015
                13 -> ErrorType.DrmError.Error2020
                14 -> ErrorType.DrmError.Error2021
                17 -> ErrorType.DrmError.Error2024
                23 -> ErrorType.DrmError.Error2030
                33 -> ErrorType.DrmError.Error2039
                else -> ErrorType.DrmError.Error2000
            }
            else -> when (errorCode) {
                // Below S only codes 1 to 9 are told apart; code 10 is listed in neither table and
                // yields Error2000 at every SDK level.
                1 -> ErrorType.DrmError.Error2001
                2 -> ErrorType.DrmError.Error2002
                3 -> ErrorType.DrmError.Error2010
                4 -> ErrorType.DrmError.Error2011
                5 -> ErrorType.DrmError.Error2003
                6 -> ErrorType.DrmError.Error6
                7 -> ErrorType.DrmError.Error2012
                8 -> ErrorType.DrmError.Error2013
                9 -> ErrorType.DrmError.Error2015
                else -> ErrorType.DrmError.Error2000
            }
        }
    }

/**
 * Checked in order: network causes first, then MediaDrm state, then the MediaDrmCallbackException wrapper, then platform
 * DRM exceptions; a null session exception reaches Error2000.
 */
private val drmSessionErrorMapper: (DrmSession.DrmSessionException?) -> ErrorType =
    { drmSessionException: DrmSession.DrmSessionException? ->
        val cause: Throwable? = drmSessionException?.cause
        when {
            // Checked before any cause type, so a timeout or unknown host found beneath a
            // MediaDrmCallbackException is reported as NetworkFailure rather than a DrmCodeError.
            drmSessionException.isNetworkDrmException() -> ErrorType.DrmError.NetworkFailure
            cause is MediaDrm.MediaDrmStateException -> {
                // Util.getErrorCodeFromPlatformDiagnosticsInfo parses an integer out of the diagnostic info string.
                val mediaDrmErrorCode: Int = Util.getErrorCodeFromPlatformDiagnosticsInfo(cause.diagnosticInfo)
                // On S and later the parsed number is first read as an index; only when that gives
                // Error2000 (index 0 or an unlisted value) is it retried as a negative platform
                // code. For example -2008 is no index, so drmErrorFromIndex returns Error2000 and
                // drmErrorFromCode then gives Error2008, while 5 gives Error2003 directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    drmErrorFromIndex(mediaDrmErrorCode).let { result: ErrorType.DrmError ->
                        if (result is ErrorType.DrmError.Error2000) {
                            drmErrorFromCode(mediaDrmErrorCode)
                        } else result
                    }
                } else {
                    // Below S the number is read only as a negative platform code, so a value such
                    // as 5 ends at Error2000.
                    drmErrorFromCode(mediaDrmErrorCode)
                }
            }
            // The wrapper's own cause decides the result: a DrmStatusException code is shifted by
            // 43000, so an errorCode of 12 becomes DrmCodeError(43012), and any other or absent
            // inner cause gives DrmCodeError(40042).
            cause is MediaDrmCallbackException -> {
                val causeOfCause: Throwable? = cause.cause
                when (causeOfCause) {
                    is DrmStatusException -> ErrorType.DrmError.DrmCodeError(causeOfCause.errorCode + 43000)
                    is DrmRenewalCanceledException -> ErrorType.DrmError.RenewalCanceled
                    else -> ErrorType.DrmError.DrmCodeError(40042)
                }
            }
            // The SDK check comes first in each condition, so the type test on
            // MediaDrmResetException (M) and MediaDrm.SessionException (Q) is only reached on
            // levels where the platform provides those classes.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && cause is MediaDrmResetException -> ErrorType.DrmError.ResetFailed
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cause is MediaDrm.SessionException -> ErrorType.DrmError.Error2014
            // The remaining platform and Media3 DRM exceptions map one to one; any other cause,
            // including a null one, gives Error2000.
            cause is ResourceBusyException -> ErrorType.DrmError.Error2010
            cause is NotProvisionedException -> ErrorType.DrmError.Error2008
            cause is DeniedByServerException -> ErrorType.DrmError.Error2009
            cause is UnsupportedDrmException -> ErrorType.DrmError.Error6
            cause is DefaultDrmSessionManager.MissingSchemeDataException -> ErrorType.DrmError.Error2006
            else -> ErrorType.DrmError.Error2000
        }
    }

/**
 * The Int parameter errorType receives PlaybackException.errorCode. Listed codes get a more
 * specific type, and every other code returns the supplied fallback untouched. Several codes share
 * a target; for example 3003 gives Error3001 and 4002 gives Error4001.
 */
private val fallbackErrorMapper: (Int, ErrorType) -> ErrorType = { errorType: Int, fallbackErrorType: ErrorType ->
    when (errorType) {
        5001 -> ErrorType.GeneralError.Error5001
        5002 -> ErrorType.GeneralError.Error5002

        /// general errors
        1000 -> ErrorType.GeneralError.Unknown
        1001 -> ErrorType.GeneralError.Error1001
        1002 -> ErrorType.GeneralError.Error1002
        1003 -> ErrorType.GeneralError.Error1003
        1004 -> ErrorType.GeneralError.IllegalArgumentError

        /// network errors
        2000 -> ErrorType.NetworkError.Error2000
        2001 -> ErrorType.NetworkError.Error2001
        2002 -> ErrorType.NetworkError.Error2002
        // These codes become HttpResponse values with fixed numbers, unlike the responseCode plus
        // 31000 computed for InvalidResponseCodeException.
        2003 -> ErrorType.NetworkError.HttpResponse(31415)
        2004 -> ErrorType.NetworkError.HttpResponse(31999)
        2005 -> ErrorType.NetworkError.HttpResponse(31404)
        2006 -> ErrorType.NetworkError.HttpResponse(31403)
        2007 -> ErrorType.NetworkError.Error2007
        2008 -> ErrorType.NetworkError.Error2008

        3001 -> ErrorType.GeneralError.Error3001
        3002 -> ErrorType.GeneralError.Error3002
        3003 -> ErrorType.GeneralError.Error3001
        3004 -> ErrorType.GeneralError.Error3002

        4001 -> ErrorType.GeneralError.Error4001
        4002 -> ErrorType.GeneralError.Error4001
        4003 -> ErrorType.GeneralError.Error4001
        4004 -> ErrorType.GeneralError.Error4004
        4005 -> ErrorType.GeneralError.Error4004

        /// drm errors
        6000 -> ErrorType.DrmError.Error2000
        6001 -> ErrorType.DrmError.Error6
        6002 -> ErrorType.DrmError.Error2008
        6003 -> ErrorType.DrmError.Error2006
        // This is the same DrmCodeError(40042) that drmSessionErrorMapper produces for a
        // MediaDrmCallbackException without a DrmStatusException cause.
        6004 -> ErrorType.DrmError.DrmCodeError(40042)
        6005 -> ErrorType.DrmError.Error2016
        // Like 6000, this yields DrmError.Error2000, which is also one of the outcomes that sends
        // createErrorEvent here.
        6006 -> ErrorType.DrmError.Error2000
        6007 -> ErrorType.DrmError.Error2009
        6008 -> ErrorType.DrmError.Error2002

        else -> fallbackErrorType
    }
}

/**
 * Builds a one-line description in the form "Name: message (CODE_NAME) cause (CauseName):
 * causeMessage". With no cause the tail reads "cause (null): null", because both lookups use safe
 * calls inside the string template.
 */
private val exceptionDescriber: (Exception) -> String = { exception: Exception ->
    var message =
        "${exception::class.simpleName}: ${exception.message}"

    if (exception is PlaybackException) {
        // For a PlaybackException the readable name of the code in errorCode is appended.
        message = message.plus(" (${PlaybackException.getErrorCodeName(exception.errorCode)})")
    }

    message =
        message.plus(" cause (${exception.cause?.let { cause -> cause::class.simpleName }}): ${exception.cause?.message}")

    message
}

/**
 * Maps a negative platform DRM code to the DrmError of the same magnitude. Unlisted codes from
 * -2999 to -2500 give ErrorInRange, because the until bound excludes -2499, and any other value,
 * including -2499 and every positive number, gives Error2000.
 */
private fun drmErrorFromCode(mediaDrmErrorCode: Int): ErrorType.DrmError = when (mediaDrmErrorCode) {
    -2000 -> ErrorType.DrmError.Error2000
    -2001 -> ErrorType.DrmError.Error2001
    -2002 -> ErrorType.DrmError.Error2002
    -2010 -> ErrorType.DrmError.Error2010
    -2011 -> ErrorType.DrmError.Error2011
    -2003 -> ErrorType.DrmError.Error2003
    -2012 -> ErrorType.DrmError.Error2012
    -2013 -> ErrorType.DrmError.Error2013
    -2015 -> ErrorType.DrmError.Error2015
    -2017 -> ErrorType.DrmError.Error2017
    -2018 -> ErrorType.DrmError.Error2018
    -2019 -> ErrorType.DrmError.Error2019
    -2020 -> ErrorType.DrmError.Error2020
    -2021 -> ErrorType.DrmError.Error2021
    -2022 -> ErrorType.DrmError.Error2022
    -2023 -> ErrorType.DrmError.Error2023
    -2024 -> ErrorType.DrmError.Error2024
    -2025 -> ErrorType.DrmError.Error2025
    -2026 -> ErrorType.DrmError.Error2026
    -2027 -> ErrorType.DrmError.Error2027
    -2028 -> ErrorType.DrmError.Error2028
    -2029 -> ErrorType.DrmError.Error2029
    -2030 -> ErrorType.DrmError.Error2030
    -2031 -> ErrorType.DrmError.Error2031
    -2032 -> ErrorType.DrmError.Error2032
    -2033 -> ErrorType.DrmError.Error2033
    -2034 -> ErrorType.DrmError.Error2034
    -2035 -> ErrorType.DrmError.Error2035
    -2014 -> ErrorType.DrmError.Error2014
    -2036 -> ErrorType.DrmError.Error2036
    -2037 -> ErrorType.DrmError.Error2037
    -2038 -> ErrorType.DrmError.Error2038
    -2039 -> ErrorType.DrmError.Error2039
    -2004 -> ErrorType.DrmError.Error2004
    -2005 -> ErrorType.DrmError.Error2005
    -2006 -> ErrorType.DrmError.Error2006
    -2007 -> ErrorType.DrmError.Error2007
    -2008 -> ErrorType.DrmError.Error2008
    -2009 -> ErrorType.DrmError.Error2009
    -2016 -> ErrorType.DrmError.Error2016
    in -2999 until -2499 -> ErrorType.DrmError.ErrorInRange
    else -> ErrorType.DrmError.Error2000
}

/**
 * Maps a non-negative value to a DrmError. The result is not simply the value plus 2000: 3 gives
 * Error2010, 5 gives Error2003 and 29 gives Error2014. Zero and anything above 33 give Error2000,
 * which makes drmSessionErrorMapper retry the value through drmErrorFromCode.
 */
private fun drmErrorFromIndex(mediaDrmErrorIndex: Int): ErrorType.DrmError = when (mediaDrmErrorIndex) {
    0 -> ErrorType.DrmError.Error2000
    1 -> ErrorType.DrmError.Error2001
    2 -> ErrorType.DrmError.Error2002
    3 -> ErrorType.DrmError.Error2010
    4 -> ErrorType.DrmError.Error2011
    5 -> ErrorType.DrmError.Error2003
    6 -> ErrorType.DrmError.Error6
    7 -> ErrorType.DrmError.Error2012
    8 -> ErrorType.DrmError.Error2013
    9 -> ErrorType.DrmError.Error2015
    10 -> ErrorType.DrmError.Error2017
    11 -> ErrorType.DrmError.Error2018
    12 -> ErrorType.DrmError.Error2019
    13 -> ErrorType.DrmError.Error2020
    14 -> ErrorType.DrmError.Error2021
    15 -> ErrorType.DrmError.Error2022
    16 -> ErrorType.DrmError.Error2023
    17 -> ErrorType.DrmError.Error2024
    18 -> ErrorType.DrmError.Error2025
    19 -> ErrorType.DrmError.Error2026
    20 -> ErrorType.DrmError.Error2027
    21 -> ErrorType.DrmError.Error2028
    22 -> ErrorType.DrmError.Error2029
    23 -> ErrorType.DrmError.Error2030
    24 -> ErrorType.DrmError.Error2031
    25 -> ErrorType.DrmError.Error2032
    26 -> ErrorType.DrmError.Error2033
    27 -> ErrorType.DrmError.Error2034
    28 -> ErrorType.DrmError.Error2035
    29 -> ErrorType.DrmError.Error2014
    30 -> ErrorType.DrmError.Error2036
    31 -> ErrorType.DrmError.Error2037
    32 -> ErrorType.DrmError.Error2038
    33 -> ErrorType.DrmError.Error2039
    else -> ErrorType.DrmError.Error2000
}

/**
 * Searches the rendered stack trace, causes included, for each ErrorPattern entry in list order.
 * The first pattern found supplies the errorType for CodeError, and no match gives CodecUnknown.
 */
private fun mapCodecError(error: MediaCodec.CodecException): ErrorType = error.stackTraceToString().let { stack ->
    ErrorPattern.patterns.firstOrNull { element ->
        stack.contains(element.pattern)
    }.let { selected ->
        selected?.let { pattern ->
            ErrorType.GeneralError.CodeError(pattern.errorType)
        } ?: ErrorType.GeneralError.CodecUnknown
    }
}

/**
 * Classifies the failed decoder by the mime type on the exception; a type MimeTypes judges neither
 * audio nor video gets Error4023.
 */
private fun mapDecoderInitError(cause: MediaCodecRenderer.DecoderInitializationException): ErrorType = when {
    MimeTypes.isAudio(cause.mimeType) -> ErrorType.GeneralError.Error4021
    MimeTypes.isVideo(cause.mimeType) -> ErrorType.GeneralError.Error4022
    else -> ErrorType.GeneralError.Error4023
}

/**
 * Reached for any RuntimeException that no earlier branch of mapPlaybackException matched. If
 * "GaiException" appears anywhere in the rendered stack trace, causes included, the result is
 * NetworkError.Error2001; otherwise it is Unknown, which createErrorEvent then refines by code.
 */
private fun mapGaiException(exception: RuntimeException): ErrorType =
    if (exception.stackTraceToString().contains("GaiException")) {
        ErrorType.NetworkError.Error2001
    } else {
        ErrorType.GeneralError.Unknown
    }

/**
 * Looks one and two levels below the session exception for a timeout or unknown host; a null
 * receiver or a missing cause gives false.
 */
private fun DrmSession.DrmSessionException?.isNetworkDrmException(): Boolean {
    val cause: Throwable? = this?.cause
    val causeOfCause: Throwable? = cause?.cause
    return cause is SocketTimeoutException || causeOfCause is SocketTimeoutException ||
        cause is UnknownHostException || causeOfCause is UnknownHostException
}

/**
 * Logs the exception, maps its cause rather than the exception itself, and only when that yields
 * Unknown, NetworkError.Error2000 or DrmError.Error2000 retries with the numeric code in errorCode
 * through fallbackErrorMapper.
 */
fun createErrorEvent(exception: PlaybackException, dataType: NetworkRequestDataType?): PlayerEvent.ErrorEvent {
    // The exception is logged before any mapping runs.
    PlayerLogger.debugThrowable(exception)
    // A null cause reaches the else branch of mapPlaybackException as Unknown and is therefore
    // always re-mapped from errorCode. The check that follows matches Unknown by type and the two
    // Error2000 values by equality.
    return exception.cause
        .mapPlaybackException(dataType)
        .let { error: ErrorType ->
            when (error) {
                is ErrorType.GeneralError.Unknown,
                ErrorType.NetworkError.Error2000,
                ErrorType.DrmError.Error2000,
                -> fallbackErrorMapper(exception.errorCode, error)
                else -> error
            }
        }.let { errorType: ErrorType ->
            PlayerEvent.ErrorEvent(
                errorCode = errorType.errorCode,
                exception = exception,
                httpContext = errorType.httpContext,
                stackTrace = exception.stackTraceToString(),
                errorMessage = exceptionDescriber(exception),
            )
        }
}

// Shifts the error code by request type: manifest +0, media +100, anything else +200.
private fun Int.createHttpError(dataType: NetworkRequestDataType?): ErrorType.NetworkError.Http = when (dataType) {
    // For example 30202 stays 30202 for a manifest request, becomes 30302 for media, and becomes
    // 30402 when dataType is null or any other value.
    NetworkRequestDataType.MANIFEST -> ErrorType.NetworkError.Http(this)
    NetworkRequestDataType.MEDIA -> ErrorType.NetworkError.Http(this + 100)
    else -> ErrorType.NetworkError.Http(this + 200)
}

/**
 * Picks a result by the throwable's runtime type, and the first matching branch wins.
 * InvalidResponseCodeException is therefore tested before its parent HttpDataSourceException,
 * MediaCodec.CodecException (an IllegalStateException) before IllegalStateException, and the
 * specific runtime exceptions before the RuntimeException catch-all. An HTTP 404 response gives
 * HttpResponse(31404) with the body decoded as UTF-8. A null receiver matches no type and gives
 * Unknown.
 */
private fun Throwable?.mapPlaybackException(dataType: NetworkRequestDataType?): ErrorType = when (this) {
    is DrmSession.DrmSessionException -> drmSessionErrorMapper(this)
    is MediaCodec.CryptoException -> cryptoErrorMapper(this)
    is SocketTimeoutException -> ErrorType.NetworkError.SocketTimeout
    is SocketException -> ErrorType.NetworkError.SocketFailure
    is HttpDataSource.InvalidResponseCodeException -> ErrorType.NetworkError.HttpResponse(
        errorCode = this.responseCode + 31000,
        receivedHttpContext = HTTPErrorContext(
            this.responseCode,
            this.dataSpec.uri?.toString() ?: "",
            String(this.responseBody, Charsets.UTF_8),
        ),
    )
    is HttpDataSource.HttpDataSourceException -> {
        // The exception is classified by its inner cause. ConnectException and
        // NoRouteToHostException are subclasses of SocketException, so they must be tested before
        // it or they would get 30203. An unlisted or null cause gives 30250.
        when (this.cause) {
            is ProtocolException -> 30200.createHttpError(dataType)
            is UnknownHostException -> 30201.createHttpError(dataType)
            is SocketTimeoutException -> 30202.createHttpError(dataType)
            is ConnectException -> 30204.createHttpError(dataType)
            is NoRouteToHostException -> 30205.createHttpError(dataType)
            is SocketException -> 30203.createHttpError(dataType)
            is SSLHandshakeException -> {
                // A certificate path failure beneath the handshake gives 30207 instead of the
                // plain handshake code 30206.
                if (this.cause?.cause is CertPathValidatorException) {
                    30207.createHttpError(dataType)
                } else {
                    30206.createHttpError(dataType)
                }
            }
            is SSLProtocolException -> 30208.createHttpError(dataType)
            else -> 30250.createHttpError(dataType)
        }
    }
    is CertPathValidatorException -> ErrorType.NetworkError.CertPathFailure
    is SSLHandshakeException -> ErrorType.NetworkError.Error2001
    is ErrnoException -> ErrorType.GeneralError.ErrnoError
    is MediaCodec.CodecException -> mapCodecError(this)
    is MediaCodecVideoDecoderException -> ErrorType.GeneralError.Error4024
    is CodecCauseException -> ErrorType.GeneralError.Error4025
    is MediaCodecRenderer.DecoderInitializationException -> mapDecoderInitError(this)
    is IllegalStateException -> ErrorType.GeneralError.IllegalStateError
    is IllegalArgumentException -> ErrorType.GeneralError.IllegalArgumentError
    is AudioSink.InitializationException -> ErrorType.GeneralError.Error5001
    is OutOfMemoryError -> ErrorType.GeneralError.OutOfMemoryError
    is RuntimeException -> mapGaiException(this)
    is EOFException -> ErrorType.GeneralError.EndOfStream
    else -> ErrorType.GeneralError.Unknown
}
