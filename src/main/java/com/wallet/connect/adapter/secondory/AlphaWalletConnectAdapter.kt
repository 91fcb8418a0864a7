/*
 * Describes AlphaWallet as a secondary WalletConnect wallet option, with its display name, icon
 * and mobile wallet entry. It reports how ready the wallet is from two things: whether the current
 * chain is supported, and whether the wallet app is installed.
 */
package com.wallet.connect.adapter.secondory

import com.connect.common.ConnectManager
import com.connect.common.model.WalletReadyState
import com.connect.common.utils.AppUtils
import com.particle.base.model.MobileWCWallet
import com.wallet.connect.adapter.BaseSecondoryWalletConnectAdapter

/**
 * Secondary adapter for the Alpha app; install detection goes by its package name.
 */
class AlphaWalletConnectAdapter : BaseSecondoryWalletConnectAdapter() {
    override val name: String = MobileWCWallet.alpha.name
    override val icon: String =
        "https://registry.walletconnect.com/v2/logo/md/5b1cddfb-056e-4e78-029a-54de5d70c500"
    override val url: String = "https://alphawallet.com"
    /**
     * Installed only when the chain type is supported and the package is present; NotDetected when
     * the chain is supported but the app is absent.
     * The chain is checked first, so an unsupported chain returns Unsupported even if the app is
     * installed. Otherwise, the installed check on the package name picks Installed or
     * NotDetected.
     */
    override val readyState: WalletReadyState
        get() {
            return if (supportChains.contains(ConnectManager.chainType)) {
                if (AppUtils.isAppInstalled(ConnectManager.context, MobileWCWallet.alpha.packageName)) WalletReadyState.Installed else WalletReadyState.NotDetected
            } else
                WalletReadyState.Unsupported
        }

    override val mobileWallet: MobileWCWallet = MobileWCWallet.alpha
}
