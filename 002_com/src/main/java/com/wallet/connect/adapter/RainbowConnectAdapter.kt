/*
 * Binds the rainbow MobileWCWallet entry to the WalletConnect adapter base and decides readiness
 * from an installed-package check. Its createTxData override converts EVM transaction data to
 * Session.TxData, using one argument order for EIP-1559 and legacy input.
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

class RainbowConnectAdapter : BaseWalletConnectAdapter() {
    override val name = MobileWCWallet.rainbow.name

    override val icon = "https://static.sdk-vendor.example/wallet-icons/Rainbow.png"

    override val url = "https://rainbow.me"

    override val mobileWallet = MobileWCWallet.rainbow

    override val readyState: WalletReadyState
        get() = if (AppUtils.isAppInstalled(
                ConnectManager.context, MobileWCWallet.rainbow.packageName
            )
        ) {
            WalletReadyState.Installed
        } else {
            WalletReadyState.NotDetected
        }

    // EIP-1559 transactions pass maxFeePerGas in the gas price slot
    override fun createTxData(transaction: ITransactionData): Session.TxData {
        // Smart cast from the is-check gives direct access to EIP-1559 fields here; all other
        // inputs take the legacy path.
        val txData = if (transaction is EIP1559TransactionData) {
            // Values are matched by position: from, to, nonce, fee, value and data, then chainId
            // and gasLimit last, with nulls filling the unused slots.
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
                // run uses the cast object as receiver, so from, to and the rest are its fields;
                // any third transaction type throws ClassCastException at the cast.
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
