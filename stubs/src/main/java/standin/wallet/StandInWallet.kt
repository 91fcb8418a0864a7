/*
 * A plain stand-in for the wallet app on the phone, on the far side of the relay. It holds an EVM
 * key pair, takes a pairing URI as a phone takes it from the QR code or the deep link, approves or
 * rejects the proposal on it, answers or refuses the queued requests, and can delete a session.
 * Every answer reaches the app only through the dApp delegate that SignClient holds.
 */
package standin.wallet

import com.connect.common.eip4361.Web3jSignatureVerifier
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.reown.android.Core
import com.reown.android.CoreClient
import com.reown.sign.client.Sign
import com.reown.sign.client.SignClient
import java.math.BigInteger
import java.util.UUID
import org.web3j.crypto.Credentials
import org.web3j.crypto.Hash
import org.web3j.crypto.Keys
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.Sign as Web3jSign
import org.web3j.crypto.StructuredDataEncoder
import org.web3j.crypto.TransactionEncoder
import org.web3j.utils.Numeric

class StandInWallet(
    private val credentials: Credentials = Credentials.create(Keys.createEcKeyPair()),
    val metaData: Core.Model.AppMetaData = Core.Model.AppMetaData(
        "Stand-in Wallet", "The wallet on the far side of the relay", "https://wallet.example",
        listOf("https://wallet.example/icon.png"), "standinwallet://wc"
    )
) {
    val address: String get() = credentials.address

    /** Approves the proposal on the pairing URI: one account a proposed chain. Returns the session topic. */
    fun approve(pairingUri: String): String {
        val namespaces = proposal(pairingUri).namespaces.orEmpty().mapValues { (_, proposal) ->
            val chains = proposal.chains.orEmpty()
            Sign.Model.Namespace.Session(chains, chains.map { "$it:$address" }, proposal.methods, proposal.events)
        }
        val topic = UUID.randomUUID().toString()
        SignClient.sessions[topic] = Sign.Model.Session(topic, metaData, namespaces, metaData.redirect)
        delegate().onSessionApproved(
            Sign.Model.ApprovedSession(topic, metaData, namespaces, namespaces.values.flatMap { it.accounts })
        )
        return topic
    }

    fun reject(pairingUri: String) {
        delegate().onSessionRejected(Sign.Model.RejectedSession(proposal(pairingUri).pairing.topic, "User rejected"))
    }

    /** The requests the app has sent and the wallet has not answered yet. */
    fun pendingRequests(): List<SignClient.PendingRequest> = SignClient.requests.toList()

    /** The topics of this wallet's sessions that the relay still holds. */
    fun sessionTopics(): Set<String> = SignClient.sessions.filterValues { session ->
        session.namespaces.values.any { namespace -> namespace.accounts.any { it.endsWith(":$address") } }
    }.keys

    /** Answers the oldest queued request as the user's approval would. */
    fun answer() {
        val pending = SignClient.requests.remove()
        val request = pending.request
        val params = JsonParser.parseString(request.params).asJsonArray
        val result = when (request.method) {
            "personal_sign" ->
                hex(Web3jSign.signPrefixedMessage(Web3jSignatureVerifier.messageBytes(params[0].asString), credentials.ecKeyPair))
            "eth_signTypedData" ->
                hex(Web3jSign.signMessage(StructuredDataEncoder(params[1].asString).hashStructuredData(), credentials.ecKeyPair, false))
            "eth_sendTransaction" -> sendTransaction(params, request.chainId)
            else -> null
        }
        respond(
            request,
            result?.let { Sign.Model.JsonRpcResponse.JsonRpcResult(pending.id, it) }
                ?: Sign.Model.JsonRpcResponse.JsonRpcError(pending.id, -32601, "Method not found: ${request.method}")
        )
    }

    /** Refuses the oldest queued request with a JSON-RPC error. */
    fun refuse(code: Int, message: String) {
        val pending = SignClient.requests.remove()
        respond(pending.request, Sign.Model.JsonRpcResponse.JsonRpcError(pending.id, code, message))
    }

    fun deleteSession(topic: String) {
        SignClient.sessions.remove(topic)
        delegate().onSessionDelete(Sign.Model.DeletedSession.Success(topic, "User disconnected"))
    }

    private fun proposal(pairingUri: String): Sign.Params.Connect {
        val pairing = CoreClient.Pairing.getPairings().single { it.uri == pairingUri }
        return checkNotNull(SignClient.proposals.remove(pairing.topic)) { "No proposal on ${pairing.topic}" }
    }

    /** Signs the transaction in the params, EIP-1559 when it names fee caps, and returns its hash. */
    private fun sendTransaction(params: JsonArray, chain: String): String {
        val tx = params[0].asJsonObject
        val chainId = tx.quantity("chainId") ?: BigInteger(chain.substringAfterLast(':'))
        val nonce = tx.quantity("nonce") ?: BigInteger.ZERO
        val gasLimit = tx.quantity("gas") ?: tx.quantity("gasLimit") ?: BigInteger.ZERO
        val value = tx.quantity("value") ?: BigInteger.ZERO
        val to = tx.text("to").orEmpty()
        val data = tx.text("data").orEmpty()
        val maxFeePerGas = tx.quantity("maxFeePerGas")
        val signed = if (maxFeePerGas != null) {
            val raw = RawTransaction.createTransaction(
                chainId.toLong(), nonce, gasLimit, to, value, data, tx.quantity("maxPriorityFeePerGas") ?: BigInteger.ZERO, maxFeePerGas
            )
            TransactionEncoder.signMessage(raw, credentials)
        } else {
            val raw = RawTransaction.createTransaction(nonce, tx.quantity("gasPrice") ?: BigInteger.ZERO, gasLimit, to, value, data)
            TransactionEncoder.signMessage(raw, chainId.toLong(), credentials)
        }
        return Numeric.toHexString(Hash.sha3(signed))
    }

    private fun respond(request: Sign.Params.Request, response: Sign.Model.JsonRpcResponse) {
        delegate().onSessionRequestResponse(
            Sign.Model.SessionRequestResponse(request.sessionTopic, request.chainId, request.method, response)
        )
    }

    private fun delegate() = checkNotNull(SignClient.delegate) { "No dApp delegate is set" }

    private fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.quantity(name: String): BigInteger? = text(name)?.let { Numeric.toBigInt(it) }

    private fun hex(signature: Web3jSign.SignatureData): String = Numeric.toHexString(signature.r + signature.s + signature.v)
}
