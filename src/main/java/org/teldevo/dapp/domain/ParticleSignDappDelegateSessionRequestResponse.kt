/*
 * Passes a session request response unchanged into the delegate's _wcEventModels stream,
 * suspending during emit.
 */
package org.teldevo.dapp.domain

import com.reown.sign.client.Sign

internal suspend fun emitSessionRequestResponse(response: Sign.Model.SessionRequestResponse) {
    ParticleSignDappDelegate._wcEventModels.emit(response)
}
