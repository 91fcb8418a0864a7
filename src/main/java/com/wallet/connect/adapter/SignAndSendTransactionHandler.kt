/*
 * Routes a wallet session-request response to the transaction callback: a result or an error first
 * cancels any pending job, then launches the matching notifier in connectScope on the main
 * dispatcher.
 */
package com.wallet.connect.adapter

import com.connect.common.TransactionCallback
import com.reown.sign.client.Sign
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun BaseWalletConnectAdapter.handleSignAndSendEvent(walletEvent: Sign.Model, callback: TransactionCallback) {
    // Any event other than SessionRequestResponse is ignored, so the callback is never invoked for
    // it.
    if (walletEvent is Sign.Model.SessionRequestResponse) {
        when (val response = walletEvent.result) {
            is Sign.Model.JsonRpcResponse.JsonRpcResult -> {
                job?.cancel()
                connectScope.launch(Dispatchers.Main) {
                    notifyTransactionSuccess(callback, response)
                }
            }
            is Sign.Model.JsonRpcResponse.JsonRpcError -> {
                job?.cancel()
                connectScope.launch(Dispatchers.Main) {
                    notifyTransactionError(callback, response)
                }
            }
        }
    }
}
