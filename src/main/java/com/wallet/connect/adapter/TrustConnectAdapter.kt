/*
 * Gives the WalletConnect adapter base the trust entry's name, icon, site and MobileWCWallet, with
 * readiness from an installed-app check.
 */
package com.wallet.connect.adapter

import com.connect.common.ConnectManager
import com.connect.common.model.WalletReadyState
import com.connect.common.utils.AppUtils
import com.particle.base.model.MobileWCWallet

/**
 * Adapter for the Trust app; it overrides no transaction conversion, so the base class behaviour
 * applies.
 */
class TrustConnectAdapter : BaseWalletConnectAdapter() {
    override val name: String = MobileWCWallet.trust.name
    override val icon: String = "https://static.particle.network/wallet-icons/Trust.png"
    override val url: String = "https://trustwallet.com"
    /**
     * Unsupported whenever the current chain type is not listed, even if the app is installed.
     * No cached value: each access calls AppUtils with the trust package name and returns
     * NotDetected when it is absent.
     */
    override val readyState: WalletReadyState
        get() {
            return if (supportChains.contains(ConnectManager.chainType)) {
                if (AppUtils.isAppInstalled(ConnectManager.context, MobileWCWallet.trust.packageName)
                ) WalletReadyState.Installed else WalletReadyState.NotDetected
            } else
                WalletReadyState.Unsupported
        }


    override val mobileWallet: MobileWCWallet = MobileWCWallet.trust
}
