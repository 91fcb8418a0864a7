/*
 * Stand-in for the host SDK's WalletConnect entry: starts the WalletConnect stand-in with the
 * dApp's metadata and hands the dApp delegate on to SignClient.
 */
package com.particle.walletconnect

import android.app.Application
import com.particle.base.model.DAppMetadata
import com.reown.android.Core
import com.reown.android.CoreClient
import com.reown.sign.client.SignClient

object ParticleWalletConnect {
    fun init(application: Application, dAppData: DAppMetadata) {
        CoreClient.initialize(
            Core.Model.AppMetaData(dAppData.name, dAppData.description, dAppData.url, listOf(dAppData.icon), dAppData.redirect)
        )
    }

    fun setDappDelegate(delegate: SignClient.DappDelegate) {
        SignClient.setDappDelegate(delegate)
    }
}
