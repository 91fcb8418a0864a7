/*
 * Hands a JSON-RPC result to onSigned, sending an empty string when it is null.
 */
package com.wallet.connect.adapter

import com.connect.common.SignCallback
import com.reown.sign.client.Sign

internal fun notifySigned(callback: SignCallback, successResult: Sign.Model.JsonRpcResponse.JsonRpcResult) {
    callback.onSigned(successResult.result ?: "")
}
