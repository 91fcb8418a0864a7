/*
 * Passes the result string of a successful JSON-RPC response straight to the transaction callback
 * as the transaction outcome.
 */
package com.wallet.connect.adapter

import com.connect.common.TransactionCallback
import com.reown.sign.client.Sign

internal suspend fun BaseWalletConnectAdapter.notifyTransactionSuccess(callback: TransactionCallback, successResult: Sign.Model.JsonRpcResponse.JsonRpcResult) {
    callback.onTransaction(successResult.result)
}
