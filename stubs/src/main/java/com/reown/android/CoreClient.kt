/*
 * Stand-in for the WalletConnect Kotlin SDK's CoreClient: makes pairings, each a random topic and
 * symmetric key offered as an EIP-1328 URI. There is no relay: the wallet stand-in reads them here.
 */
package com.reown.android

import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList
import org.web3j.utils.Numeric

object CoreClient {
    internal var metaData: Core.Model.AppMetaData? = null

    fun initialize(metaData: Core.Model.AppMetaData) {
        this.metaData = metaData
    }

    object Pairing {
        private val pairings = CopyOnWriteArrayList<Core.Model.Pairing>()

        fun create(onError: (Core.Model.Error) -> Unit): Core.Model.Pairing? {
            if (metaData == null) {
                onError(Core.Model.Error(IllegalStateException("CoreClient is not initialized")))
                return null
            }
            val topic = randomKey()
            return Core.Model.Pairing(topic, "wc:$topic@2?relay-protocol=irn&symKey=${randomKey()}")
                .also { pairings.add(it) }
        }

        fun getPairings(): List<Core.Model.Pairing> = pairings.toList()

        private fun randomKey(): String =
            Numeric.toHexStringNoPrefix(ByteArray(32).also { SecureRandom().nextBytes(it) })
    }
}
