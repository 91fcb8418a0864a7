/*
 * Starts a WalletConnect session proposal for an Ethereum namespace, either reusing an existing
 * pairing chosen by index or creating a new one. connectToWallet builds the pairing, a session
 * expiry property and a namespace proposal from getNameSpaceParams, then passes them to
 * SignClient.connect. Both the success and error results are posted to the main dispatcher, and on
 * success the caller receives the pairing URI.
 */
package org.teldevo

import com.connect.common.ConnectManager
import com.particle.base.ParticleNetwork
import com.particle.base.model.Eth
import com.reown.android.CoreClient
import com.reown.android.internal.common.scope
import com.reown.sign.client.Sign
import com.reown.sign.client.SignClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.concurrent.TimeUnit

object ConnectLogic {
    fun connectToWallet(
        topic: Int = -1,
        onProposedSequence: (String) -> Unit = {},
        onError: (Sign.Model.Error) -> Unit
    ) {
        // Any negative topic, including the default -1, creates a fresh pairing. A non-negative
        // value indexes into the existing pairings.
        val pairing = if (topic > -1) {
            CoreClient.Pairing.getPairings()[topic]
        } else {
            CoreClient.Pairing.create { error ->
                onError.invoke(Sign.Model.Error( error.throwable))
                Timber.tag("ConnectLogic").e("createPairing error: %s", error.throwable.stackTraceToString())
            } ?: return
        }
        // session expires 7 days from now, in epoch seconds
        val sevenDaysInSeconds = TimeUnit.SECONDS.convert(7, TimeUnit.DAYS)
        // For example, at 1,700,000,000,000 ms the expiry is 1,700,000,000 + 604,800 =
        // 1,700,604,800 seconds.
        val expiry: Long = System.currentTimeMillis() / 1000 + sevenDaysInSeconds
        val properties = mapOf("sessionExpiry" to expiry.toString())
        val params = Sign.Params.Connect(
            namespaces = getNameSpaceParams(),
            optionalNamespaces = null,
            properties = properties,
            pairing = pairing
        )
        SignClient.connect(params, { success ->
            scope.launch(Dispatchers.Main) {
                // The caller gets the pairing URI, not the success payload.
                onProposedSequence(pairing.uri)
            }
        }
        ) { error ->
            scope.launch(Dispatchers.Main) {
                onError.invoke(error)
                Timber.tag("ConnectLogic").e("connectToWallet error: %s", error.throwable.stackTraceToString())
            }
        }
    }

    private fun getNameSpaceParams(): Map<String, Sign.Model.Namespace.Proposal> {
        val namespaces = mutableMapOf<String, Sign.Model.Namespace.Proposal>()
        // When support chains are configured, each one goes into the proposal as
        // "<Eth.chain>:<id>". Otherwise, only the current ParticleNetwork chain ID is proposed.
        val proposal = if (ConnectManager.getWalletConnectSupportChains() != null) {
            Sign.Model.Namespace.Proposal(
                chains = ConnectManager.getWalletConnectSupportChains()!!.map {
                    "${Eth.chain}:${it.id}"
                },
                methods = Eth.defaultMethods,
                events = Eth.defaultEvents
            )
        } else {
            Sign.Model.Namespace.Proposal(
                chains = listOf("${Eth.chain}:${ParticleNetwork.getChainId()}"),
                methods = Eth.defaultMethods,
                events = Eth.defaultEvents
            )
        }
        // There is one proposal keyed by Eth.chain, so the returned map always has exactly one
        // entry.
        namespaces[Eth.chain] = proposal
        return namespaces
    }
}
