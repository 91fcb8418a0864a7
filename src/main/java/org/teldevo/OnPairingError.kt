/*
 * Converts core pairing errors into sign errors for a callback, then logs the stack trace.
 */
package org.teldevo

import com.reown.android.Core
import com.reown.sign.client.Sign
import timber.log.Timber

internal class OnPairingError(
    private val onError: (Sign.Model.Error) -> Unit
): (Core.Model.Error) -> Unit {
    override fun invoke(error: Core.Model.Error) {
        // Wraps the same throwable unchanged.
        onError(Sign.Model.Error(error.throwable))
        Timber.tag("ConnectLogic").e("createPairing error: %s", error.throwable.stackTraceToString())
    }
}
