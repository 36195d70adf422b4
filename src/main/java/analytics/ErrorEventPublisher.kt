/*
 * Turns an error description into an ErrorEvent and stamps it with the current deep-link query
 * from AnalyticsState. It then pushes the event onto one stream that all publisher instances
 * share.
 */
package analytics

import com.veltavo.android.events.payloads.ErrorPayload
import com.veltavo.tve.ui.components.utils.ErrorCategory
import com.veltavo.tve.ui.components.utils.ErrorType
import io.reactivex.subjects.PublishSubject

/** Publishes the app's error events to its analytics stream. */
class ErrorEventPublisher {

    data class ErrorEvent(
        val actionType: ErrorPayload.ActionType,
        val type: ErrorType,
        val category: ErrorCategory,
        val code: String,
        val title: String,
        val message: String,
        val deepLinkQuery: String
    )

    fun publish(
        actionType: ErrorPayload.ActionType,
        type: ErrorType,
        category: ErrorCategory,
        code: String,
        title: String,
        message: String
    ) {
        /**
         * The query is read when publish runs, so an event carries whatever deep link was current
         * at that moment, or an empty string if there was none.
         */
        events.onNext(ErrorEvent(actionType, type, category, code, title, message, AnalyticsState.deepLinkQuery))
    }

    companion object {
        /**
         * A PublishSubject replays nothing, so subscribers see only the events published after
         * they subscribe.
         */
        val events: PublishSubject<ErrorEvent> = PublishSubject.create()
    }
}
