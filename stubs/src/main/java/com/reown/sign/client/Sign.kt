/*
 * Stand-in for the WalletConnect Kotlin SDK's Sign models and params (the SDK can't be had here).
 */
package com.reown.sign.client

import com.reown.android.Core

object Sign {
    abstract class Model {
        data class ApprovedSession(
            val topic: String,
            val metaData: Core.Model.AppMetaData?,
            val namespaces: Map<String, Namespace.Session>,
            val accounts: List<String>
        ) : Model()

        data class RejectedSession(val topic: String, val reason: String) : Model()

        data class UpdatedSession(val topic: String, val namespaces: Map<String, Namespace.Session>) : Model()

        data class SessionEvent(val name: String, val data: String) : Model()

        sealed class DeletedSession : Model() {
            data class Success(val topic: String, val reason: String) : DeletedSession()

            data class Error(val error: Throwable) : DeletedSession()
        }

        /**
         * This stub's Session has no pairing topic, expiry or proposed namespaces, unlike the
         * WalletConnect SDK's Session, which holds all three alongside the settled namespaces.
         */
        data class Session(
            val topic: String,
            val metaData: Core.Model.AppMetaData?,
            val namespaces: Map<String, Namespace.Session>,
            val redirect: String?
        ) : Model()

        data class SessionRequestResponse(
            val topic: String,
            val chainId: String?,
            val method: String,
            val result: JsonRpcResponse
        ) : Model()

        sealed class JsonRpcResponse : Model() {
            data class JsonRpcResult(val id: Long, val result: String) : JsonRpcResponse()

            data class JsonRpcError(val id: Long, val code: Int, val message: String) : JsonRpcResponse()
        }

        data class ConnectionState(val isAvailable: Boolean) : Model()

        data class Error(val throwable: Throwable) : Model()

        data class ExpiredProposal(val pairingTopic: String) : Model()

        data class ExpiredRequest(val topic: String, val id: Long) : Model()

        sealed class Namespace : Model() {
            data class Proposal(val chains: List<String>?, val methods: List<String>, val events: List<String>) : Namespace()

            data class Session(
                val chains: List<String>?,
                val accounts: List<String>,
                val methods: List<String>,
                val events: List<String>
            ) : Namespace()
        }
    }

    object Params {
        data class Request(val sessionTopic: String, val method: String, val params: String, val chainId: String)

        data class Connect(
            val namespaces: Map<String, Model.Namespace.Proposal>?,
            val optionalNamespaces: Map<String, Model.Namespace.Proposal>?,
            val properties: Map<String, String>?,
            val pairing: Core.Model.Pairing
        )

        data class Disconnect(val sessionTopic: String)
    }
}
