/*
 * Logs a request error, using fixed text when the throwable gives no localized message.
 */
package com.wallet.connect.adapter

import android.util.Log
import com.reown.sign.client.Sign

internal fun logTransactionError(error: Sign.Model.Error) {
    Log.e(
        "WalletConnect",
        error.throwable.localizedMessage ?: "Error trying to send request"
    )
}
