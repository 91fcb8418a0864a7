/*
 * Reports a declined connection to the ConnectCallback as ConnectError.Rejected and does nothing
 * else.
 */
package com.wallet.connect.adapter

import com.connect.common.ConnectCallback
import com.connect.common.model.ConnectError

internal class RejectedConnector(private val callback: ConnectCallback) {

    fun reject() {
        callback.onError(ConnectError.Rejected())
    }
}
