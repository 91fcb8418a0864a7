/*
 * Emits the given pairing URI through the adapter's _qrUriModel.
 */
package com.wallet.connect.adapter

internal suspend fun BaseWalletConnectAdapter.emitPairingUri(pairingUri: String) {
    _qrUriModel.emit(pairingUri)
}
