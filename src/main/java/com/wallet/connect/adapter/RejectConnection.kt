/*
 * Reports a rejected connection to the callback as a ConnectError.Rejected.
 */
package com.wallet.connect.adapter

import com.connect.common.ConnectCallback
import com.connect.common.model.ConnectError

internal suspend fun BaseWalletConnectAdapter.rejectConnection(callback: ConnectCallback) {
    callback.onError(ConnectError.Rejected())
}
