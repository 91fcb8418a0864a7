/*
 * Prepares each Robolectric test from scratch and gives helpers that drive the main looper while
 * the adapter and the wallet talk. setUp wipes the Particle folder and resets the connect chain
 * type, the configured chains and the chain id. It then initializes WalletConnectAdapterManager
 * with test metadata, clears SignClient.requests and makes a new wallet. pair, connect and answer
 * keep one order: start the call, wait until the wallet sees it and the listener is collecting,
 * then let the wallet act and wait for the callback. Result implements every callback interface,
 * so one object can be passed to any adapter call and inspected afterwards.
 */
package com.wallet.connect

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import com.connect.common.ConnectCallback
import com.connect.common.ConnectConfig
import com.connect.common.ConnectManager
import com.connect.common.DisconnectCallback
import com.connect.common.RequestCallback
import com.connect.common.SignAllCallback
import com.connect.common.SignCallback
import com.connect.common.TransactionCallback
import com.connect.common.model.Account
import com.connect.common.model.ConnectError
import com.particle.base.ParticleNetwork
import com.particle.base.model.ChainType
import com.particle.base.model.DAppMetadata
import com.reown.sign.client.SignClient
import com.wallet.connect.adapter.BaseWalletConnectAdapter
import java.io.File
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.teldevo.dapp.domain.ParticleSignDappDelegate
import standin.wallet.StandInWallet

/** Sets the library up as a host app does, with the wallet stand-in on the other end. */
@RunWith(RobolectricTestRunner::class)
abstract class WalletTestBase {
    lateinit var app: Application
    lateinit var wallet: StandInWallet

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // The session store files live under this folder, so deleting it keeps sessions from an
        // earlier test from being loaded.
        File(app.filesDir, "Particle").deleteRecursively()
        ConnectManager.context = app
        ConnectManager.chainType = ChainType.EVM
        ConnectManager.setWalletConnectSupportChains(null)
        ParticleNetwork.setChainId(1)
        WalletConnectAdapterManager.init(app, DAppMetadata("Test dApp", "https://dapp.example/icon.png", "https://dapp.example", "A dApp under test"))
        // Clearing this drops requests that an earlier test left unanswered.
        SignClient.requests.clear()
        wallet = StandInWallet()
    }

    /** Runs the main looper until the condition holds, as the app's main thread would. */
    fun settle(condition: () -> Boolean) {
        // Waits give up after ten seconds; check then throws IllegalStateException, which fails
        // the test instead of hanging it.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // idle runs every task queued on the main looper; the short sleep lets background
            // threads move on between rounds.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Waits until the listener of the latest call collects the delegate's events. */
    fun awaitListener() = settle { ParticleSignDappDelegate._wcEventModels.subscriptionCount.value == 1 }

    /**
     * Registering the package makes getPackageInfo succeed, so AppUtils.isAppInstalled reports the
     * app as installed.
     */
    fun install(packageName: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })

    /**
     * Robolectric hands back and removes the next started intent, giving null when none is left.
     */
    fun startedActivity(): Intent? = shadowOf(app).nextStartedActivity

    /** Starts a connect and returns the pairing URI that the adapter offers. */
    fun pair(adapter: BaseWalletConnectAdapter, result: Result = Result()): String {
        // qrUri is cleared so the wait below ends on this connect's URI, not one left from an
        // earlier call.
        adapter.qrUri = null
        adapter.connect<ConnectConfig>(null, result)
        // The wait also ends on an error, as when the wallet app is missing; the method then
        // returns an empty string.
        settle { adapter.qrUri != null || result.error != null }
        // The wallet must not approve before the listener collects, or the approval event would be
        // missed.
        awaitListener()
        return adapter.qrUri.orEmpty()
    }

    fun connect(adapter: BaseWalletConnectAdapter): Account {
        val result = Result()
        wallet.approve(pair(adapter, result))
        // onConnected is the only thing that fills account, so this waits for the approval to
        // reach the callback.
        settle { result.account != null }
        return result.account!!
    }

    /** Lets the wallet answer the request that the latest call sent, and waits for the callback. */
    fun answer(result: Result): Result {
        settle { wallet.pendingRequests().isNotEmpty() }
        awaitListener()
        wallet.answer()
        settle { result.done }
        return result
    }

    /**
     * done is true once value or error is set; connecting and disconnecting set other fields, so
     * done does not cover them.
     */
    class Result : ConnectCallback, DisconnectCallback, RequestCallback, SignCallback, SignAllCallback, TransactionCallback {
        var account: Account? = null
        var value: String? = null
        var error: ConnectError? = null
        var disconnected = false
        val done get() = value != null || error != null

        override fun onConnected(account: Account) { this.account = account }
        override fun onDisconnected() { disconnected = true }
        override fun onSigned(signature: String) { value = signature }
        /**
         * Signatures and transaction ids share value, so a caller reading value cannot tell which
         * callback set it.
         */
        override fun onTransaction(transactionId: String) { value = transactionId }
        override fun onError(error: ConnectError) { this.error = error }
    }
}
