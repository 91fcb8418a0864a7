/*
 * Pushes a pairing URI into the adapter's _qrUriModel, so it must be called from a coroutine.
 */
package com.wallet.connect.adapter

internal class PairingUriEmitter(private val adapter: BaseWalletConnectAdapter, private val pairingUri: String) {
    suspend fun emit() {
        adapter._qrUriModel.emit(pairingUri)
    }
}
