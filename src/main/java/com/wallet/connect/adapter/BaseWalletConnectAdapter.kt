/*
 * Connects a dapp to an external mobile wallet through a WalletConnect-style sign client, and
 * keeps paired sessions in a JSON file for each adapter, which it turns into accounts. Each
 * signing call works the same way. It checks the chain and the connection, then swaps the single
 * listener held in `job` for one that sends wallet replies to the caller's callback. It then sends
 * a request on the newest session topic for the address and opens the wallet app for approval.
 * Each call cancels the previous listener, so wallet events reach only the most recently started
 * operation. Signing without sending is always refused with UnSupportMethod.
 */
package com.wallet.connect.adapter

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.connect.common.ConnectCallback
import com.connect.common.ConnectConfig
import com.connect.common.ConnectManager
import com.connect.common.DisconnectCallback
import com.connect.common.IConnectAdapter
import com.connect.common.RequestCallback
import com.connect.common.SignAllCallback
import com.connect.common.SignCallback
import com.connect.common.TransactionCallback
import com.connect.common.eip4361.Eip4361Message
import com.connect.common.eip4361.Web3jSignatureVerifier
import com.connect.common.model.Account
import com.connect.common.model.ConnectError
import com.connect.common.utils.AppUtils
import com.google.gson.Gson
import com.particle.base.ParticleNetwork
import com.particle.base.iaa.FeeMode
import com.particle.base.model.ChainType
import com.particle.base.model.EIP1559TransactionData
import com.particle.base.model.EVMTransaction
import com.particle.base.model.EVMTransactionUtil
import com.particle.base.model.LegacyTransactionData
import com.particle.base.model.MobileWCWallet
import com.particle.base.utils.GsonUtils
import com.particle.base.utils.HexUtils
import com.reown.sign.client.Sign
import com.reown.sign.client.SignClient
import com.wallet.connect.adapter.model.Constants
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.p2p.solanaj.core.ITransactionData
import org.teldevo.ConnectLogic
import org.teldevo.Session
import org.teldevo.dapp.domain.ParticleSignDappDelegate
import org.teldevo.impls.FileWCSessionStore
import org.teldevo.impls.WCSessionStore

/**
 * Abstract base for WalletConnect adapters. Every signing call cancels the previous `job` before
 * starting its own collector, so only the latest request's callback gets wallet events.
 */
abstract class BaseWalletConnectAdapter : IConnectAdapter {

    /**
     * something like MetaMask, UniSwap, etc
     */
    open val mobileWallet = MobileWCWallet.none

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope and the other
     * listeners; handlers that touch callbacks switch to Main themselves.
     * SupervisorJob keeps one failed child, such as an event collector, from cancelling the
     * others. Callbacks are moved to Main where they are launched.
     */
    var connectScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Lazy, so the store file is created on first use, which needs ConnectManager.context to be
     * ready by then.
     * Lazy, so the directory and file are created on first use and `name` is resolved on the
     * concrete adapter.
     */
    internal val storage: WCSessionStore by lazy {
        createSessionStore()
    }

    /**
     * Every request and signing entry point checks ConnectManager.chainType against this list and
     * fails with UnSupportChain when the type is absent.
     */
    open val supportChains: List<ChainType> = listOf(ChainType.EVM)

    /**
     * Set to the pairing URI each time connectToWallet succeeds in connect.
     */
    var qrUri: String? = null

    /**
     * Created with no replay or buffer, so an emit with no active collector is dropped, and one
     * with collectors suspends until they take it.
     */
    internal val _qrUriModel = MutableSharedFlow<String>()

    val qrUriModel: SharedFlow<String> = _qrUriModel.asSharedFlow()

    /**
     * Uses one folder per name under the app's files directory. createNewFile does nothing
     * when the file already exists, so stored sessions survive restarts.
     */
    private fun createSessionStore(): WCSessionStore {
        // One directory per adapter name keeps each adapter's sessions apart.
        val parent = File(ConnectManager.context.filesDir, "Particle/Connect/${name}/")
        if (!parent.isDirectory) {
            parent.mkdirs()
        }
        // createNewFile does nothing if the file exists; it only guarantees the store has a file
        // to read.
        val file = File(parent, "session_store_v2.json").apply {
            createNewFile()
        }
        return FileWCSessionStore(file)
    }

