/*
 * Routes a session-request response to the sign callback by launching the matching notifier in
 * connectScope on the main dispatcher.
 */
package com.wallet.connect.adapter

import com.connect.common.SignCallback
import com.reown.sign.client.Sign
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun BaseWalletConnectAdapter.handleSignMessageEvent(walletEvent: Sign.Model, callback: SignCallback) {
    if (walletEvent is Sign.Model.SessionRequestResponse) {
        when (val response = walletEvent.result) {
            is Sign.Model.JsonRpcResponse.JsonRpcResult -> {
                connectScope.launch(Dispatchers.Main) {
                    notifySigned(callback, response)
                }
                // Here the pending job is cancelled after the notifier is launched, which is the
                // reverse of the order in handleSignAndSendEvent.
                job?.cancel()
            }
            is Sign.Model.JsonRpcResponse.JsonRpcError -> {
                connectScope.launch(Dispatchers.Main) {
                    notifySignFailed(callback, response)
                }
                job?.cancel()
            }
        }
    }
}
