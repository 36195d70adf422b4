/*
 * Turns a player ErrorEvent into an ErrorReport and hands it to ReportingService. HTTP status and
 * URL are added when the event has an HTTP context, along with a build and device summary.
 */
package com.veltavo.tve.data.reporting

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.tve.data.model.BuildInformation

/** Reports the player's errors, with the app's build, to the reporting service. */
class ReportingManager(
    private val reportingService: ReportingService,
    private val buildInformation: BuildInformation,
) {
    /** Errors the player marks as not to be reported are left out. */
    fun trackErrorEvent(event: PlayerEvent.ErrorEvent) {
        if (!event.shouldBeReported) return
        // For example, maker M, model X1 and release 12 give "M X1 Android 12". trim removes only
        // outer spaces, so a missing maker leaves no leading space.
        reportingService.report(
            ErrorReport(
                errorCode = event.errorCode,
                message = event.errorMessage,
                httpStatus = event.httpContext?.statusCode,
                url = event.httpContext?.url,
                appVersion = "${buildInformation.applicationID} ${buildInformation.versionName}",
                device = "${buildInformation.manufacturer.orEmpty()} ${buildInformation.model.orEmpty()} Android ${buildInformation.versionRelease}".trim(),
            )
        )
    }
}
