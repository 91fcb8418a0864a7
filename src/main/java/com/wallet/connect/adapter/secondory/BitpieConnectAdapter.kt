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

/**
 * Secondary adapter for the Bitpie app; install detection goes by its package name.
 */
class BitpieConnectAdapter : BaseSecondoryWalletConnectAdapter() {
    override val name: String = MobileWCWallet.bitpie.name
    override val icon: String =
        "https://registry.walletconnect.com/v2/logo/md/f9b7c668-ed26-47f7-d8c9-7eadc7114800"
    override val url: String = "https://bitpiehk.com"
    /**
     * Installed only when the chain type is supported and the package is present; NotDetected when
     * the chain is supported but the app is absent.
     * An unsupported chain always returns Unsupported before any package lookup. Only a supported
     * chain reaches the install check, which gives Installed when the app is found and NotDetected
     * when it is not.
     */
    override val readyState: WalletReadyState
        get() {
            return if (supportChains.contains(ConnectManager.chainType)) {
                if (AppUtils.isAppInstalled(ConnectManager.context, MobileWCWallet.bitpie.packageName)) WalletReadyState.Installed else WalletReadyState.NotDetected
            } else
                WalletReadyState.Unsupported
        }

    override val mobileWallet: MobileWCWallet = MobileWCWallet.bitpie
}
