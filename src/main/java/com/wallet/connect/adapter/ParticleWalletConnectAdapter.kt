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

/**
 * Adapter for the Particle wallet app reached over WalletConnect; EVM transactions are turned into
 * WalletConnect session payloads here.
 */
class ParticleWalletConnectAdapter : BaseWalletConnectAdapter() {
    override val name: String = MobileWCWallet.particleWalletConnect.name
    override val icon: String = "https://connect.particle.network/icons/512.png"
    override val url: String = "https://particle.newtork"
    /**
     * Recomputed on every read, so installing or removing the app, or switching the chain type, is
     * picked up without rebuilding the adapter.
     */
    override val readyState: WalletReadyState
        get() {
            // The chain check comes before the install check, so an installed app on an
            // unsupported chain still reports Unsupported.
            return if (supportChains.contains(ConnectManager.chainType)) {
                if (AppUtils.isAppInstalled(
                        ConnectManager.context,
                        MobileWCWallet.particleWalletConnect.packageName
                    )
                ) WalletReadyState.Installed else WalletReadyState.NotDetected
            } else
                WalletReadyState.Unsupported
        }

    // EIP-1559 transactions pass maxFeePerGas in the gas price slot
    override fun createTxData(transaction: ITransactionData): Session.TxData {
        // A successful is-check smart-casts transaction, so the fields below need no explicit
        // cast; anything else is treated as legacy.
        // An EIP-1559 transaction has no single gas price, so maxFeePerGas is sent as gasPrice;
        // the wallet therefore sees the fee cap as the price it may charge.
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
            // Any transaction that is not EIP-1559 must be legacy; any other ITransactionData type
            // throws ClassCastException here.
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

    override val mobileWallet: MobileWCWallet = MobileWCWallet.particleWalletConnect
}
