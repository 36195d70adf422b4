/*
 * ErrorReport carries one error's details, and ReportingService is the sink. ReportingServiceImpl
 * writes each report as a single error log line with no throwable attached.
 */
package com.veltavo.tve.data.reporting

import android.content.Context
import logging.Logger

/** An error the app reports, with the build and device it happened on. */
data class ErrorReport(
    val errorCode: Int,
    val message: String,
    val httpStatus: Int?,
    val url: String?,
    val appVersion: String,
    val device: String,
)

/** Where the app's error reports go. */
interface ReportingService {
    fun report(report: ErrorReport)
}

/**
 * Writes each report to the app's log (the lines a sent log carries to the backend), named by the
 * app's package.
 */
class ReportingServiceImpl(private val applicationContext: Context) : ReportingService {
    /**
     * A null status or URL prints as "-"; for example, code 500 with no HTTP context logs "(http -
     * -)".
     */
    override fun report(report: ErrorReport) {
        Logger.error(
            null,
            "%s reported error %d: %s (http %s %s) on %s %s",
            applicationContext.packageName, report.errorCode, report.message,
            report.httpStatus?.toString() ?: "-", report.url ?: "-", report.appVersion, report.device,
        )
    }
}
