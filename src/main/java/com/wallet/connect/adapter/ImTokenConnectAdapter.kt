package com.wallet.connect.adapter

import com.connect.common.ConnectManager
import com.connect.common.model.WalletReadyState
import com.connect.common.utils.AppUtils
import com.particle.base.model.MobileWCWallet
import com.particle.base.model.MobileWCWalletName

class ImTokenConnectAdapter : BaseWalletConnectAdapter() {

    override val name: String = MobileWCWalletName.ImToken.name
    override val icon: String = "https://static.icons.example/wallet-icons/ImToken.png"
    override val url: String = "https://token.im"
    override val mobileWallet: MobileWCWallet = MobileWCWallet.imToken

    /**
     * This getter is re-evaluated on each read. The chain check comes before the install check, so
     * an unsupported chain never reports Installed.
     * Checked on each read against the imToken package name; a missing app yields NotDetected.
     */
    override val readyState: WalletReadyState
        get() = if (supportChains.contains(ConnectManager.chainType)) {
            if (AppUtils.isAppInstalled(ConnectManager.context, MobileWCWallet.imToken.packageName)) {
                WalletReadyState.Installed
            } else {
                WalletReadyState.NotDetected
            }
        } else {
            WalletReadyState.Unsupported
        }
}
