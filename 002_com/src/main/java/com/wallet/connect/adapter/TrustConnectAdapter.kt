/*
 * Gives the WalletConnect adapter base the trust entry's name, icon, site and MobileWCWallet, with
 * readiness from an installed-app check.
 */
package com.wallet.connect.adapter

import com.connect.common.ConnectManager
import com.connect.common.model.WalletReadyState
import com.connect.common.utils.AppUtils
import com.particle.base.model.MobileWCWallet

class TrustConnectAdapter : BaseWalletConnectAdapter() {
    override val name = MobileWCWallet.trust.name

    override val icon = "https://static.sdk-vendor.example/wallet-icons/Trust.png"

    override val url = "https://trustwallet.com"

    override val mobileWallet = MobileWCWallet.trust

    /**
     * No cached value: each access calls AppUtils with the trust package name and returns
     * NotDetected when it is absent.
     */
    override val readyState: WalletReadyState
        get() = if (AppUtils.isAppInstalled(
                ConnectManager.context, MobileWCWallet.trust.packageName
            )
        ) {
            WalletReadyState.Installed
        } else {
            WalletReadyState.NotDetected
        }

}
