package com.wallet.connect.adapter

import com.connect.common.model.WalletReadyState
import com.particle.base.model.ChainType

/**
 * Generic WalletConnect entry that pairs through a QR code rather than a specific installed app.
 */
class WalletConnectAdapter : BaseWalletConnectAdapter() {
    override val name: String = "WalletConnect"
    override val icon: String =
        "https://static.particle.network/wallet-icons/WalletConnect.png"
    override val url: String = "https://walletconnect.com"
    override val readyState: WalletReadyState
        get() {
            // Checks EVM support itself, not the active chain type, and never looks for an
            // installed app.
            return if (supportChains.contains(ChainType.EVM))
            WalletReadyState.Loadable   //loadable only when EVM is among the supported chains, otherwise unsupported
            else WalletReadyState.Unsupported
        }

    /**
     * May return null when the base class has no QR URI to offer.
     */
    fun qrCodeUri(): String? {
        return getQrUri()
    }

}
