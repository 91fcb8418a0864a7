/*
 * Gives the shared WalletConnect adapter base the fixed identity of the bitKeep entry: display
 * name, icon, site link and its MobileWCWallet.
 */
package com.wallet.connect.adapter

import com.connect.common.ConnectManager
import com.connect.common.model.WalletReadyState
import com.connect.common.utils.AppUtils
import com.particle.base.model.MobileWCWallet

class BitKeepConnectAdapter : BaseWalletConnectAdapter() {

    override val name: String = MobileWCWallet.bitKeep.name
    override val icon: String = "https://static.icons.example/wallet-icons/BitKeep.png"
    override val url: String = "https://bitkeep.com"
    override val mobileWallet: MobileWCWallet = MobileWCWallet.bitKeep

    /**
     * This getter is evaluated on every read. A chain outside supportChains gives Unsupported even
     * when the app is installed.
     * This getter has no backing field, so each read asks AppUtils again whether the bitKeep
     * package is installed.
     */
    override val readyState: WalletReadyState
        get() = if (supportChains.contains(ConnectManager.chainType)) {
            if (AppUtils.isAppInstalled(ConnectManager.context, MobileWCWallet.bitKeep.packageName)) {
                WalletReadyState.Installed
            } else {
                WalletReadyState.NotDetected
            }
        } else {
            WalletReadyState.Unsupported
        }
}
