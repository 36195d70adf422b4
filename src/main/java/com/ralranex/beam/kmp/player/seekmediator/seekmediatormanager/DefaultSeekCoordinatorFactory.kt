/*
 * Builds a new DefaultSeekCoordinator on each call, with a fresh GmssSeekMediator (owning its own
 * GmssAdSkipManager) and a fresh PsdkSeekMediator. The given state flow becomes the coordinator's
 * timeline source.
 */
package com.ralranex.beam.kmp.player.seekmediator.seekmediatormanager

import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.seekmediator.SeekResolver
import com.ralranex.beam.kmp.player.seekmediator.SeekResolverFactory
import com.ralranex.beam.kmp.player.seekmediator.gmssseekmediator.GmssSeekMediator
import com.ralranex.beam.kmp.player.seekmediator.gmssseekmediator.adskip.GmssAdSkipManager
import com.ralranex.beam.kmp.player.seekmediator.psdkseekmediator.PsdkSeekMediator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

internal class DefaultSeekCoordinatorFactory : SeekResolverFactory {
    override fun createResolver(
        timelineState: StateFlow<ManifestPeriod?>,
        streamScope: CoroutineScope
    ): SeekResolver = DefaultSeekCoordinator(
        listOf(
            GmssSeekMediator(GmssAdSkipManager()),
            PsdkSeekMediator()
        ),
        timelineState,
        streamScope
    )
}
