/*
 * Declares an internal class with no members, constructor parameters or behaviour.
 */
package com.veltavo.adtech.sdk.gemius

internal class GemiusModule
