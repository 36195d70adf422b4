/*
 * Declares an empty interface that the beaconing module and its factory accept as nullable.
 */
package com.veltavo.adtech.ssaibeaconing.module

interface RemoteLogger
