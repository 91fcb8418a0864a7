/*
 * Generic WalletConnect entry with no app package: readiness depends on the supported chains, and
 * qrCodeUri exposes the base's qrUri.
 */
package com.wallet.connect.adapter

import com.connect.common.model.WalletReadyState
import com.particle.base.model.ChainType

class WalletConnectAdapter : BaseWalletConnectAdapter() {
    override val name = "WalletConnect"

    override val icon = "https://static.sdk-vendor.example/wallet-icons/WalletConnect.png"

    override val url = "https://walletconnect.com"

    override val readyState: WalletReadyState
        get() {
            // Loadable whenever supportChains includes EVM; otherwise Unsupported.
            return if (supportChains.contains(ChainType.EVM)) {
                WalletReadyState.Loadable
            } else {
                WalletReadyState.Unsupported
            }
        }

    fun qrCodeUri(): String? {
        return qrUri
    }
}
