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

    override fun createTxData(transaction: ITransactionData): Session.TxData {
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
