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
import com.wallet.connect.adapter.model.Constants
import com.walletconnect.sign.client.Sign
import com.walletconnect.sign.client.SignClient
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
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
internal abstract class BaseWalletConnectAdapter : IConnectAdapter {
    var qrUri: String? = null
    private val _qrUriModel = MutableSharedFlow<String>()
    val qrUriModel = _qrUriModel.asSharedFlow()

    /**
     * SupervisorJob keeps one failed child, such as an event collector, from cancelling the
     * others. Callbacks are moved to Main where they are launched.
     */
    var connectScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Lazy, so the directory and file are created on first use and `name` is resolved on the
     * concrete adapter.
     */
    private val storage by lazy { createSessionStore() }
    override val mobileWallet: MobileWCWallet = MobileWCWallet.none
    override val supportChains: List<ChainType> = listOf(ChainType.EVM)

    private fun createSessionStore(): WCSessionStore {

        // One directory per adapter name keeps each adapter's sessions apart.
        val sessionStoreV2Dir =
            File(ConnectManager.context.filesDir, "Particle/Connect/${name}/")
        if (!sessionStoreV2Dir.isDirectory) {
            sessionStoreV2Dir.mkdirs()
        }
        val sessionStoreV2File = File(sessionStoreV2Dir, "session_store_v2.json")
        // createNewFile does nothing if the file exists; it only guarantees the store has a file
        // to read.
        sessionStoreV2File.createNewFile()

        return FileWCSessionStore(sessionStoreV2File)
    }

    private fun openWalletApp(uri: String? = null): Boolean {
        // With no mobile wallet set there is nothing to launch, so this reports success and the
        // pairing goes through the QR URI.
        if (mobileWallet == MobileWCWallet.none) {
            return true
        }

        val walletPkgName = mobileWallet.packageName

        if (AppUtils.isAppInstalled(ConnectManager.context, walletPkgName)) {
            val walletIntent = Intent(Intent.ACTION_VIEW)
            uri?.let {
                if (mobileWallet.scheme != "wc") {
                    walletIntent.data =
                        Uri.parse("${mobileWallet.scheme}://wc?uri=${Uri.encode(uri)}")
                } else {
                    walletIntent.data = Uri.parse(uri)
                }
            } ?: run {
                val scheme = mobileWallet.scheme
                walletIntent.data = Uri.parse(if (scheme != "wc") "$scheme://wc" else "$scheme://")
            }
            // Starting an activity from a non-Activity context needs NEW_TASK.
            walletIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            walletIntent.setPackage(mobileWallet.packageName)
            ConnectManager.context.startActivity(walletIntent)
            return true
        } else {
            return false
        }
    }

    /**
     * Throws IndexOutOfBoundsException when no stored session holds pubKey, or when a session has
     * no accounts. Callers other than requestMethod catch this inside their try blocks.
     */
    private fun getCurrChainTopic(pubKey: String): String {
        val sessionSettled = storage.list()

        // Keep the most recently updated session per account, then pick the one holding pubKey
        return sessionSettled.groupBy { it.accounts[0] }.mapValues {
            // Groups are never empty, so maxByOrNull never returns null here and the later `!!`
            // holds.
            it.value.maxByOrNull { compArg -> compArg.updateTime }
        }.values.filter {
            it?.accounts?.map { acc -> acc.uppercase() }
                ?.contains(pubKey.uppercase()) == true
        }.map { it!!.topic }[0]
    }

    /**
     * One Account per first-listed address, taken from its most recently updated session. An empty
     * store yields an empty list.
     */
    override val accounts: List<Account>
        get() {
            val sessionSettled = storage.list()

            return sessionSettled.groupBy { it.accounts[0] }.mapValues {
                it.value.maxByOrNull { compArg -> compArg.updateTime }
            }.values.map {
                Account(
                    it!!.accounts[0],
                    it.metaData?.name,
                    it.metaData?.url,
                    it.metaData?.description,
                    it.metaData?.icons
                )
            }
        }

