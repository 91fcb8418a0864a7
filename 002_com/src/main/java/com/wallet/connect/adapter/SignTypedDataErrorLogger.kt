/*
 * Writes a Sign error's throwable message at error level.
 */
package com.wallet.connect.adapter

import android.util.Log
import com.reown.sign.client.Sign

internal class SignTypedDataErrorLogger(
    private val error: Sign.Model.Error
) {

    internal fun log() {
        // A null message falls back to fixed text.
        Log.e("WalletConnect", error.throwable.localizedMessage ?: "Error trying to send request")
    }
}
