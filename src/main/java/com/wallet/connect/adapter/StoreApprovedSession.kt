/*
 * Handles an approved wallet session by cleaning up its peer metadata and saving the session state
 * under its topic. It then reports the first account as connected and cancels the adapter's job.
 */
package com.wallet.connect.adapter

import com.connect.common.ConnectCallback
import com.connect.common.model.Account
import com.reown.android.Core
import com.reown.sign.client.Sign
import org.teldevo.impls.WCSessionStore

internal suspend fun BaseWalletConnectAdapter.storeApprovedSession(walletEvent: Sign.Model, callback: ConnectCallback) {
    // The cast throws for any other event type, so callers must pass only approved sessions.
    val approve = walletEvent as Sign.Model.ApprovedSession
    val sessionTopic = approve.topic
    // Each account is split on colons, with the chain id second and the address last;
    // "eip155:1:0xabc" yields address "0xabc" and chain id 1.
    val account = approve.accounts.first().split(":").last()

    var metadata = approve.metaData
    if (metadata != null) {
        val icons = metadata.icons
        // Builds a copy that uses the adapter's icon when the peer sends none, and reuses url as
        // the redirect.
        metadata = Core.Model.AppMetaData(
            name = metadata.name,
            description = metadata.description,
            url = metadata.url,
            icons = if (icons.isNullOrEmpty()) listOf(icon) else icons,
            redirect = metadata.url
        )
    }

    storage.store(sessionTopic, WCSessionStore.State(
        topic = sessionTopic,
        chains =  listOf(approve.accounts[0].split(":")[1].toLong()),
        accounts = approve.accounts.map {
                account -> account.split(":").last()
        },
        metaData = metadata,
        namespaces = approve.namespaces,
        updateTime = System.currentTimeMillis()
    ))

    // The session is stored before this call, so it is already saved when the caller is told.
    callback.onConnected(Account(account))
    job?.cancel()
}
