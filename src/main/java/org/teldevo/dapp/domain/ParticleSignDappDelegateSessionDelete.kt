package org.teldevo.dapp.domain

import com.reown.sign.client.Sign
import org.teldevo.impls.WCSessionStoreUtils

/**
 * Store cleanup runs before emitting, so collectors seeing a successful deletion find the topic
 * already gone; failures still emit.
 */
internal suspend fun emitSessionDelete(deletedSession: Sign.Model.DeletedSession) {
    // Drop the stored session only when the deletion succeeded
    when (deletedSession) {
        is Sign.Model.DeletedSession.Success -> WCSessionStoreUtils.deleteByTopic(deletedSession.topic)
        else -> Unit
    }
    ParticleSignDappDelegate._wcEventModels.emit(deletedSession)
}
