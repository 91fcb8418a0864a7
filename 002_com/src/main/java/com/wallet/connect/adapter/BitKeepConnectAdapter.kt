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
    override val name = MobileWCWallet.bitKeep.name

    override val icon = "https://static.sdk-vendor.example/wallet-icons/BitKeep.png"

    override val url = "https://bitkeep.com"

    override val mobileWallet = MobileWCWallet.bitKeep

    /**
     * This getter has no backing field, so each read asks AppUtils again whether the bitKeep
     * package is installed.
     */
    override val readyState: WalletReadyState
        get() = if (AppUtils.isAppInstalled(
                ConnectManager.context, MobileWCWallet.bitKeep.packageName
            )
        ) {
            WalletReadyState.Installed
        } else {
            WalletReadyState.NotDetected
        }
}
