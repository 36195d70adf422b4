/*
 * Turns the player's active range changes into companion ad results, one per change;
 * concatMapSingle maps each change only after the previous result is emitted, so results keep the
 * order of the changes.
 */
package com.veltavo.adtech.sdk.brightline.observables

import com.veltavo.adtech.sdk.brightline.observables.models.CompanionAdResult
import com.veltavo.player.common.events.PlayerEventObservables
import io.reactivex.Observable

fun observeCompanionAds(playerEvents: PlayerEventObservables): Observable<CompanionAdResult> =
    playerEvents
        .activeRangeChangeObservable
        .concatMapSingle(RangeEventAdMapper)
