/*
 * Catalogue of player error kinds as a sealed hierarchy, each object or class fixing the numeric
 * code the error event carries. Branches group errors by source (general, network, DRM, API,
 * service), so handlers can match a branch with is checks instead of code ranges. Only
 * NetworkError and ApiError pass an httpContext to the base; every other branch leaves it null.
 */
package com.veltavo.player.common.utils

import com.veltavo.player.common.models.HTTPErrorContext

/**
 * The kinds of player error and the code each is reported under in
 * [com.veltavo.player.common.events.PlayerEvent.ErrorEvent]. A kind named ErrorNNNN carries NNNN
 * (general and network codes follow PlaybackException's, DRM codes the platform DRM status
 * without its sign); the other kinds take the code the error mapper's tables give them, or the
 * next free code of their range: HTTP 30200-31999, service 33000, DRM 40000-43999. A refused
 * playback-info request carries the code the app's error overlay reads for its kind: 10000 not
 * entitled, 10001 geo-blocked, 10002 not found, 10003 outside the playable window, 10004
 * concurrent stream limit, 39999 any other failure (generic, retryable).
 */
sealed class ErrorType(val errorCode: Int, val httpContext: HTTPErrorContext? = null) {

    /**
     * Codes here come from general, codec and playback failures; no HTTP context is ever set.
     */
    sealed class GeneralError(errorCode: Int) : ErrorType(errorCode) {
        /**
         * Default and Unknown both report 1000, so errorCode alone cannot tell them apart; match
         * on the object instead.
         */
        object Default : GeneralError(1000)
        object Unknown : GeneralError(1000)
        object Error1001 : GeneralError(1001)
        object Error1002 : GeneralError(1002)
        object Error1003 : GeneralError(1003)
        /**
         * IllegalArgumentError through EndOfStream number 1004 to 1008 in order; their names do
         * not follow the ErrorNNNN pattern.
         */
        object IllegalArgumentError : GeneralError(1004)
        object IllegalStateError : GeneralError(1005)
        object OutOfMemoryError : GeneralError(1006)
        object ErrnoError : GeneralError(1007)
        object EndOfStream : GeneralError(1008)
        object Error3001 : GeneralError(3001)
        object Error3002 : GeneralError(3002)
        object Error4001 : GeneralError(4001)
        object Error4004 : GeneralError(4004)
        /** Audio decoder could not be initialised. */
        object Error4021 : GeneralError(4021)
        /** Video decoder could not be initialised. */
        object Error4022 : GeneralError(4022)
        /** Decoder of another track type could not be initialised. */
        object Error4023 : GeneralError(4023)
        /** Video decoding failed. */
        object Error4024 : GeneralError(4024)
        /** Decoding failed with a codec cause. */
        object Error4025 : GeneralError(4025)
        /**
         * A bare 4000: the decoding range with no platform status added.
         */
        object CodecUnknown : GeneralError(4000)
        /** A codec failure recognised by its [ErrorPattern]; [code] is the pattern's code. */
        class CodeError(code: Int) : GeneralError(code)
        object Error5001 : GeneralError(5001)
        object Error5002 : GeneralError(5002)
    }

    /**
     * Network branch; only HttpResponse accepts an HTTP context, while the objects and Http leave
     * it null.
     */
    sealed class NetworkError(errorCode: Int, httpContext: HTTPErrorContext? = null) :
        ErrorType(errorCode, httpContext) {
        /**
         * Error2000 to Error2008 here reuse the numbers of DrmError.Error2000 to Error2008, so a
         * code in that band needs the branch type to tell which it is.
         */
        object Error2000 : NetworkError(2000)
        object Error2001 : NetworkError(2001)
        object Error2002 : NetworkError(2002)
        object Error2007 : NetworkError(2007)
        object Error2008 : NetworkError(2008)
        /**
         * The socket and certificate objects take fixed codes from the HTTP range.
         */
        object SocketTimeout : NetworkError(30202)
        object SocketFailure : NetworkError(30203)
        object CertPathFailure : NetworkError(30207)
        /** A failed HTTP request; the code already carries its request type offset. */
        class Http(code: Int) : NetworkError(code)
        /** An HTTP response with an error status, reported as 31000 plus the status. */
        class HttpResponse(errorCode: Int, receivedHttpContext: HTTPErrorContext? = null) :
            NetworkError(errorCode, receivedHttpContext)
    }

