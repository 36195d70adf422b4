package com.veltavo.player.cast.dialog

/**
 * The cast graph's dialog manager; the cast framework shows its own route dialogs.
 */
class CastDialogManagerImpl : CastDialogManager
