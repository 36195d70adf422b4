package com.veltavo.player.cast.dialog

/**
 * The cast dialogs' part of the interactor. The sender core asks nothing of it; a cast
 * implementation adds what it shows.
 */
interface CastDialogManager
