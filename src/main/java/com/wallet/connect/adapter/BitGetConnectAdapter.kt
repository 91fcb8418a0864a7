/*
 * Gives the shared WalletConnect adapter base the fixed identity of the bitget entry: display
 * name, icon, site link and its MobileWCWallet.
 */
package com.wallet.connect.adapter

import com.connect.common.ConnectManager
import com.connect.common.model.WalletReadyState
import com.connect.common.utils.AppUtils
import com.particle.base.model.MobileWCWallet

class BitGetConnectAdapter : BaseWalletConnectAdapter() {
    override val name = MobileWCWallet.bitget.name

    override val icon = "https://static.sdk-vendor.example/wallet-icons/BitKeep.png"

    override val url = "https://bitkeep.com"

    override val mobileWallet = MobileWCWallet.bitget

    /**
     * Evaluated on every read, so installing or removing the bitget package changes the result
     * without rebuilding the adapter.
     */
    override val readyState: WalletReadyState
        get() = if (AppUtils.isAppInstalled(
                ConnectManager.context, MobileWCWallet.bitget.packageName
            )
        ) {
            WalletReadyState.Installed
        } else {
            WalletReadyState.NotDetected
        }

}
