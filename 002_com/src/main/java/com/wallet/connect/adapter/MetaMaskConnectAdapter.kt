/*
 * Binds the metaMask MobileWCWallet entry to the WalletConnect adapter base and reports Installed
 * or NotDetected from a package check on each read. It also overrides createTxData, turning an EVM
 * transaction model into Session.TxData. Both EIP-1559 and legacy data use the same positional
 * layout.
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
    override val name = MobileWCWallet.metaMask.name

    override val icon = "https://static.sdk-vendor.example/wallet-icons/MetaMask.png"

    override val url = "https://metamask.io"

    override val mobileWallet = MobileWCWallet.metaMask

    override val readyState: WalletReadyState
        get() = if (AppUtils.isAppInstalled(
                ConnectManager.context, MobileWCWallet.metaMask.packageName
            )
        ) {
            WalletReadyState.Installed
        } else {
            WalletReadyState.NotDetected
        }

    // EIP-1559 transactions pass maxFeePerGas in the gas price slot
    override fun createTxData(transaction: ITransactionData): Session.TxData {
        // The is-check smart-casts transaction, so this branch reads EIP-1559 fields directly;
        // every other type goes to the legacy cast below.
        val txData = if (transaction is EIP1559TransactionData) {
            // Arguments are positional: from, to, nonce, fee, value and data, then chainId and
            // gasLimit last, with nulls holding the other slots; reordering shifts every value.
            Session.TxData(
                transaction.from,
                transaction.to,
                transaction.nonce,
                transaction.maxFeePerGas,
                null,
                transaction.value,
                transaction.data,
                null,
                null,
                null,
                transaction.chainId,
                transaction.gasLimit,
            )
        } else {
            (transaction as LegacyTransactionData).run {
                // run makes the cast object the receiver, so bare names read its fields; input
                // that is neither EIP-1559 nor legacy throws ClassCastException at the cast above.
                Session.TxData(
                    from,
                    to,
                    nonce,
                    gasPrice,
                    null,
                    value,
                    data,
                    null,
                    null,
                    null,
                    chainId,
                    gasLimit,
                )
            }
        }
        return txData
    }
}
