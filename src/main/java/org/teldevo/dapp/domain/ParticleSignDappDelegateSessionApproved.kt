/*
 * Passes an approved session unchanged into the delegate's _wcEventModels stream; the caller
 * suspends until emit returns.
 */
package org.teldevo.dapp.domain

import com.reown.sign.client.Sign

internal suspend fun emitSessionApproved(approvedSession: Sign.Model.ApprovedSession) {
    ParticleSignDappDelegate._wcEventModels.emit(approvedSession)
}
