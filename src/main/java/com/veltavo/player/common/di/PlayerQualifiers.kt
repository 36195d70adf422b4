package com.veltavo.player.common.di

import org.koin.core.qualifier.StringQualifier

// Qualifies an instance as one to be used with the Common Player module's Dependency Injection Scope

private const val playerScope = "scope_player"

/**
 * Scope names must stay distinct so player and UI sessions resolve separately.
 */
private const val playerUiScope = "scope_player_ui"

/**
 * Used as the scope qualifier when PlayerKoin creates the player session scope.
 */
val playerScopeQualifier = StringQualifier(playerScope)

val playerUiScopeQualifier = StringQualifier(playerUiScope)
