/*
 * Passes a session event unchanged into the delegate's _wcEventModels stream; the caller suspends
 * until emit returns.
 */
package org.teldevo.dapp.domain

import com.reown.sign.client.Sign

internal suspend fun emitSessionEvent(sessionEvent: Sign.Model.SessionEvent) {
    ParticleSignDappDelegate._wcEventModels.emit(sessionEvent)
}
