/*
 * Passes a Sign.Model event and the stored SignCallback to notifySignTypedData, inside a coroutine
 * started in the adapter's connectScope.
 */
package com.wallet.connect.adapter

import com.connect.common.SignCallback
import com.connect.common.model.ConnectError
import com.reown.sign.client.Sign
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements a suspend function type so it can serve as a suspend event listener. The callback
 * stays fixed for the handler's lifetime.
 */
class SignTypedDataEventHandler(private val adapter: BaseWalletConnectAdapter, private val callback: SignCallback) : suspend (Sign.Model?) -> Unit {
    override suspend fun invoke(walletEvent: Sign.Model?) {
        // Launches on the main dispatcher without joining, so invoke returns at once and the
        // callback methods run on the main thread.
        adapter.connectScope.launch(Dispatchers.Main) {
            when (walletEvent) {
                is Sign.Model.SessionRequestResponse -> {
                    // Only a SessionRequestResponse reaches the callback. A JSON-RPC result goes
                    // to onSigned and a JSON-RPC error goes to onError.
                    when (val result = walletEvent.result) {
                        is Sign.Model.JsonRpcResponse.JsonRpcResult -> {
                            job?.cancel()
                            callback.onSigned(result.result)
                        }

                        is Sign.Model.JsonRpcResponse.JsonRpcError -> {
                            job?.cancel()
                            // The wallet's JSON-RPC error code and message are passed unchanged
                            // inside ConnectError.Custom.
                            callback.onError(ConnectError.Custom(result.code, result.message))
                        }
                    }
                }
                else -> {
                    // Any other event, including null, ends the coroutine without calling the
                    // callback.
                    return@launch
                }
            }
        }
    }

    internal fun handle(walletEvent: Sign.Model) {
        // Returns without waiting; the work runs later on the main dispatcher.
        adapter.connectScope.launch(Dispatchers.Main) {
            notifySignTypedData(walletEvent, callback)
        }
    }
}
