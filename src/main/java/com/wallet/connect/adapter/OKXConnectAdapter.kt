/*
 * Describes the OKX wallet to the adapter base, building its MobileWCWallet inline instead of
 * using a shared entry.
 */
package com.wallet.connect.adapter

import com.connect.common.ConnectManager
import com.connect.common.model.WalletReadyState
import com.connect.common.utils.AppUtils
import com.particle.base.model.MobileWCWallet
import com.particle.base.model.MobileWCWalletName

class OKXConnectAdapter : BaseWalletConnectAdapter() {

    override val name: String = MobileWCWalletName.OKX.name
    override val icon: String = "https://static.icons.example/wallet-icons/OKX.png"
    override val url: String = "https://okx.com"
    override val mobileWallet: MobileWCWallet = MobileWCWallet(MobileWCWalletName.OKX.name, "com.okinc.okex.gp", "wc")

    /**
     * Every read checks the current chain against supportChains before it checks the install. An
     * unsupported chain yields Unsupported even when OKX is installed.
     */
    override val readyState: WalletReadyState
        get() = if (supportChains.contains(ConnectManager.chainType)) {
            // The install check reads mobileWallet.packageName. Changing the package string in the
            // constructor above therefore also changes what counts as Installed.
            if (AppUtils.isAppInstalled(ConnectManager.context, mobileWallet.packageName)) {
                WalletReadyState.Installed
            } else {
                WalletReadyState.NotDetected
            }
        } else {
            WalletReadyState.Unsupported
        }
}
