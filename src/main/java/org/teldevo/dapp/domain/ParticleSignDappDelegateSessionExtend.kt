/*
 * Passes an extended session unchanged into _wcEventModels; unlike deletion, no stored session is
 * touched.
 */
package org.teldevo.dapp.domain

import com.reown.sign.client.Sign

internal suspend fun emitSessionExtend(session: Sign.Model.Session) {
    ParticleSignDappDelegate._wcEventModels.emit(session)
}
