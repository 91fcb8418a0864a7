/*
 * Describes TokenPocket as a secondary WalletConnect wallet option, with a display name, icon and
 * mobile wallet entry. Its readiness depends on the current chain type and on whether the
 * TokenPocket package is installed on the device.
 */
package com.wallet.connect.adapter.secondory

import com.connect.common.ConnectManager
import com.connect.common.model.WalletReadyState
import com.connect.common.utils.AppUtils
import com.particle.base.model.MobileWCWallet
import com.wallet.connect.adapter.BaseSecondoryWalletConnectAdapter

class TokenPocketConnectAdapter: BaseSecondoryWalletConnectAdapter() {

    override val name: String = MobileWCWallet.tokenPocket.name

    override val icon: String = "https://registry.walletconnect.com/v2/logo/md/f3119826-4ef5-4d31-4789-d4ae5c18e400"
    val url: String = "https://tokenpocket.pro"

    override val mobileWallet: MobileWCWallet = MobileWCWallet.tokenPocket

    /**
     * There are two ordered gates. A chain outside supportChains returns Unsupported at once, and
     * a supported chain returns Installed or NotDetected depending on whether the app package is
     * found.
     */
    override fun getReadyState(): WalletReadyState {
        if (!supportChains.contains(ConnectManager.getChainType())) {
            return WalletReadyState.Unsupported
        }
        return if (AppUtils.isAppInstalled(
                ConnectManager.getContext(), MobileWCWallet.tokenPocket.packageName)!!) {
            WalletReadyState.Installed
        } else WalletReadyState.NotDetected
    }
}
