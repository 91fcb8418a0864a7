/*
 * Reports a JSON-RPC error to the sign callback as a ConnectError.Custom that carries the error's
 * code and message unchanged.
 */
package com.wallet.connect.adapter

import com.connect.common.SignCallback
import com.connect.common.model.ConnectError
import com.reown.sign.client.Sign

internal fun notifySignFailed(callback: SignCallback, errorResult: Sign.Model.JsonRpcResponse.JsonRpcError) {
    callback.onError(ConnectError.Custom(errorResult.code, errorResult.message))
}
