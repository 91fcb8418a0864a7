package org.teldevo.dapp.domain

import com.walletconnect.sign.client.Sign

/**
 * Forwards the updated session onto the shared stream; no store update happens here.
 */
internal suspend fun emitSessionUpdate(updatedSession: Sign.Model.UpdatedSession) {
    ParticleSignDappDelegate._wcEventModels.emit(updatedSession)
}
