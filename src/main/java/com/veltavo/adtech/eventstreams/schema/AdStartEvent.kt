package com.veltavo.adtech.eventstreams.schema

/**
 * A video view beacon of the content.
 */
interface AdStartEvent : BeaconSchema
