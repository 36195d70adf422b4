/*
 * Contract for turning PIPRemoteActionData into a list of Android RemoteAction objects.
 */
package com.veltavo.tve.player.helper

import android.app.RemoteAction
import com.veltavo.tve.player.model.PIPRemoteActionData

interface RemoteActionsMapper {
    fun toRemoteActions(remoteActionData: PIPRemoteActionData): List<RemoteAction>
}
