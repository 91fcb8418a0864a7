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
