/*
 * Passes a Sign.Model event and the stored SignCallback to handleSignEvent, inside a coroutine
 * started in the adapter's connectScope.
 */
package com.wallet.connect.adapter

import com.connect.common.SignCallback
import com.reown.sign.client.Sign
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SignTypedDataEventHandler(
    private val adapter: BaseWalletConnectAdapter,
    private val callback: SignCallback
) {

    internal fun handle(walletEvent: Sign.Model) {
        // Returns without waiting; the work runs later on the main dispatcher.
        adapter.connectScope.launch(Dispatchers.Main) {
            handleSignEvent(walletEvent, callback)
        }
    }
}
