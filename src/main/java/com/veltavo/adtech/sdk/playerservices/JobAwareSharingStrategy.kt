/*
 * Wraps another SharingStarted so its sharing commands stop once a given Job completes. Commands
 * from the base strategy are relayed through a channel flow, and a side coroutine closes that
 * channel after the job joins. Any send that hits the closed channel is dropped.
 */
package com.veltavo.adtech.sdk.playerservices

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
internal class JobAwareSharingStrategy(
    private val jobCompletion: Job,
    private val baseStrategy: SharingStarted
) : SharingStarted {
    override fun command(subscriptionCount: StateFlow<Int>): Flow<SharingCommand> {
        val upstream = baseStrategy.command(subscriptionCount)
        // If the job has already completed, no commands are ever emitted, so sharing never starts.
        return if (jobCompletion.isCompleted) {
            emptyFlow()
        } else {
            channelFlow {
                launch {
                    jobCompletion.join()
                    close()
                }
                upstream.collect {
                    try {
                        // The channel may already be closed once the job has completed
                        send(it)
                    } catch (e: ClosedSendChannelException) {
                    }
                }
            }
        }
    }
}
