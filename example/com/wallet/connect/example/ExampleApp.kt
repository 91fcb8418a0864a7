/*
 * The host app's part, and no more: sets the host SDK stand-in up, starts the library, shows each
 * adapter's readiness, connects through the WalletConnect adapter and signs a message.
 */
package com.wallet.connect.example

import android.app.Application
import android.os.Handler
import com.connect.common.ConnectCallback
import com.connect.common.ConnectConfig
import com.connect.common.ConnectManager
import com.connect.common.SignCallback
import com.connect.common.model.Account
import com.connect.common.model.ConnectError
import com.particle.base.ParticleNetwork
import com.particle.base.model.ChainType
import com.particle.base.model.DAppMetadata
import com.wallet.connect.WalletConnectAdapterManager
import com.wallet.connect.adapter.BitGetConnectAdapter
import com.wallet.connect.adapter.BitKeepConnectAdapter
import com.wallet.connect.adapter.ImTokenConnectAdapter
import com.wallet.connect.adapter.MetaMaskConnectAdapter
import com.wallet.connect.adapter.OKXConnectAdapter
import com.wallet.connect.adapter.ParticleWalletConnectAdapter
import com.wallet.connect.adapter.RainbowConnectAdapter
import com.wallet.connect.adapter.TrustConnectAdapter
import com.wallet.connect.adapter.WalletConnectAdapter
import com.wallet.connect.adapter.secondory.AlphaWalletConnectAdapter
import com.wallet.connect.adapter.secondory.BitpieConnectAdapter
import com.wallet.connect.adapter.secondory.TokenPocketConnectAdapter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ExampleApp : Application() {
    /**
     * Shared with the test runner, which reads the pairing URI from this same adapter through
     * qrCodeUri.
     */
    val adapter = WalletConnectAdapter()
    /**
     * Polled by the test loop to stop waiting; only finish sets it.
     */
    var done = false

    override fun onCreate() {
        super.onCreate()
        // The adapter's session store and wallet-app launches read ConnectManager.context, so it
        // must be set before any adapter call.
        ConnectManager.context = this
        // EVM must be in the adapter's supportChains, or signing fails with UnSupportChain.
        ConnectManager.chainType = ChainType.EVM
        // Chain id 1 is sent in requests as "eip155:1".
        ParticleNetwork.setChainId(1)
        WalletConnectAdapterManager.init(
            this, DAppMetadata("Example dApp", "https://dapp.example/icon.png", "https://dapp.example", "Pairs with a wallet")
        )
        listOf(
            MetaMaskConnectAdapter(), RainbowConnectAdapter(), TrustConnectAdapter(), ImTokenConnectAdapter(),
            BitKeepConnectAdapter(), BitGetConnectAdapter(), OKXConnectAdapter(), ParticleWalletConnectAdapter(),
            AlphaWalletConnectAdapter(), BitpieConnectAdapter(), TokenPocketConnectAdapter(), adapter
        ).forEach { println("readyState of ${it.name}: ${it.readyState}") }

        // The pairing flow is created with no replay, so a URI emitted while no collector is
        // subscribed is dropped.
        MainScope().launch { adapter.qrUriModel.collect { println("pairing URI, shown as a QR code: $it") } }
        // The base connect ignores the config, so null is passed.
        adapter.connect<ConnectConfig>(null, object : ConnectCallback {
            override fun onConnected(account: Account) {
                println("connected account: ${account.address}")
                // After this callback the adapter cancels the connect's listener: sign once it returns.
                Handler(mainLooper).post { sign(account.address) }
            }

            // Any connect error ends the run through finish, so the test loop stops waiting.
            override fun onError(error: ConnectError) = finish("connect failed: $error")
        })
    }

    /**
     * signMessage checks the chain, then that a stored session lists the address, then sends
     * personal_sign on that address's newest session topic.
     */
    private fun sign(address: String) {
        val message = "Hello from the example dApp"
        adapter.signMessage(address, message, object : SignCallback {
            override fun onSigned(signature: String) {
                println("signature: $signature")
                // Verification recovers the signer locally from the signature and message; no
                // wallet round trip.
                finish("verify: ${adapter.verify(address, signature, message)}")
            }

            override fun onError(error: ConnectError) = finish("signing failed: $error")
        })
    }

    /**
     * Every end path, success or error, comes through here, so the test sees done set exactly when
     * the app stops.
     */
    private fun finish(line: String) {
        println(line)
        done = true
    }
}
