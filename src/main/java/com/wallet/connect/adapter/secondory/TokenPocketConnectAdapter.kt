/*
 * Describes TokenPocket as a secondary WalletConnect wallet option, with a display name, icon and
 * mobile wallet entry. Its readiness depends on the current chain type and on whether the
 * TokenPocket package is installed on the device.
 */
package com.wallet.connect.adapter.secondory

import com.connect.common.ConnectManager
import com.connect.common.model.WalletReadyState
import com.connect.common.utils.AppUtils
import com.particle.base.model.MobileWCWallet
import com.wallet.connect.adapter.BaseSecondoryWalletConnectAdapter

/**
 * Secondary adapter for the TokenPocket app; install detection goes by its package name.
 */
class TokenPocketConnectAdapter : BaseSecondoryWalletConnectAdapter() {
    override val name: String = MobileWCWallet.tokenPocket.name
    override val icon: String =
        "https://registry.walletconnect.com/v2/logo/md/f3119826-4ef5-4d31-4789-d4ae5c18e400"
    override val url: String = "https://tokenpocket.pro"
    /**
     * Installed only when the chain type is supported and the package is present; NotDetected when
     * the chain is supported but the app is absent.
     * There are two ordered gates. A chain outside supportChains returns Unsupported at once, and
     * a supported chain returns Installed or NotDetected depending on whether the app package is
     * found.
     */
    override val readyState: WalletReadyState
        get() {
            return if (supportChains.contains(ConnectManager.chainType)) {
                if (AppUtils.isAppInstalled(ConnectManager.context, MobileWCWallet.tokenPocket.packageName)) WalletReadyState.Installed else WalletReadyState.NotDetected
            } else
                WalletReadyState.Unsupported
        }

    override val mobileWallet: MobileWCWallet = MobileWCWallet.tokenPocket
}
