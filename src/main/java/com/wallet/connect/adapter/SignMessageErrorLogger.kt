/*
 * Passes a Sign error to Timber at error level inside a coroutine on the adapter's connectScope,
 * so invoke returns before anything is logged.
 */
package com.wallet.connect.adapter

import com.reown.sign.client.Sign
import kotlinx.coroutines.launch
import timber.log.Timber

class SignMessageErrorLogger(private val adapter: BaseWalletConnectAdapter) : (Sign.Model.Error) -> Unit {
    override fun invoke(error: Sign.Model.Error) {
        adapter.connectScope.launch {
            Timber.e("WalletConnect", error.throwable.localizedMessage ?: "Error trying to send request")
        }
    }
}