    /**
     * DRM branch; codes are plain numbers with no HTTP context.
     */
    sealed class DrmError(errorCode: Int) : ErrorType(errorCode) {
        object Error6 : DrmError(6001)
        /**
         * Error2000 to Error2039 each carry the code in their name, one object per platform
         * status.
         */
        object Error2000 : DrmError(2000)
        object Error2001 : DrmError(2001)
        object Error2002 : DrmError(2002)
        object Error2003 : DrmError(2003)
        object Error2004 : DrmError(2004)
        object Error2005 : DrmError(2005)
        object Error2006 : DrmError(2006)
        object Error2007 : DrmError(2007)
        object Error2008 : DrmError(2008)
        object Error2009 : DrmError(2009)
        object Error2010 : DrmError(2010)
        object Error2011 : DrmError(2011)
        object Error2012 : DrmError(2012)
        object Error2013 : DrmError(2013)
        object Error2014 : DrmError(2014)
        object Error2015 : DrmError(2015)
        object Error2016 : DrmError(2016)
        object Error2017 : DrmError(2017)
        object Error2018 : DrmError(2018)
        object Error2019 : DrmError(2019)
        object Error2020 : DrmError(2020)
        object Error2021 : DrmError(2021)
        object Error2022 : DrmError(2022)
        object Error2023 : DrmError(2023)
        object Error2024 : DrmError(2024)
        object Error2025 : DrmError(2025)
        object Error2026 : DrmError(2026)
        object Error2027 : DrmError(2027)
        object Error2028 : DrmError(2028)
        object Error2029 : DrmError(2029)
        object Error2030 : DrmError(2030)
        object Error2031 : DrmError(2031)
        object Error2032 : DrmError(2032)
        object Error2033 : DrmError(2033)
        object Error2034 : DrmError(2034)
        object Error2035 : DrmError(2035)
        object Error2036 : DrmError(2036)
        object Error2037 : DrmError(2037)
        object Error2038 : DrmError(2038)
        object Error2039 : DrmError(2039)
        /** A platform DRM status in the vendor range -2999..-2500. */
        object ErrorInRange : DrmError(2500)
        /**
         * NetworkFailure, ResetFailed and RenewalCanceled take 40040, 40041 and 40043; 40042 is
         * left to DrmCodeError's fallback case.
         */
        object NetworkFailure : DrmError(40040)
        object ResetFailed : DrmError(40041)
        object RenewalCanceled : DrmError(40043)
        /** A licence-server failure: 43000 plus its status, or 40042 for any other cause. */
        class DrmCodeError(code: Int) : DrmError(code)
    }

    /**
     * API branch: every subclass passes a fixed code and an optional HTTP context that defaults to
     * null.
     */
    sealed class ApiError(errorCode: Int, httpContext: HTTPErrorContext?) : ErrorType(errorCode, httpContext) {
        /**
         * 39999 is the catch-all. The app's error overlay reads the 1000x codes of the classes
         * below, so keep each class's code unchanged when renaming it.
         */
        class GenericApiError(httpContext: HTTPErrorContext? = null) : ApiError(39999, httpContext)
        class PlayerErrorCode(httpContext: HTTPErrorContext? = null) : ApiError(10000, httpContext)
        class DrmApiError(httpContext: HTTPErrorContext? = null) : ApiError(10001, httpContext)
        class AuthApiError(httpContext: HTTPErrorContext? = null) : ApiError(10002, httpContext)
        class ConfigApiError(httpContext: HTTPErrorContext? = null) : ApiError(10003, httpContext)
        class PlaybackApiError(httpContext: HTTPErrorContext? = null) : ApiError(10004, httpContext)
    }

    /**
     * Service branch holding ServiceInstance and the nested cast errors, so an is ServiceHolder
     * check matches both.
     */
    sealed class ServiceHolder(errorCode: Int) : ErrorType(errorCode) {
        object ServiceInstance : ServiceHolder(33000)

        /** The cast receiver failed for good. */
        sealed class CastError(errorCode: Int) : ServiceHolder(errorCode) {
            /**
             * 33002, next to ServiceInstance's 33000.
             */
            object Chromecast_NotFound : CastError(33002)
        }
    }

    /**
     * A separate branch, although its 33001 sits between the ServiceHolder codes, so is
     * ServiceHolder does not match PlayerMobileStreamingError.
     */
    sealed class ServiceError(errorCode: Int) : ErrorType(errorCode) {
        /** Streaming over mobile data is switched off in the playback config. */
        object PlayerMobileStreamingError : ServiceError(33001)
    }
}
