/*
 * Gives the shared WalletConnect adapter base MetaMask's fixed name, icon, link and
 * MobileWCWallet. It reports readiness from the current chain and whether the MetaMask package is
 * installed. It also turns an EIP-1559 or legacy transaction into the Session.TxData that is sent
 * over the session.
 */
package com.wallet.connect.adapter

import com.connect.common.ConnectManager
import com.connect.common.model.WalletReadyState
import com.connect.common.utils.AppUtils
import com.particle.base.model.EIP1559TransactionData
import com.particle.base.model.LegacyTransactionData
import com.particle.base.model.MobileWCWallet
import org.p2p.solanaj.core.ITransactionData
import org.teldevo.Session

class MetaMaskConnectAdapter : BaseWalletConnectAdapter() {

    override val name: String = MobileWCWallet.metaMask.name
    override val icon: String = "https://static.icons.example/wallet-icons/MetaMask.png"
    override val url: String = "https://metamask.io"
    override val mobileWallet: MobileWCWallet = MobileWCWallet.metaMask

    /**
     * There is no backing field, so every read checks ConnectManager.chainType against
     * supportChains again and asks AppUtils again whether the package is installed.
     */
    override val readyState: WalletReadyState
        get() = if (supportChains.contains(ConnectManager.chainType)) {
            if (AppUtils.isAppInstalled(ConnectManager.context, MobileWCWallet.metaMask.packageName)) {
                WalletReadyState.Installed
            } else {
                WalletReadyState.NotDetected
            }
        } else {
            // An unsupported chain gives this result even when MetaMask is installed, because the
            // install check is never reached.
            WalletReadyState.Unsupported
        }

    /**
     * Both branches pass null as gasLimit and put the transaction's gas limit in gas.
     */
    // EIP-1559 transactions pass maxFeePerGas in the gas price slot
    override fun createTxData(transaction: ITransactionData): Session.TxData {
        // The is-check smart-casts transaction, so this branch reads EIP-1559 fields directly;
        // every other type goes to the legacy cast below.
        return when (transaction) {
            is EIP1559TransactionData -> {
                Session.TxData(
                    from = transaction.from,
                    to = transaction.to,
                    nonce = transaction.nonce,
                    gasPrice = transaction.maxFeePerGas,
                    gasLimit = null,
                    value = transaction.value,
                    data = transaction.data,
                    chainId = transaction.chainId,
                    gas = transaction.gasLimit
                )
            }
            else -> {
                // Any transaction that is neither EIP1559TransactionData nor LegacyTransactionData
                // makes this cast throw ClassCastException instead of producing TxData.
                val data = transaction as LegacyTransactionData
                // Legacy transactions carry a single gas price, so it goes straight into gasPrice.
                // Otherwise the field mapping matches the EIP-1559 branch.
                Session.TxData(
                    from = data.from,
                    to = data.to,
                    nonce = data.nonce,
                    gasPrice = data.gasPrice,
                    gasLimit = null,
                    value = data.value,
                    data = data.data,
                    chainId = data.chainId,
                    gas = data.gasLimit
                )
            }
        }
    }
}
