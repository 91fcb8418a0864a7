/*
 * Writes a Sign error's throwable message at error level.
 */
package com.wallet.connect.adapter

import android.util.Log
import com.reown.sign.client.Sign
import kotlinx.coroutines.launch

class SignTypedDataErrorLogger(private val adapter: BaseWalletConnectAdapter) : (Sign.Model.Error) -> Unit {
    override fun invoke(error: Sign.Model.Error) {
        // The log call runs in a coroutine on the adapter's connect scope rather than on the
        // caller's thread.
        adapter.connectScope.launch {
            log(error)
        }
    }

    private fun log(error: Sign.Model.Error) {
        // A throwable with no localized message is logged with the fixed fallback text.
        // A null message falls back to fixed text.
        Log.e("WalletConnect", error.throwable.localizedMessage ?: "Error trying to send request")
    }
}
