/*
 * Logs a failed request's error message under the WalletConnect tag, with default text when there
 * is none.
 */
package com.wallet.connect.adapter

import android.util.Log
import com.reown.sign.client.Sign

internal suspend fun BaseWalletConnectAdapter.logRequestError(error: Sign.Model.Error) {
    val message = error.throwable.localizedMessage ?: "Error trying to send request"
    Log.e("WalletConnect", message)
}
