/*
 * Turns an approved session event into a saved session and a connected account. connect() reads
 * addresses and the chain id from the "namespace:chainId:address" account strings and builds peer
 * metadata. It stores a WCSessionStore.State under the session topic in adapter.storage before it
 * reports the first account to the callback.
 */
package com.wallet.connect.adapter

import com.connect.common.ConnectCallback
import com.connect.common.model.Account
import com.reown.android.Core
import com.reown.sign.client.Sign
import org.teldevo.impls.WCSessionStore

internal class ApprovedSessionConnector(
    private val walletEvent: Sign.Model.ApprovedSession,
    private val adapter: BaseWalletConnectAdapter,
    private val callback: ConnectCallback
) {
    fun connect() {
        val topic = walletEvent.topic
        // Accounts are "namespace:chainId:address"
        val address = walletEvent.accounts.first().split(":").last()
        val proposer = walletEvent.metaData?.let {
            // A null or empty icon list falls back to the adapter's own icon.
            val peerIcons = if (it.icons.isNullOrEmpty()) null else it.icons
            Core.Model.AppMetaData(it.name, it.description, it.url, peerIcons ?: listOf(adapter.icon), it.url)
        }
        adapter.storage.store(
            topic, WCSessionStore.State(
                topic, listOf(walletEvent.accounts[0].split(":")[1].toLong()), walletEvent.accounts.map {
                    it.split(":").last()
                }, proposer, walletEvent.namespaces, System.currentTimeMillis()
            )
        )

        callback.onConnected(Account(address))
        job?.cancel()
    }
}
