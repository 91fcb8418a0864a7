/*
 * Defines a store of WalletConnect session snapshots keyed by id, with State as the saved record
 * and updateTime carried as a Long.
 */
package org.teldevo.impls

import com.reown.android.Core
import com.reown.sign.client.Sign

interface WCSessionStore {
    data class State(
        val topic: String,
        val chains: List<Long>,
        val accounts: List<String>,
        val metaData: Core.Model.AppMetaData?,
        val namespaces: Map<String, Sign.Model.Namespace.Session>,
        val updateTime: Long,
    )

    fun load(id: String): State?

    fun store(id: String, state: State)

    fun remove(id: String)

    fun list(): List<State>
}