    override fun <T : ConnectConfig> connect(config: T?, callback: ConnectCallback) {
        // Cancelling first stops an earlier connect or sign collector from also answering this
        // callback.
        job?.cancel()
        job = ParticleSignDappDelegate.wcEventModels.onEach {
            Log.i("WalletConnect", "walletEvent: $it")
            if (it is Sign.Model.ApprovedSession) {
                connectScope.launch(Dispatchers.Main) {
                    handleApprovedSession(it, this@BaseWalletConnectAdapter, callback)
                }
            } else if (it is Sign.Model.RejectedSession) {
                connectScope.launch(Dispatchers.Main) {
                    handleRejectedSession(callback)
                }
                // A rejection ends collection. An approved session leaves the collector running
                // until the next request cancels it.
                job?.cancel()
            }
        }.launchIn(connectScope)

        ConnectLogic.connectToWallet(handleUri = { uri ->
            this.qrUri = uri

            if (this is WalletConnectAdapter) {
                connectScope.launch(Dispatchers.Main) {
                    _qrUriModel.emit(uri)
                }
            }

            if (!openWalletApp(uri)) {
                callback.onError(ConnectError.NotDetected())
            }
        }) { error ->
            connectFailure(callback).invoke(error)
        }
    }

    override fun disconnect(publicAddress: String, callback: DisconnectCallback) {
        // Matches addresses case-insensitively and removes every session holding the address. The
        // callback fires even if nothing matched.
        for (state in storage.list()) {
            if (state.accounts.map { it.uppercase() }
                    .contains(publicAddress.uppercase())) {
                storage.remove(state.topic)
            }
        }

        callback.onDisconnected()
    }

    /**
     * Case-insensitive. True if any stored session lists the address, in any position.
     */
    override fun connected(publicAddress: String): Boolean {
        for (state in storage.list()) {
            if (state.accounts.map { it.uppercase() }
                    .contains(publicAddress.uppercase())) {
                return true
            }
        }
        return false
    }

    override fun request(publicAddress: String, method: String, params: List<Any>?, callback: RequestCallback) {
        if (!supportChains.contains(ConnectManager.chainType)) {
            callback.onError(ConnectError.UnSupportChain())
            return
        }

        try {
            if (Constants.signerMethods.contains(method)) {
                if (!openWalletApp()) {
                    callback.onError(ConnectError.NotDetected())
                }
            }
        } catch (e: Exception) {
            callback.onError(ConnectError.System(e))
        }
    }

    override fun signAndSendTransaction(publicAddress: String, transaction: String, feeMode: FeeMode, callback: TransactionCallback, chainId: Long?) {
        // Runs on its own IO scope rather than connectScope, so cancelling connectScope does not
        // stop the send.
        ParticleNetwork.assertAASend()
        CoroutineScope(Dispatchers.IO).launch {
            sendAaTransaction(transaction, feeMode, this@BaseWalletConnectAdapter, publicAddress, callback)
        }
    }

    override fun signAndSendTransaction(publicAddress: String, transaction: ITransactionData, callback: TransactionCallback, chainId: Long?) {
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
            job = ParticleSignDappDelegate.wcEventModels.onEach {
                handleSignAndSendEvent(it, callback)
            }.launchIn(connectScope)
        } catch (e: Exception) {
            callback.onError(ConnectError.System(e))
            return
        }

        try {
            // Params are a JSON array with one transaction. The chain is in CAIP-2 form, e.g.
            // chain id 1 gives "eip155:1".
            val request: Sign.Params.Request = Sign.Params.Request(
                getCurrChainTopic(publicAddress),
                "eth_sendTransaction",
                Gson().toJson(listOf(transaction)),
                "eip155:${ParticleNetwork.getChainId()}"
            )
            SignClient.request(request, onError = onSignAndSendResult(this))

            if (!openWalletApp()) {
                callback.onError(ConnectError.NotDetected())
            }
        } catch (e: Exception) {
            try {
                callback.onError(ConnectError.System(e))
            } catch (e2: Exception) {
                callback.onError(ConnectError.System(e2))
                return
            }
        }

