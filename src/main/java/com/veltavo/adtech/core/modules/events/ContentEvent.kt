/*
 * Marks a coordinator event that also carries a duration value.
 */
package com.veltavo.adtech.core.modules.events

interface ContentEvent : CoordinatorEvent, DurationBearing
