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

/**
 * Adapter for the Rainbow app; transaction conversion matches the Particle adapter field for
 * field.
 */
class RainbowConnectAdapter : BaseWalletConnectAdapter() {
    override val name: String = MobileWCWallet.rainbow.name
    override val icon: String = "https://static.particle.network/wallet-icons/Rainbow.png"
    override val url: String = "https://rainbow.me"
    /**
     * Read on each access, so the state follows the current chain type and install status.
     */
    override val readyState: WalletReadyState
        get() {
            return if (supportChains.contains(ConnectManager.chainType)) {
                if (AppUtils.isAppInstalled(ConnectManager.context, MobileWCWallet.rainbow.packageName)
                ) WalletReadyState.Installed else WalletReadyState.NotDetected
            } else
                WalletReadyState.Unsupported
        }

    override val mobileWallet: MobileWCWallet = MobileWCWallet.rainbow

    // EIP-1559 transactions pass maxFeePerGas in the gas price slot
    override fun createTxData(transaction: ITransactionData): Session.TxData {
        // Smart cast from the is-check gives direct access to EIP-1559 fields here; all other
        // inputs take the legacy path.
        // maxFeePerGas stands in for gasPrice because Session.TxData has a single price field, so
        // the fee cap is what the wallet receives.
        return if (transaction is EIP1559TransactionData) {
            Session.TxData(
                from = transaction.from,
                to = transaction.to,
                gasLimit = transaction.gasLimit,
                nonce = transaction.nonce,
                gasPrice = transaction.maxFeePerGas,
                value = transaction.value,
                data = transaction.data,
                chainId = transaction.chainId
            )
        } else {
            // The cast throws for any transaction that is neither EIP-1559 nor legacy.
            transaction as LegacyTransactionData
            Session.TxData(
                from = transaction.from,
                to = transaction.to,
                gasLimit = transaction.gasLimit,
                nonce = transaction.nonce,
                gasPrice = transaction.gasPrice,
                value = transaction.value,
                data = transaction.data,
                chainId = transaction.chainId
            )
        }
    }
}
