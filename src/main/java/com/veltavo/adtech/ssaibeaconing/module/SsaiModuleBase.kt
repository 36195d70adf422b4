/*
 * Roots the sealed hierarchy of beaconing outputs, each one a Command.
 */
package com.veltavo.adtech.ssaibeaconing.module

import com.veltavo.adtech.core.models.Command

sealed class SsaiModuleBase : Command
