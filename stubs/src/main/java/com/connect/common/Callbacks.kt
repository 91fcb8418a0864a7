/*
 * Stand-in for the host connect SDK's connect config and callbacks: the members the adapters call.
 */
package com.connect.common

import com.connect.common.model.Account
import com.connect.common.model.ConnectError

interface ConnectConfig

interface ErrorCallback {
    fun onError(error: ConnectError)
}

interface ConnectCallback : ErrorCallback {
    fun onConnected(account: Account)
}

interface DisconnectCallback {
    fun onDisconnected()
}

interface RequestCallback : ErrorCallback

interface SignCallback : ErrorCallback {
    fun onSigned(signature: String)
}

interface SignAllCallback : ErrorCallback

interface TransactionCallback : ErrorCallback {
    fun onTransaction(transactionId: String)
}
