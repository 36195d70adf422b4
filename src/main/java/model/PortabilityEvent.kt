/*
 * Three fixed outcomes, so a when expression over them needs no else branch.
 */
package model

/** How the EU portability check ended. */
sealed class PortabilityEvent {
    object Succeeded : PortabilityEvent()
    object Failed : PortabilityEvent()
    object Canceled : PortabilityEvent()
}
