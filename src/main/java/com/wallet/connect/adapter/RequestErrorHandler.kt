/*
 * Only logs request errors under the "WalletConnect" tag on the adapter's connectScope, using
 * fallback text when there is no localized message. No callback is told.
 */
package com.wallet.connect.adapter

import android.util.Log
import com.reown.sign.client.Sign
import kotlinx.coroutines.launch

internal class RequestErrorHandler(private val adapter: BaseWalletConnectAdapter) : (Sign.Model.Error) -> Unit {
    override fun invoke(error: Sign.Model.Error) {
        adapter.connectScope.launch {
            Log.e("WalletConnect", error.throwable.localizedMessage ?: "Error trying to send request")
        }
    }

}