        try {
            if (!openWalletApp()) {
                callback.onError(ConnectError.NotDetected())
            }
        } catch (e: Exception) {
            callback.onError(ConnectError.System(e))
        }
    }

    /**
     * The string is hex-encoded JSON. With the prefix removed, "0x7b7d" decodes to the bytes of
     * "{}", which are then parsed as an EVM transaction.
     */
    override fun signAndSendTransaction(publicAddress: String, transaction: String, callback: TransactionCallback, chainId: Long?) {
        val tx = String(
            HexUtils.decode(
                HexUtils.removePrefix(transaction)
            )
        )
        signAndSendTransaction(
            publicAddress,
            EVMTransactionUtil.createTransactionWithJson(tx),
            callback
        )
    }

    /**
     * An EIP-1559 transaction leaves gasPrice null and fills both fee caps. Anything else is cast
     * to LegacyTransactionData, so another type throws ClassCastException.
     */
    internal open fun createTxData(transaction: ITransactionData): Session.TxData {
        var txData: Session.TxData
        if (transaction is EIP1559TransactionData) {
            txData = Session.TxData(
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
            txData = Session.TxData(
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
                transaction.chainId,
            )
        }
        return txData
    }

    /**
     * Signing without sending is not offered through this adapter, so every variant reports
     * UnSupportMethod.
     */
    override fun signTransaction(publicAddress: String, transaction: ITransactionData, callback: SignCallback, chainId: Long?) {
        callback.onError(ConnectError.UnSupportMethod())
    }

    override fun signTransaction(publicAddress: String, transaction: String, callback: SignCallback, chainId: Long?) {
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

    override fun signAllTransactions(
        publicAddress: String,
        transactions: List<ITransactionData>,
        callback: SignAllCallback,
        chainId: Long?
    ) {
        callback.onError(ConnectError.UnSupportMethod())
    }

    override fun signMessage(publicAddress: String, message: String, callback: SignCallback, chainId: Long?) {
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
            // personal_sign takes [message, address], the reverse of eth_signTypedData below.
            val request: Sign.Params.Request = Sign.Params.Request(
                getCurrChainTopic(publicAddress),
                "personal_sign",
                Gson().toJson(listOf(message, publicAddress)),
                "eip155:${ParticleNetwork.getChainId()}"
            )

            SignClient.request(request, onError = onSignMessageResult(this))

            // Prefer the session's redirect link, otherwise open the wallet app directly
            val session = SignClient.getActiveSessionByTopic(request.sessionTopic)
            val redirect = session?.redirect
            if (redirect?.isNotEmpty() == true) {
                ConnectManager.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            } else if (!openWalletApp()) {
                callback.onError(ConnectError.NotDetected())
            }
        } catch (e: Exception) {
            callback.onError(ConnectError.System(e))
        }
    }

    override fun login(publicAddress: String, message: Eip4361Message, callback: SignCallback) {
        // The EIP-4361 text goes through personal_sign as hex, and the same account and chain
        // checks apply.
        signMessage(publicAddress, message.toHex(), callback)
    }

    override fun verify(
        publicAddress: String,
        signedMessage: String,
        originalMessage: String
    ): Boolean {
        // Verification is local. It does not contact the wallet.
        return Web3jSignatureVerifier.verifySignature(
            publicAddress,
            signedMessage,
            originalMessage
        )
    }

    override fun signTypedData(publicAddress: String, data: String, callback: SignCallback, chainId: Long?) {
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
            handleSignTypedDataEvent(it, callback)
        }.launchIn(connectScope)

        try {
            // eth_signTypedData takes [address, data].
            val request: Sign.Params.Request = Sign.Params.Request(
                getCurrChainTopic(publicAddress),
                "eth_signTypedData",
                GsonUtils.toJson(listOf(publicAddress, data)),
                "eip155:${ParticleNetwork.getChainId()}"
            )

            SignClient.request(request, onError = onSignTypedDataResult(this))
            if (!openWalletApp()) {
                callback.onError(ConnectError.NotDetected())
            }
        } catch (e: Exception) {
            callback.onError(ConnectError.System(e))
        }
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
        val request: Sign.Params.Request = Sign.Params.Request(
            getCurrChainTopic(publicAddress),
            "personal_sign",
            Gson().toJson(listOf(message, publicAddress)),
            "eip155:${ParticleNetwork.getChainId()}"
        )

        SignClient.request(request, onError = onSignMessageResult(this))

        val session = SignClient.getActiveSessionByTopic(request.sessionTopic)
        session?.redirect?.let {
            sendSessionRequestDeepLink.invoke(Uri.parse(it))
        }
    }
}
