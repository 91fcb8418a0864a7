package com.wallet.connect

import android.app.Application
import androidx.annotation.Keep
import com.particle.base.model.DAppMetadata
import com.particle.walletconnect.ParticleWalletConnect
import org.teldevo.dapp.domain.ParticleSignDappDelegate

@Keep
object WalletConnectAdapterManager {

    /**
     * 初始化WalletConnectAdapter
     * @param application Application
     * @param dAppData DAppMetadata
    */
    fun init(application: Application, dAppData: DAppMetadata) {
        // Sets up ParticleWalletConnect with the app and dApp metadata before the next line
        // attaches a delegate.
        ParticleWalletConnect.init(application, dAppData)
        // Passes the ParticleSignDappDelegate singleton itself, not a new instance, so every init
        // call registers the same delegate.
        // Registered after init so the delegate attaches to an initialized client; reordering
        // these calls is not supported by this code.
        ParticleWalletConnect.setDappDelegate(ParticleSignDappDelegate)
    }

}