    /**
     * Groups sessions by their first account and keeps the one with the largest updateTime per
     * group. Groups from groupBy are never empty, so maxByOrNull never returns null here. Example:
     * sessions for 0xA at times 5 and 9 plus one for 0xB give two accounts, with 0xA carrying the
     * metadata of the time-9 session. Grouping is case-sensitive, and every stored session must
     * have at least one account.
     * One Account per first-listed address, taken from its most recently updated session. An empty
     * store yields an empty list.
     */
    override fun getAccounts(): List<Account> {
        return storage.list().groupBy {
            it.accounts[0]
        }.mapValues {
            val value = it.value.maxByOrNull { session -> session.updateTime }
            value!!
        }.values.map {
            val metaData = it.metaData
            Account(
                address = it.accounts[0],
                name = metaData?.name,
                url = metaData?.url,
                desc = metaData?.description,
                icons = metaData?.icons
            )
        }
    }

    override fun <T : ConnectConfig> connect(config: T?, callback: ConnectCallback) {
        // Drops any listener left over from an earlier call so that stale wallet events cannot
        // reach this callback.
        // Cancelling first stops an earlier connect or sign collector from also answering this
        // callback.
        job?.cancel()
        job = ParticleSignDappDelegate.wcEventModels.onEach {
            Log.i("WalletConnect", "walletEvent: $it")
            when (it) {
                is Sign.Model.ApprovedSession -> {
                    // Approval is handled on the main thread; storeApprovedSession cancels the
                    // listener once the callback returns, and a rejection cancels it below.
                    connectScope.launch(Dispatchers.Main) {
                        storeApprovedSession(it, callback)
                    }
                }
                is Sign.Model.RejectedSession -> {
                    connectScope.launch(Dispatchers.Main) {
                        rejectConnection(callback)
                    }
                    job?.cancel()
                }
            }
        }.launchIn(connectScope)
        // On success the pairing URI is stored, published only by WalletConnectAdapter instances,
        // and passed to openWalletApp. NotDetected is reported only when a configured wallet app
        // is not installed. Failures become a Custom error with code 10000 and the throwable's
        // message, or an empty string.
        ConnectLogic.connectToWallet(onProposedSequence = {
            this.qrUri = it
            if (this is WalletConnectAdapter) {
                connectScope.launch(Dispatchers.Main) {
                   emitPairingUri(it)
                }
            }
            if (!openWalletApp(it)) {
                callback.onError(ConnectError.NotDetected())
            }
        }, onError = {
            callback.onError(ConnectError.Custom(10000, it.throwable.message ?: ""))
        })
    }

    override fun disconnect(publicAddress: String, callback: DisconnectCallback) {
        // Matches addresses case-insensitively across all accounts of every session. It removes
        // the local entry before asking the client to drop the topic, whose outcome is ignored.
        // Matches addresses case-insensitively and removes every session holding the address. The
        // callback fires even if nothing matched.
        storage.list().forEach {
            val listAddress = it.accounts.map { s -> s.uppercase() }
            if (listAddress.contains(publicAddress.uppercase())) {
                storage.remove(it.topic)
                val disconnect = Sign.Params.Disconnect(
                    sessionTopic = it.topic
                )

                SignClient.disconnect(disconnect, {
                    // do nothing
                }, {
                    // do nothing
                })
            }
        }
        // Called even when no session matched the address.
        callback.onDisconnected()
    }

    /**
     * Case-insensitive. True if any stored session lists the address, in any position.
     */
    override fun connected(publicAddress: String): Boolean {
        // Looks at every account of every session, not only the first, so an address found here
        // may still be absent from getAccounts.
        val addresses = storage.list().map { address ->
            address.accounts.map { it.uppercase() }
        }.flatten().distinct()
        return addresses.contains(publicAddress.uppercase())
    }

    override fun request(
        publicAddress: String,
        method: String,
        params: List<Any>?,
        callback: RequestCallback
    ) {
        // This overload only checks the chain and, for methods in Constants.signerMethods, brings
        // the wallet app forward; a launch exception becomes a System error.
        if (!supportChains.contains(ConnectManager.chainType)) {
            callback.onError(ConnectError.UnSupportChain())
            return
        }
        try {
            if (Constants.signerMethods.contains(method) && !openWalletApp()) {
                callback.onError(ConnectError.NotDetected())
            }
        } catch (e: Exception) {
            callback.onError(ConnectError.System(e))
            return
        }
    }

