/*
 * Passes an updated session unchanged into _wcEventModels; the caller suspends until emit returns.
 */
package org.teldevo.dapp.domain

import com.reown.sign.client.Sign

internal suspend fun emitSessionUpdate(updatedSession: Sign.Model.UpdatedSession) {
    ParticleSignDappDelegate._wcEventModels.emit(updatedSession)
}
