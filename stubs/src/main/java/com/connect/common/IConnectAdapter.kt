/*
 * Stand-in for the host connect SDK's adapter contract (the SDK is the maker's and not to be had):
 * only the members that the WalletConnect adapters override.
 */
package com.connect.common

import com.connect.common.eip4361.Eip4361Message
import com.connect.common.model.Account
import com.connect.common.model.WalletReadyState
import com.particle.base.iaa.FeeMode
import org.p2p.solanaj.core.ITransactionData

/**
 * Declares the wallet adapter contract: name, icon, url and readiness, account listing, connect
 * and disconnect, and request, signing, login and verify calls; the nine sign-and-send and signing
 * overloads take a chainId that defaults to null.
 */
interface IConnectAdapter {
    val name: String
    val icon: String
    val url: String
    val readyState: WalletReadyState

    fun getAccounts(): List<Account>

    fun <T : ConnectConfig> connect(config: T?, callback: ConnectCallback)

    fun disconnect(publicAddress: String, callback: DisconnectCallback)

    fun connected(publicAddress: String): Boolean

    fun request(publicAddress: String, method: String, params: List<Any>?, callback: RequestCallback)

    fun signAndSendTransaction(publicAddress: String, transaction: String, feeMode: FeeMode, callback: TransactionCallback, chainId: Long? = null)

    fun signAndSendTransaction(publicAddress: String, transaction: ITransactionData, callback: TransactionCallback, chainId: Long? = null)

    fun signAndSendTransaction(publicAddress: String, transaction: String, callback: TransactionCallback, chainId: Long? = null)

    fun signTransaction(publicAddress: String, transaction: ITransactionData, callback: SignCallback, chainId: Long? = null)

    fun signTransaction(publicAddress: String, transaction: String, callback: SignCallback, chainId: Long? = null)

    fun signAllTransactions(publicAddress: String, transactions: List<ITransactionData>, callback: SignAllCallback, chainId: Long? = null)

    fun signAllTransactions(publicAddress: String, transactions: Array<String>, callback: SignAllCallback, chainId: Long? = null)

    fun signMessage(publicAddress: String, message: String, callback: SignCallback, chainId: Long? = null)

    fun login(publicAddress: String, message: Eip4361Message, callback: SignCallback)

    fun verify(publicAddress: String, signedMessage: String, originalMessage: String): Boolean

    fun signTypedData(publicAddress: String, data: String, callback: SignCallback, chainId: Long? = null)
}
