/*
 * Turns a JSON-RPC error response into a custom connect error that keeps its code and message,
 * then reports it to the transaction callback.
 */
package com.wallet.connect.adapter

import com.connect.common.TransactionCallback
import com.connect.common.model.ConnectError
import com.reown.sign.client.Sign

internal suspend fun BaseWalletConnectAdapter.notifyTransactionError(callback: TransactionCallback, errorResult: Sign.Model.JsonRpcResponse.JsonRpcError) {
    callback.onError(ConnectError.Custom(errorResult.code, errorResult.message))
}
