/*
 * Passes a rejected session unchanged into the delegate's _wcEventModels stream, suspending during
 * emit.
 */
package org.teldevo.dapp.domain

import com.reown.sign.client.Sign

internal suspend fun emitSessionRejected(rejectedSession: Sign.Model.RejectedSession) {
    ParticleSignDappDelegate._wcEventModels.emit(rejectedSession)
}
