/*
 * Describes Bitpie as a secondary WalletConnect wallet option, with a name, icon and mobile wallet
 * entry. Its readiness comes from whether the active chain is in supportChains and whether the
 * Bitpie package is installed.
 */
package com.wallet.connect.adapter.secondory

import com.connect.common.ConnectManager
import com.connect.common.model.WalletReadyState
import com.connect.common.utils.AppUtils
import com.particle.base.model.MobileWCWallet
import com.wallet.connect.adapter.BaseSecondoryWalletConnectAdapter

class BitpieConnectAdapter: BaseSecondoryWalletConnectAdapter() {

    override val name: String = MobileWCWallet.bitpie.name

    override val icon: String = "https://registry.walletconnect.com/v2/logo/md/f9b7c668-ed26-47f7-d8c9-7eadc7114800"
    val url: String = "https://bitpiehk.com"

    override val mobileWallet: MobileWCWallet = MobileWCWallet.bitpie

    /**
     * An unsupported chain always returns Unsupported before any package lookup. Only a supported
     * chain reaches the install check, which gives Installed when the app is found and NotDetected
     * when it is not.
     */
    override fun getReadyState(): WalletReadyState {
        if (!supportChains.contains(ConnectManager.getChainType())) {
            return WalletReadyState.Unsupported
        }
        return if (AppUtils.isAppInstalled(
                ConnectManager.getContext(), MobileWCWallet.bitpie.packageName)!!) {
            WalletReadyState.Installed
        } else WalletReadyState.NotDetected
    }
}
