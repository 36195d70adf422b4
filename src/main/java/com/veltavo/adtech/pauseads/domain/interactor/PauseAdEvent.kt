/*
 * Sealed with two singleton actions, so a when over them needs no else branch.
 */
package com.veltavo.adtech.pauseads.domain.interactor

/**
 * User actions on the pause ad overlay that end the pause ad.
 */
sealed class PauseAdEvent {
    data object Dismiss : PauseAdEvent()

    data object Close : PauseAdEvent()
}
