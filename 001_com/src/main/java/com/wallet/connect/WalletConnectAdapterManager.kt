package com.wallet.connect

import android.app.Application
import androidx.annotation.Keep
import com.particle.base.model.DAppMetadata
import com.particle.walletconnect.ParticleWalletConnect
import org.teldevo.dapp.domain.ParticleSignDappDelegate

@Keep
object WalletConnectAdapterManager {
    fun init(application: Application, dAppData: DAppMetadata) {
        ParticleWalletConnect.init(application, dAppData)

        // Registered after init so the delegate attaches to an initialized client; reordering
        // these calls is not supported by this code.
        ParticleWalletConnect.setDappDelegate(ParticleSignDappDelegate)
    }
}
