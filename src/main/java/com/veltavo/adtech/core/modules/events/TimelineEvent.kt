/*
 * Joins the Command and Timeline2 contracts into one event type.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.models.Command
import com.veltavo.adtech.core.models.timeline.Timeline2

interface TimelineEvent : Command, Timeline2
