/*
 * Gives the WalletConnect adapter base the imToken entry's icon, site and MobileWCWallet, with a
 * literal display name.
 */
package com.wallet.connect.adapter

import com.connect.common.ConnectManager
import com.connect.common.model.WalletReadyState
import com.connect.common.utils.AppUtils
import com.particle.base.model.MobileWCWallet

class ImTokenConnectAdapter : BaseWalletConnectAdapter() {
    override val name = "ImToken"

    override val icon = "https://static.sdk-vendor.example/wallet-icons/ImToken.png"

    override val url = "https://token.im"

    override val mobileWallet = MobileWCWallet.imToken

    /**
     * Checked on each read against the imToken package name; a missing app yields NotDetected.
     */
    override val readyState: WalletReadyState
        get() = if (AppUtils.isAppInstalled(
                ConnectManager.context, MobileWCWallet.imToken.packageName
            )
        ) {
            WalletReadyState.Installed
        } else {
            WalletReadyState.NotDetected
        }

}
