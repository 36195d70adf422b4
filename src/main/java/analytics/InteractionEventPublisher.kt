/*
 * Wraps a control name and position into an InteractionEvent and emits it on a companion-level
 * subject. Every publisher instance shares that subject, and late subscribers miss earlier events.
 */
package analytics

import io.reactivex.subjects.PublishSubject

/**
 * Publishes the user's interactions (a named control and its position) to the app's analytics stream.
 */
class InteractionEventPublisher {

    data class InteractionEvent(val name: String, val position: Int)

    fun publish(name: String, position: Int) {
        events.onNext(InteractionEvent(name, position))
    }

    companion object {
        val events: PublishSubject<InteractionEvent> = PublishSubject.create()
    }
}
