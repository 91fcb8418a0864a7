/*
 * Stand-in for the host connect SDK's ConnectManager: the context, the chain type and the chains
 * offered to WalletConnect, all set by the host app.
 */
package com.connect.common

import android.content.Context
import com.connect.common.model.ChainInfo
import com.particle.base.model.ChainType

object ConnectManager {
    lateinit var context: Context

    var chainType: ChainType = ChainType.EVM

    private var walletConnectSupportChains: List<ChainInfo>? = null

    fun setWalletConnectSupportChains(chains: List<ChainInfo>?) {
        walletConnectSupportChains = chains
    }

    fun getWalletConnectSupportChains(): List<ChainInfo>? = walletConnectSupportChains
}