    override fun signAndSendTransaction(
        publicAddress: String,
        transaction: String,
        feeMode: FeeMode,
        callback: TransactionCallback,
        chainId: Long?
    ) {
        // The fee-mode overload runs on a fresh IO scope rather than connectScope and leaves all
        // handling to sendSignedTransaction.
        // Runs on its own IO scope rather than connectScope, so cancelling connectScope does not
        // stop the send.
        ParticleNetwork.assertAASend()
        CoroutineScope(Dispatchers.IO).launch {
            sendSignedTransaction(transaction, feeMode, publicAddress, callback)
        }
    }

    override fun signAndSendTransaction(
        publicAddress: String,
        transaction: ITransactionData,
        callback: TransactionCallback,
        chainId: Long?
    ) {
        // Checks run in this order: connection, then chain, then transaction type; only
        // EVMTransaction passes.
        // Checks run in this order: connected, then chain, then that the transaction is an EVM
        // one.
        if (!connected(publicAddress)) {
            callback.onError(ConnectError.UnConnectedWallet())
            return
        }

        if (!supportChains.contains(ConnectManager.chainType)) {
            callback.onError(ConnectError.UnSupportChain())
            return
        }

        if (transaction !is EVMTransaction) {
            callback.onError(ConnectError.Params())
            return
        }

        try {
            job?.cancel()
            // Wallet responses for this send are routed through handleSignAndSendEvent until the
            // next call replaces the listener.
            job = ParticleSignDappDelegate.wcEventModels.onEach {
                handleSignAndSendEvent(it, callback)
            }.launchIn(connectScope)
            try {
                val sessionTopic = getCurrChainTopic(publicAddress)
                // Params are a JSON array holding the one transaction. The chain is written as a
                // CAIP-2 id, so chain id 1 becomes "eip155:1".
                // The transaction goes in the wallet's own shape, from createTxData.
                val request = Sign.Params.Request(
                    sessionTopic,
                    "eth_sendTransaction",
                    Gson().toJson(mutableListOf(createTxData(transaction))),
                    "eip155:${ParticleNetwork.getChainId()}"
                )
                // The error lambda runs outside this method, so its handling is launched on
                // connectScope instead of reaching the callback directly.
                SignClient.request(request) {
                    connectScope.launch {
                        logTransactionError(it)
                    }
                }
                if (!openWalletApp()) {
                    callback.onError(ConnectError.NotDetected())
                }
            } catch (e: Exception) {
                callback.onError(ConnectError.System(e))
            }
        } catch (e: Exception) {
            callback.onError(ConnectError.System(e))
        }
    }

    /**
     * The string is hex-encoded JSON. With the prefix removed, "0x7b7d" decodes to the bytes of
     * "{}", which are then parsed as an EVM transaction.
     */
    override fun signAndSendTransaction(
        publicAddress: String,
        transaction: String,
        callback: TransactionCallback,
        chainId: Long?
    ) {
        // Strips the hex prefix and decodes the bytes as UTF-8 JSON; for example, "0x7b7d" becomes
        // "{}" before it is parsed into a transaction.
        val jsonString = String(HexUtils.decode(HexUtils.removePrefix(transaction)), Charsets.UTF_8)
        signAndSendTransaction(
            publicAddress, EVMTransactionUtil.createTransactionWithJson(
                jsonString
            ), callback
        )
    }

    /**
     * EIP-1559 data fills the two priority-fee fields and leaves gasPrice null; legacy data does
     * the reverse. Any other ITransactionData type fails the cast with ClassCastException.
     * An EIP-1559 transaction leaves gasPrice null and fills both fee caps. Anything else is cast
     * to LegacyTransactionData, so another type throws ClassCastException.
     * Adapters whose wallet takes another shape override it.
     */
    internal open fun createTxData(transaction: ITransactionData): Session.TxData {
        val txData = if (transaction is EIP1559TransactionData) {
            Session.TxData(
                transaction.from,
                transaction.to,
                transaction.nonce,
                null,
                transaction.gasLimit,
                transaction.value,
                transaction.data,
                transaction.type,
                transaction.maxPriorityFeePerGas,
                transaction.maxFeePerGas,
                transaction.chainId,
            )
        } else {
            transaction as LegacyTransactionData
            Session.TxData(
                transaction.from,
                transaction.to,
                transaction.nonce,
                transaction.gasPrice,
                transaction.gasLimit,
                transaction.value,
                transaction.data,
                transaction.type,
                null,
                null,
                transaction.chainId
            )
        }
        return txData
    }

