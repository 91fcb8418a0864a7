/*
 * Forwards every sign-client error to the ConnectCallback as custom error 10000. The message is
 * the throwable's message, or empty when it has none.
 */
package com.wallet.connect.adapter

import com.connect.common.ConnectCallback
import com.connect.common.model.ConnectError
import com.reown.sign.client.Sign

internal class ConnectErrorCallback(private val callback: ConnectCallback) : (Sign.Model.Error) -> Unit {
    override fun invoke(error: Sign.Model.Error) {
        callback.onError(ConnectError.Custom(10000, error.throwable.message.orEmpty()))
    }
}
