/*
 * Delivers a typed-data signing response to the callback on the calling thread, with no coroutine
 * launch, after cancelling any pending job.
 */
package com.wallet.connect.adapter

import com.connect.common.SignCallback
import com.connect.common.model.ConnectError
import com.reown.sign.client.Sign

internal fun notifySignTypedData(walletEvent: Sign.Model, callback: SignCallback) {
    // Events other than SessionRequestResponse are ignored and the callback is not called.
    if (walletEvent is Sign.Model.SessionRequestResponse) {
        when (val response = walletEvent.result) {
            is Sign.Model.JsonRpcResponse.JsonRpcResult -> {
                job?.cancel()
                callback.onSigned(response.result ?: "")
            }
            is Sign.Model.JsonRpcResponse.JsonRpcError -> {
                job?.cancel()
                callback.onError(ConnectError.Custom(response.code, response.message))
            }
        }
    }
}