    /**
     * Signing without sending is not offered through this adapter, so every variant reports
     * UnSupportMethod.
     */
    override fun signTransaction(
        publicAddress: String,
        transaction: ITransactionData,
        callback: SignCallback,
        chainId: Long?
    ) {
        // Signing a transaction without sending it is never attempted in either overload; the
        // callback receives UnSupportMethod at once.
        callback.onError(ConnectError.UnSupportMethod())
    }

    override fun signTransaction(
        publicAddress: String,
        transaction: String,
        callback: SignCallback,
        chainId: Long?
    ) {
        callback.onError(ConnectError.UnSupportMethod())
    }

    override fun signAllTransactions(
        publicAddress: String,
        transactions: List<ITransactionData>,
        callback: SignAllCallback,
        chainId: Long?
    ) {
        // Batch signing is refused in both overloads in the same way.
        callback.onError(ConnectError.UnSupportMethod())
    }

    override fun signAllTransactions(
        publicAddress: String,
        transactions: Array<String>,
        callback: SignAllCallback,
        chainId: Long?
    ) {
        callback.onError(ConnectError.UnSupportMethod())
    }

    override fun signMessage(
        publicAddress: String,
        message: String,
        callback: SignCallback,
        chainId: Long?
    ) {
        // Here the chain is checked before the connection, the reverse of the transaction path.
        if (!supportChains.contains(ConnectManager.chainType)) {
            callback.onError(ConnectError.UnSupportChain())
            return
        }
        if (!connected(publicAddress)) {
            callback.onError(ConnectError.UnConnectedWallet())
            return
        }

        job?.cancel()
        job = ParticleSignDappDelegate.wcEventModels.onEach {
            handleSignMessageEvent(it, callback)
        }.launchIn(connectScope)

        try {
            val sessionTopic = getCurrChainTopic(publicAddress)
            // personal_sign takes its params in the order [message, address].
            // personal_sign takes [message, address], the reverse of eth_signTypedData below.
            val result = Sign.Params.Request(
                sessionTopic,
                "personal_sign",
                Gson().toJson(listOf(message, publicAddress)),
                "eip155:${ParticleNetwork.getChainId()}"
            )
            SignClient.request(result) {
                connectScope.launch {
                    logSignRequestError(it)
                }
            }

            // A session redirect is opened as a browsable VIEW intent. FLAG_ACTIVITY_NEW_TASK is
            // required because ConnectManager.context may not be an Activity. Without a redirect,
            // the method falls back to openWalletApp.
            // Prefer the session's redirect link, otherwise open the wallet app directly
            val session = SignClient.getActiveSessionByTopic(result.sessionTopic)
            @Suppress("DEPRECATION")
            val redirect = session?.redirect


            if (!redirect.isNullOrEmpty()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(redirect))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ConnectManager.context.startActivity(intent)
            } else if (!openWalletApp()) {
                callback.onError(ConnectError.NotDetected())
            }
        } catch (e: Exception) {
            callback.onError(ConnectError.System(e))
        }
    }

    override fun login(publicAddress: String, message: Eip4361Message, callback: SignCallback) {
        // The EIP-4361 message is hex-encoded and sent through signMessage, so its checks,
        // listener and callback all apply.
        // The EIP-4361 text goes through personal_sign as hex, and the same account and chain
        // checks apply.
        signMessage(publicAddress, message.toHex(), callback)
    }

    override fun verify(
        publicAddress: String, signedMessage: String, originalMessage: String
    ): Boolean {
        // Returns whether the signature recovers to publicAddress for originalMessage; it has no
        // session or network use.
        // Verification is local. It does not contact the wallet.
        return Web3jSignatureVerifier.verifySignature(
            publicAddress, signedMessage, originalMessage
        )
    }

    override fun signTypedData(
        publicAddress: String,
        data: String,
        callback: SignCallback,
        chainId: Long?
    ) {
        if (!supportChains.contains(ConnectManager.chainType)) {
            callback.onError(ConnectError.UnSupportChain())
            return
        }
        if (!connected(publicAddress)) {
            callback.onError(ConnectError.UnConnectedWallet())
            return
        }
        job?.cancel()
        job = ParticleSignDappDelegate.wcEventModels.onEach {
            SignTypedDataEventHandler(this@BaseWalletConnectAdapter, callback).handle(it)
        }.launchIn(connectScope)
        try {
            val sessionTopic = getCurrChainTopic(publicAddress)
            // eth_signTypedData takes its params in the order [address, data], the opposite of
            // personal_sign.
            // eth_signTypedData takes [address, data].
            val result = Sign.Params.Request(
                sessionTopic,
                "eth_signTypedData",
                GsonUtils.toJson(listOf(publicAddress, data)),
                "eip155:${ParticleNetwork.getChainId()}"
            )
            SignClient.request(result, SignTypedDataErrorLogger(this@BaseWalletConnectAdapter))
            if (!openWalletApp()) {
                callback.onError(ConnectError.NotDetected())
            }
        } catch (e: Exception) {
            callback.onError(ConnectError.System(e))
        }
    }

    private fun openWalletApp(uri: String? = null): Boolean {
        // Returns false only when a wallet is configured but its package is not installed;
        // otherwise it is true, whether or not anything was launched.
        // With no mobile wallet set there is nothing to launch, so this reports success and the
        // pairing goes through the QR URI.
        return if (mobileWallet != MobileWCWallet.none) {
            if (AppUtils.isAppInstalled(ConnectManager.context, mobileWallet.packageName)) {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    if (uri != null) {
                        if (mobileWallet.scheme != "wc") {
                            data =
                                Uri.parse("${mobileWallet.scheme}://wc?uri=${Uri.encode(uri)}")
                        } else {
                            data = Uri.parse(uri)
                        }
                    } else {
                        if (mobileWallet.scheme != "wc") {
                            data = Uri.parse("${mobileWallet.scheme}://wc")
                        } else {
                            data = Uri.parse("${mobileWallet.scheme}://")
                        }
                    }
                    // Starting an activity from a non-Activity context needs NEW_TASK.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // Restricts the intent to the configured package so that no other app claiming
                    // the scheme can receive it.
                    setPackage(mobileWallet.packageName)
                }
                ConnectManager.context.startActivity(intent)
                true
            } else {
                false
            }
        } else {
            true
        }
    }

    /**
     * Throws IndexOutOfBoundsException when no stored session holds pubKey, or when a session has
     * no accounts. Callers other than requestMethod catch this inside their try blocks.
     */
    private fun getCurrChainTopic(pubKey: String): String {
        // Uses the same latest-per-first-account reduction as getAccounts, then keeps the sessions
        // whose accounts contain pubKey case-insensitively. A session matched only through a later
        // account is found only if it is the newest in its group.
        // Keep the most recently updated session per account, then pick the one holding pubKey
        val topics = storage.list().groupBy {
            it.accounts[0]
        }.mapValues {
            // Groups are never empty, so maxByOrNull never returns null here and the later `!!`
            // holds.
            val value = it.value.maxByOrNull { session -> session.updateTime }
            value!!
        }.values.filter {
            it.accounts.map { s -> s.uppercase() }.contains(pubKey.uppercase())
        }.map {
            it.topic
        }
        // With no match this throws IndexOutOfBoundsException, which the signing methods' try
        // blocks report as ConnectError.System.
        return topics[0]
    }

    /**
     * This sets no event collector and catches nothing, so a missing session throws to the caller.
     * The deep link is passed on only when the session has a redirect.
     */
    fun requestMethod(
        publicAddress: String,
        message: String,
        sendSessionRequestDeepLink: (Uri) -> Unit
    ) {
        // Sends the same personal_sign request as signMessage but installs no listener and runs no
        // chain or connection checks.
        val sessionTopic = getCurrChainTopic(publicAddress)
        val result = Sign.Params.Request(
            sessionTopic,
            "personal_sign",
            Gson().toJson(listOf(message, publicAddress)),
            "eip155:${ParticleNetwork.getChainId()}"
        )
        SignClient.request(result) {
            connectScope.launch {
                logRequestError(it)
            }
        }

        val session = SignClient.getActiveSessionByTopic(result.sessionTopic)
        @Suppress("DEPRECATION")
        session?.redirect?.let {
            sendSessionRequestDeepLink(Uri.parse(it))
        }
    }
}
