/*
 * Generic WalletConnect entry with no app package: readiness depends on the supported chains, and
 * qrCodeUri exposes the base's qrUri.
 */
package com.wallet.connect.adapter

import com.connect.common.model.WalletReadyState
import com.particle.base.model.ChainType

/**
 * Generic WalletConnect entry that pairs through a QR code rather than a specific installed app.
 */
class WalletConnectAdapter : BaseWalletConnectAdapter() {
    override val name = "WalletConnect"

    override val icon = "https://static.sdk-vendor.example/wallet-icons/WalletConnect.png"

    override val url = "https://walletconnect.com"

    override val readyState: WalletReadyState
        get() {
            // Loadable whenever supportChains includes EVM; otherwise Unsupported.
            // Checks EVM support itself, not the active chain type, and never looks for an
            // installed app.
            return if (supportChains.contains(ChainType.EVM)) {
                WalletReadyState.Loadable
            } else {
                WalletReadyState.Unsupported
            }
        }

    /**
     * May return null when the base class has no QR URI to offer.
     */
    fun qrCodeUri(): String? {
        return qrUri
    }
}
