/*
 * Describes the OKX wallet to the adapter base, building its MobileWCWallet inline instead of
 * using a shared entry.
 */
package com.wallet.connect.adapter

import com.connect.common.ConnectManager
import com.connect.common.model.WalletReadyState
import com.connect.common.utils.AppUtils
import com.particle.base.model.MobileWCWallet

class OKXConnectAdapter : BaseWalletConnectAdapter() {
    override val name = "OKX"

    override val icon = "https://static.sdk-vendor.example/wallet-icons/OKX.png"

    override val url = "https://okx.com"

    /**
     * name must stay declared above this line: initializers run in order, so a later name would
     * still be null here.
     */
    override val mobileWallet = MobileWCWallet(name, "com.okinc.okex.gp", "wc");

    override val readyState: WalletReadyState
        get() = if (AppUtils.isAppInstalled(
                ConnectManager.context, mobileWallet.packageName
            )
        ) {
            WalletReadyState.Installed
        } else {
            WalletReadyState.NotDetected
        }

}
