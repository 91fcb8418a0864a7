/*
 * Runs ExampleApp under Robolectric, the Android host here, with the wallet stand-in as the phone:
 * it takes the pairing URI that the app shows, approves, and answers the signing request.
 */
package com.wallet.connect.example

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.teldevo.dapp.domain.ParticleSignDappDelegate
import standin.wallet.StandInWallet

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class ExampleRun {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication() as ExampleApp
        val phone = StandInWallet()
        println("wallet stand-in address: ${phone.address}")
        var approved = false
        val end = System.currentTimeMillis() + 30_000
        while (!app.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The relay delivers once the app listens for wallet events.
            if (ParticleSignDappDelegate._wcEventModels.subscriptionCount.value > 0) {
                val uri = app.adapter.qrCodeUri()
                if (!approved && uri != null) {
                    phone.approve(uri)
                    approved = true
                } else if (phone.pendingRequests().isNotEmpty()) {
                    phone.answer()
                }
            }
            Thread.sleep(10)
        }
        check(app.done) { "the example did not finish" }
    }
}
