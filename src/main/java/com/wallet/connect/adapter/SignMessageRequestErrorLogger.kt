/*
 * Logs a sign-request error, with fixed text when the throwable has no localized message.
 */
package com.wallet.connect.adapter

import android.util.Log
import com.reown.sign.client.Sign

internal fun logSignRequestError(error: Sign.Model.Error) {
    Log.e(
        "WalletConnect",
        error.throwable.localizedMessage ?: "Error trying to send request"
    )
}
