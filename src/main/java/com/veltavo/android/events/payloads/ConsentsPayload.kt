/*
 * Plain data classes for consent answers; unlike the other payloads, they don't extend
 * EventPayload and write no JSON themselves.
 */
package com.veltavo.android.events.payloads

/** One consent category's answer, by the category's analytics name. */
data class Consent(val id: String, val enabled: Boolean)

/** The analytics event telling the user's consent answers: [action] says what is done with them. */
data class ConsentsPayload(
    val action: ActionType,
    val consents: List<Consent>,
) {
    enum class ActionType { SET }
}
