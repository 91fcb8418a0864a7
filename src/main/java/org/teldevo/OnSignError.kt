/*
 * Forwards a sign error to the callback unchanged, then logs its stack trace under the shared log
 * tag.
 */
package org.teldevo

import com.reown.sign.client.Sign
import timber.log.Timber

internal class OnSignError(
    private val onError: (Sign.Model.Error) -> Unit
): (Sign.Model.Error) -> Unit {
    override fun invoke(error: Sign.Model.Error) {
        onError(error)
        Timber.tag("ConnectLogic").e("connectToWallet error: %s", error.throwable.stackTraceToString())
    }
}
