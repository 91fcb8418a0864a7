/*
 * Binds the particleWalletConnect entry to the WalletConnect adapter base, with readiness decided
 * by whether its package is installed. Like the MetaMask adapter, it overrides createTxData to
 * flatten either EIP-1559 or legacy transaction data into a Session.TxData. Both kinds go through
 * the same argument order.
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

class ParticleWalletConnectAdapter : BaseWalletConnectAdapter() {
    override val name = MobileWCWallet.particleWalletConnect.name

    override val icon = "https://connect.sdk-vendor.example/icons/512.png"

    override val url = "https://sdk-vendor.example"

    override val mobileWallet = MobileWCWallet.particleWalletConnect

    override val readyState: WalletReadyState
        get() = if (AppUtils.isAppInstalled(
                ConnectManager.context, MobileWCWallet.particleWalletConnect.packageName
            )
        ) {
            WalletReadyState.Installed
        } else {
            WalletReadyState.NotDetected
        }

    // EIP-1559 transactions pass maxFeePerGas in the gas price slot
    override fun createTxData(transaction: ITransactionData): Session.TxData {
        // A successful is-check smart-casts transaction, so the fields below need no explicit
        // cast; anything else is treated as legacy.
        val txData = if (transaction is EIP1559TransactionData) {
            // Positional constructor: from, to, nonce, fee value, value, data, then chainId and
            // gasLimit at the end; the null slots must keep their places.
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
                // Inside run the casted legacy object is the receiver; an ITransactionData that is
                // neither kind fails the cast above with ClassCastException.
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
